/*
 * Retrofit endpoint for banner ads: os, udid and client are fixed query parameters, each
 * advertiseMap entry becomes one more, and the Callback gets a list of Advertise wrapped in
 * NBKResponse.
 */
package de.zalnono.serviceapp.interfaces;

import de.zalnono.serviceapp.models.Advertise;
import de.zalnono.serviceapp.models.NBKResponse;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface AdvertiseService {

    @GET("/coupons/search/werbebannerwithwerbeflaecheid")
    void advertise(@Query("os") String os,
                   @Query("udid") String udid,
                   @Query("client") String client,
                   @QueryMap Map<String, String> advertiseMap,
                   Callback<NBKResponse<List<Advertise>>> callback);
}
