/*
 * Requests advertisements for a map of ad space ids from the backend and reports only the first
 * returned item to the caller.
 */
package de.zalnono.serviceapp.backend;

import android.content.Context;

import de.zalnono.serviceapp.interfaces.AdvertiseService;
import de.zalnono.serviceapp.interfaces.IAdvertiseService;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.Advertise;
import de.zalnono.serviceapp.models.NBKResponse;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NBKAdvertiseService extends BaseService<AdvertiseService> implements IAdvertiseService {

    public NBKAdvertiseService(Context context) {
        super(context, AdvertiseService.class);
    }

    @Override
    public void advertise(Map<String, String> adSpaceIds, final ICallback<Advertise> callback) {
        // The map is forwarded as given; this code adds no keys of its own.
        mService.advertise(OS, UDID, CLIENT, adSpaceIds, new Callback<NBKResponse<List<Advertise>>>() {
            @Override
            public void success(NBKResponse<List<Advertise>> response, Response r) {
                List<Advertise> data = response.getResult();
                // A null or empty result list is reported as onError(null), the same signal as a
                // failed request, so callers cannot tell an empty answer from a network failure.
                if (data != null && data.size() > 0) {
                    callback.onResult(response.getResult().get(0));
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // RetrofitError details are dropped here.
                callback.onError(null);
            }
        });
    }

}
