/*
 * Retrofit endpoints for coupons, each sending os, udid and client as query parameters and
 * answering through a Callback with an NBKResponse.
 */
package de.zalnono.serviceapp.interfaces;

import de.zalnono.serviceapp.models.CouponResponse;
import de.zalnono.serviceapp.models.NBKResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface CouponService {

    /**
     * Paged search for one partner's coupons, also sending the member ID as mitgliedID.
     */
    @GET("/coupons/search/byid")
    void couponsByParnterId(@Query("os") String os,
                            @Query("udid") String udid,
                            @Query("client") String client,
                            @Query("mitgliedID") String memberId,
                            @Query("page") int page,
                            @Query("partnerID") String partnerId,
                            Callback<NBKResponse<CouponResponse>> callback);

    /**
     * Paged search around a point: lat and lon go out as "lat" and "long", with radius alongside
     * them.
     */
    @GET("/coupons/search/bylocation")
    void couponsByLocation(@Query("os") String os,
                           @Query("udid") String udid,
                           @Query("client") String client,
                           @Query("page") int page,
                           @Query("lat") double lat,
                           @Query("long") double lon,
                           @Query("radius") int radius,
                           Callback<NBKResponse<CouponResponse>> callback);

    /**
     * Cashes in one coupon; cashInMap entries become extra query parameters, and the raw
     * NBKResponse carries no typed payload.
     */
    @GET("/coupons/cashIn")
    void cashIn(@Query("os") String os,
                @Query("udid") String udid,
                @Query("client") String client,
                @Query("couponID") String couponId,
                @QueryMap Map<String, String> cashInMap,
                Callback<NBKResponse> callback);
}
