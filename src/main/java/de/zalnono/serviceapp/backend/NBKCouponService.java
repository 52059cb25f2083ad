/*
 * Wraps the coupon backend calls and turns each reply into one ICallback call: the server's error
 * message, the result, or onError(null) when the request itself fails. The location-based list
 * first asks LocationHelper for a position and sends its request only from inside that callback.
 * The partner list and cash-in are sent at once. cashIn carries no @Override, unlike the other
 * two.
 */
package de.zalnono.serviceapp.backend;

import android.content.Context;
import android.text.TextUtils;

import de.zalnono.serviceapp.BuildConfig;
import de.zalnono.serviceapp.interfaces.CouponService;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.interfaces.ICouponService;
import de.zalnono.serviceapp.models.CouponResponse;
import de.zalnono.serviceapp.models.NBKResponse;
import de.zalnono.serviceapp.tools.LocationHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NBKCouponService extends BaseService<CouponService> implements ICouponService {

    private LocationHelper mLocationHelper;

    public NBKCouponService(Context context) {
        super(context, CouponService.class);
        mLocationHelper = LocationHelper.getInstance(context);
    }

    @Override
    public void coupons(final int page, final ICallback<CouponResponse> callback) {
        // The request is made only inside locationReceived, so nothing is fetched, and the
        // callback is not called, until a location arrives.
        mLocationHelper.retrieveLocation(new LocationHelper.LocationCallback() {
            @Override
            public void locationReceived(double latitude, double longitude) {
                // Page, coordinates and BuildConfig.DEFAULT_RADIUS follow the three common values
                // in this order.
                mService.couponsByLocation(OS, UDID, CLIENT, page, latitude, longitude, BuildConfig.DEFAULT_RADIUS, new Callback<NBKResponse<CouponResponse>>() {
                    @Override
                    public void success(NBKResponse<CouponResponse> response, Response r) {
                        // A reply that flags an error goes to onError with the server's message
                        // instead of the result.
                        if (response.hasError()) {
                            callback.onError(response.getErrorMessage());
                        } else {
                            callback.onResult(response.getResult());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Transport and parsing failures lose their details and arrive as
                        // onError(null).
                        callback.onError(null);
                    }
                });
            }

        });
    }

    @Override
    public void couponsByParnterId(String partnerId, String memberId, int page, final ICallback<CouponResponse> callback) {
        // Unlike coupons, this call does not wait for a location. The member id is sent before
        // the page and the partner id, in the order the interface declares.
        mService.couponsByParnterId(OS, UDID, CLIENT, memberId, page, partnerId, new Callback<NBKResponse<CouponResponse>>() {
            @Override
            public void success(NBKResponse<CouponResponse> response, Response r) {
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

    /**
     * The member number is optional. For "12345" params holds mitgliedID=12345, and for null or ""
     * the map is sent empty. On success the whole NBKResponse is returned, not just its result.
     */
    public void cashIn(String couponId, final String memberNumber, final ICallback<NBKResponse> callback) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(memberNumber)) {
            params.put("mitgliedID", memberNumber);
        }

        mService.cashIn(OS, UDID, CLIENT, couponId, params, new Callback<NBKResponse>() {
            @Override
            public void success(NBKResponse response, Response r) {
                if (response.hasError()) {
                    callback.onError(response.getErrorMessage());
                } else {
                    callback.onResult(response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onError(null);
            }
        });
    }
}
