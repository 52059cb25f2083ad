/*
 * Retrofit endpoint for the recent News list; only os, udid and client are sent, so the time
 * window is fixed by the path.
 */
package de.zalnono.serviceapp.interfaces;

import de.zalnono.serviceapp.models.NBKResponse;
import de.zalnono.serviceapp.models.News;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface NewsService {
    @GET("/news/last24h")
    void news(@Query("os") String os,
              @Query("udid") String udid,
              @Query("client") String client,
              Callback<NBKResponse<List<News>>> callback);
}
