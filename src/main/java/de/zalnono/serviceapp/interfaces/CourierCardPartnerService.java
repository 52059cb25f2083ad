/*
 * Retrofit endpoints for finding card partners and their categories; every call sends os, udid and
 * client as query parameters and gets an NBKResponse through its Callback.
 */
package de.zalnono.serviceapp.interfaces;

import de.zalnono.serviceapp.models.CourierCardCategoryResponse;
import de.zalnono.serviceapp.models.CourierCardResponse;
import de.zalnono.serviceapp.models.NBKResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface CourierCardPartnerService {

    /**
     * Free-text search around lat and lon: the same query as partnersByLatLon plus term, sent to a
     * different path. Each categoryMap entry is added as its own query parameter, so an empty map
     * adds none.
     */
    @GET("/vorteilspartner/search/byfreetext")
    void partnersByFreeText(@Query("os") String os,
                            @Query("udid") String udid,
                            @Query("client") String client,
                            @Query("mitgliedID") String memberId,
                            @Query("lat") double lat,
                            @Query("long") double lon,
                            @Query("page") int pageNumber,
                            @Query("radius") int radius,
                            @QueryMap Map<String, String> categoryMap,
                            @Query("term") String term,
                            @Query("zusatzinfo") boolean zusatzinfo,
                            Callback<NBKResponse<CourierCardResponse>> callback);

    /**
     * Location-only search; zusatzinfo goes out as "true" or "false", and pageNumber and radius as
     * plain numbers.
     */
    @GET("/partner/search/bylocation/db")
    void partnersByLatLon(@Query("os") String os,
                          @Query("udid") String udid,
                          @Query("client") String client,
                          @Query("mitgliedID") String memberId,
                          @Query("lat") double lat,
                          @Query("long") double lon,
                          @Query("page") int pageNumber,
                          @Query("radius") int radius,
                          @QueryMap Map<String, String> categoryMap,
                          @Query("zusatzinfo") boolean zusatzinfo,
                          Callback<NBKResponse<CourierCardResponse>> callback);

    /**
     * Categories depend only on radius here; no position or member ID is sent.
     */
    @GET("/partner/search/categories")
    void partnerCategories(@Query("os") String os,
                           @Query("udid") String udid,
                           @Query("client") String client,
                           @Query("radius") int radius,
                           Callback<NBKResponse<CourierCardCategoryResponse>> callback);

}
