/*
 * Queries a separate fuel price API, apart from the main backend, for station searches and opening
 * hours. It needs no Context, sends no OS, UDID or CLIENT, and puts API_KEY first in each request.
 * Replies are plain lists, so each success is handed to the caller directly.
 */
package de.zalnono.serviceapp.backend;

import de.zalnono.serviceapp.interfaces.GasStationService;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.GasStation;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NBKGasStationService {

    public static final String BASE_URL_LIVE = "http://api.spritpreismonitor.de";
    public static final String BASE_URL_TEST = "http://api.spritpreismonitor.de";

    public static final String API_KEY = "YOUR_API_KEY";

    public static final String PATH_SERVICES = "/v1/";

    private static final String TAG = NBKGasStationService.class.getSimpleName();

    protected RestAdapter mRestAdapter;
    protected GasStationService mService;

    /**
     * The endpoint is BASE_URL_LIVE unless the system property serviceapp.fuel.url names another;
     * BASE_URL_TEST is not read here.
     */
    public NBKGasStationService() {
        // No client is set, so Retrofit chooses its default HTTP client, unlike BaseService, which
        // sets an OkClient.
        mRestAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(System.getProperty("serviceapp.fuel.url", BASE_URL_LIVE) + PATH_SERVICES)
                .build();
        mService = mRestAdapter.create(GasStationService.class);
    }

    /**
     * The filter values go to the API fields of the same names; the API key is added to every
     * request.
     */
    public void search(int radius, int limit, String query, String plz, String bundesland, String sorte, String marke, String order, final ICallback<List<GasStation>> callback) {
        mService.search(API_KEY, radius, limit, query, plz, bundesland, sorte, marke, order, new Callback<List<GasStation>>() {
            @Override
            public void success(List<GasStation> response, Response r) {
                // There is no error flag to check here, and the list goes straight through,
                // whatever the API returned.
                callback.onResult(response);
            }

            @Override
            public void failure(RetrofitError error) {
                // Failures lose their RetrofitError and arrive as onError(null).
                callback.onError(null);
            }
        });
    }

    public void getOpeningHours(String host_id, final ICallback<List<GasStation>> callback) {
        // The third argument is always the literal "json", so callers cannot choose the format.
        mService.getOpeningHours(API_KEY, host_id, "json", new Callback<List<GasStation>>() {
            @Override
            public void success(List<GasStation> response, Response r) {
                callback.onResult(response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onError(null);
            }
        });
    }

}
