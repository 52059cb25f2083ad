/*
 * Runs partner searches, by position or by free text, and fetches partner categories, reducing
 * each backend reply to one ICallback call. Both searches build an optional filter map that holds
 * branch only when it is non-empty, and pass it with the member id, coordinates and page. Category
 * results are unwrapped to their list before delivery.
 */
package de.zalnono.serviceapp.backend;

import android.content.Context;
import android.text.TextUtils;

import de.zalnono.serviceapp.BuildConfig;
import de.zalnono.serviceapp.interfaces.CourierCardPartnerService;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.CourierCard;
import de.zalnono.serviceapp.models.CourierCardCategoryResponse;
import de.zalnono.serviceapp.models.CourierCardResponse;
import de.zalnono.serviceapp.models.NBKResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Partner searches always send the default radius and true, placed after page, alongside the
 * caller's location.
 */
public class NBKCourierCardPartnerService extends BaseService<CourierCardPartnerService> {

    public NBKCourierCardPartnerService(Context context) {
        super(context, CourierCardPartnerService.class);
    }

    /**
     * Example: branch "food" sends params {branch=food}, while branch null or "" sends an empty
     * map, so the branch key is left out.
     */
    public void partnersByLatLon(String memberId, double lat, double lon, int page, String branch, final ICallback<CourierCardResponse> callback) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(branch)) {
            params.put("branch", branch);
        }
        mService.partnersByLatLon(OS, UDID, CLIENT, memberId, lat, lon, page, BuildConfig.DEFAULT_RADIUS, params, true, new Callback<NBKResponse<CourierCardResponse>>() {
            @Override
            public void success(NBKResponse<CourierCardResponse> response, Response r) {
                // A reply flagged as an error goes to onError with the server's message, and the
                // result is not delivered.
                if (response.hasError()) {
                    callback.onError(response.getErrorMessage());
                } else {
                    callback.onResult(response.getResult());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failed requests lose the RetrofitError and arrive as onError(null).
                callback.onError(null);
            }
        });
    }

    /**
     * Same filter rule as partnersByLatLon. searchTerm is not checked, so null or empty is
     * forwarded as is.
     */
    public void partnersByFreeText(String memberId, double lat, double lon, int page, String branch, String searchTerm, final ICallback<CourierCardResponse> callback) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(branch)) {
            params.put("branch", branch);
        }
        // The search term sits between the filter map and the constant true.
        mService.partnersByFreeText(OS, UDID, CLIENT, memberId, lat, lon, page, BuildConfig.DEFAULT_RADIUS, params, searchTerm, true, new Callback<NBKResponse<CourierCardResponse>>() {
            @Override
            public void success(NBKResponse<CourierCardResponse> response, Response r) {
                if (response.hasError()) {
                    callback.onError(response.getErrorMessage());
                } else {
                    callback.onResult(response.getResult());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onError(null);
            }
        });
    }

    public void partnerCategories(final ICallback<List<CourierCard.Category>> callback) {
        // Only the default radius is sent besides the common three, with no location or member id.
        mService.partnerCategories(OS, UDID, CLIENT, BuildConfig.DEFAULT_RADIUS, new Callback<NBKResponse<CourierCardCategoryResponse>>() {
            @Override
            public void success(NBKResponse<CourierCardCategoryResponse> response, Response r) {
                if (response.hasError()) {
                    callback.onError(response.getErrorMessage());
                } else {
                    // Only the categories list reaches the caller. getResult() must be non-null
                    // whenever no error is flagged, since getCategories is called on it directly.
                    callback.onResult(response.getResult().getCategories());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onError(null);
            }
        });
    }


}
