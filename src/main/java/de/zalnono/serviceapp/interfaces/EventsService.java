/*
 * Retrofit endpoints for events near a point, by location alone or with a search term, plus the
 * list of event categories. All send os, udid and client; results come wrapped in NBKResponse
 * through a Callback.
 */
package de.zalnono.serviceapp.interfaces;

import de.zalnono.serviceapp.models.Event;
import de.zalnono.serviceapp.models.EventResponse;
import de.zalnono.serviceapp.models.NBKResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface EventsService {

    /**
     * Overloaded with the next method on the same path: categoryId is a primitive long and cannot
     * be left null, so the variant without it is how a caller omits the category parameter.
     */
    @GET("/events/bylatlong")
    void eventsByLatLon(@Query("os") String os,
                        @Query("udid") String udid,
                        @Query("client") String client,
                        @Query("lat") double lat,
                        @Query("long") double lon,
                        @Query("radius") int radius,
                        @Query("page") int pageNumber,
                        @Query("category") long categoryId,
                        Callback<NBKResponse<EventResponse>> callback);

    @GET("/events/bylatlong")
    void eventsByLatLon(@Query("os") String os,
                        @Query("udid") String udid,
                        @Query("client") String client,
                        @Query("lat") double lat,
                        @Query("long") double lon,
                        @Query("radius") int radius,
                        @Query("page") int pageNumber,
                        Callback<NBKResponse<EventResponse>> callback);

    /**
     * Free-text search without a category; the overload below adds one, just as for
     * eventsByLatLon.
     */
    @GET("/events/byfreetext")
    void eventsByFreeText(@Query("os") String os,
                          @Query("udid") String udid,
                          @Query("client") String client,
                          @Query("lat") double lat,
                          @Query("long") double lon,
                          @Query("radius") int radius,
                          @Query("page") int pageNumber,
                          @Query("term") String term,
                          Callback<NBKResponse<EventResponse>> callback);

    /**
     * Here category comes before term in the argument list, and page precedes both.
     */
    @GET("/events/byfreetext")
    void eventsByFreeText(@Query("os") String os,
                          @Query("udid") String udid,
                          @Query("client") String client,
                          @Query("lat") double lat,
                          @Query("long") double lon,
                          @Query("radius") int radius,
                          @Query("page") int pageNumber,
                          @Query("category") long categoryId,
                          @Query("term") String term,
                          Callback<NBKResponse<EventResponse>> callback);

    /**
     * Needs no position or paging; returns the whole Event.Category list inside NBKResponse.
     */
    @GET("/events/categories")
    void eventCategories(@Query("os") String os,
                         @Query("udid") String udid,
                         @Query("client") String client,
                         Callback<NBKResponse<List<Event.Category>>> callback);
}
