/*
 * Builds a Retrofit client for one backend interface and holds the values every request carries,
 * plus helpers that turn a category name into an image URL. The constructor stores the
 * application's device id in the static UDID, then binds mService, a proxy of interface T, to
 * baseUrl() plus PATH_SERVICES. Subclasses pass OS, UDID and CLIENT first in each call.
 */
package de.zalnono.serviceapp.backend;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import de.zalnono.serviceapp.ServiceApplication;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public abstract class BaseService<T> {

    private static final String TAG = BaseService.class.getSimpleName();

    public static final String OS = "Android";
    public static final String CLIENT = "61";
    public static final String CATEGORY_IMAGES_BASE_URL = "http://images-host.example";
    /**
     * Every constructor overwrites this shared id, and it is null until a service is built.
     */
    public static String UDID;
    public static final String QUERY_AD_SPACE_ID = "werbeflaecheid";

    public static final String PATH_SERVICES = "/AVS_MAPPIS/services";

    protected RestAdapter mRestAdapter;
    protected T mService;

    // Format: baseURL/images/werbebilder/default/veranstaltung-kategorie/clientId/veranstaltungen-kategorie-category.png
    private static final String URL_CATEGORY_ICON = "%s/images/werbebilder/default/veranstaltung-kategorie/%s/veranstaltungen-kategorie-%s.png";
    private static final String URL_PARTNER_CATEGORY = "%s/images/werbebilder/default/partner-kategorie/%s/kategorie-%s.png";

    /**
     * Umlauts and ß are spelled out before the filter that turns each non a-z character into a
     * hyphen, then runs of hyphens collapse. For example "Kinder & Familie" gives
     * "kinder---familie", then "kinder-familie". True takes the host from baseUrl(), false from
     * CATEGORY_IMAGES_BASE_URL.
     */
    public static String categoryIconUrl(boolean baseUrl, String category) throws Exception {
        category = category.toLowerCase();
        category = category.replaceAll("ä", "ae");
        category = category.replaceAll("ö", "oe");
        category = category.replaceAll("ü", "ue");
        category = category.replaceAll("ß", "ss");
        category = category.replaceAll("[^a-z]", "-");
        category = category.replaceAll("(-)\\1+", "$1");
        return String.format(URL_CATEGORY_ICON, baseUrl ? baseUrl() : CATEGORY_IMAGES_BASE_URL, CLIENT, category);
    }

    /**
     * Same slug steps with the partner template; a null flag throws when it is unboxed.
     */
    public static String partnerCategoryIconUrl(Boolean baseUrl, String category) throws Exception {
        category = category.toLowerCase();
        category = category.replaceAll("ä", "ae");
        category = category.replaceAll("ö", "oe");
        category = category.replaceAll("ü", "ue");
        category = category.replaceAll("ß", "ss");
        category = category.replaceAll("[^a-z]", "-");
        category = category.replaceAll("(-)\\1+", "$1");
        return String.format(URL_PARTNER_CATEGORY, baseUrl ? baseUrl() : CATEGORY_IMAGES_BASE_URL, CLIENT, category);
    }

    public BaseService(Context context, Class<T> clazz) {
        ServiceApplication app = (ServiceApplication) context.getApplicationContext();
        UDID = app.getUUID();
        // The endpoint is read once here, so later changes to the property do not reach services
        // already built.
        mRestAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(baseUrl() + PATH_SERVICES)
                .setClient(createClient())
                .build();
        mService = mRestAdapter.create(clazz);
    }

    /**
     * The system property serviceapp.backend.url points the app at another backend, such as the
     * local replacement.
     */
    public static String baseUrl() {
        return System.getProperty("serviceapp.backend.url", "https://api-host.example");
    }

    // Uses the platform's default certificate and hostname verification
    private OkClient createClient() {
        return new OkClient(new OkHttpClient());
    }

}
