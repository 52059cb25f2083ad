/*
 * Retrofit endpoints for FAQ content and the list of Link entries; both send only os, udid and
 * client and get the result wrapped in NBKResponse.
 */
package de.zalnono.serviceapp.interfaces;

import de.zalnono.serviceapp.models.Faq;
import de.zalnono.serviceapp.models.Link;
import de.zalnono.serviceapp.models.NBKResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface LinkService {
    @GET("/faq/get")
    void faq(@Query("os") String os,
             @Query("udid") String udid,
             @Query("client") String client,
             Callback<NBKResponse<Faq>> callback);

    @GET("/url/getWebviewLinks")
    void link(@Query("os") String os,
              @Query("udid") String udid,
              @Query("client") String client,
              Callback<NBKResponse<List<Link>>> callback);
}
