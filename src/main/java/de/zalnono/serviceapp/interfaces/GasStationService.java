/*
 * Retrofit endpoints of a separate gas-station API: both send an apiKey query parameter instead of
 * os, udid and client, and their Callback receives a bare list of GasStation with no NBKResponse
 * wrapper.
 */
package de.zalnono.serviceapp.interfaces;

import de.zalnono.serviceapp.models.GasStation;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GasStationService {

    @GET("/tankstellen")
    void search(@Query("apiKey") String apiKey,
                @Query("radius") int radius,
                @Query("limit") int limit,
                @Query("query") String query,
                @Query("plz") String plz,
                @Query("bundesland") String bundesland,
                @Query("sorte") String sorte,
                @Query("marke") String marke,
                @Query("order") String order,
                Callback<List<GasStation>> callback);

    /**
     * Opening hours come back as GasStation objects too, looked up by id in the requested format.
     */
    @GET("/oeffnungszeiten")
    void getOpeningHours(@Query("apiKey") String apiKey,
                         @Query("id") String id,
                         @Query("format") String format,
                         Callback<List<GasStation>> callback);
}
