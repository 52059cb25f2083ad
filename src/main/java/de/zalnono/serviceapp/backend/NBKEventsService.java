/*
 * Looks up events by position or by free text, optionally within one category, and fetches the
 * event category list, turning each backend reply into one ICallback call. Both search methods
 * treat categoryId -1 as no category and call the interface overload without a category argument.
 * Any other id goes to the overload that takes it after page. Every call carries the common three
 * values, and the searches also send BuildConfig.DEFAULT_RADIUS.
 */
package de.zalnono.serviceapp.backend;

import android.content.Context;

import de.zalnono.serviceapp.BuildConfig;
import de.zalnono.serviceapp.interfaces.EventsService;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.Event;
import de.zalnono.serviceapp.models.EventResponse;
import de.zalnono.serviceapp.models.NBKResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NBKEventsService extends BaseService<EventsService> {

    public NBKEventsService(Context context) {
        super(context, EventsService.class);
    }

    /**
     * Example: categoryId 7 sends ..., page, 7, searchTerm, while categoryId -1 sends ..., page,
     * searchTerm. Other negative ids are not special and are sent like any other.
     */
    public void eventsByFreeText(double lat, double lon, int page, long categoryId, final String searchTerm, final ICallback<EventResponse> callback) {
        // The check is exact equality on the long, so only -1 means no category.
        if (categoryId == -1) {
            mService.eventsByFreeText(OS, UDID, CLIENT, lat, lon, BuildConfig.DEFAULT_RADIUS, page, searchTerm, new Callback<NBKResponse<EventResponse>>() {
                @Override
                public void success(NBKResponse<EventResponse> response, Response r) {
                    // A reply flagged as an error goes to onError with its message, and otherwise
                    // the EventResponse is passed on whole.
                    if (response.hasError()) {
                        callback.onError(response.getErrorMessage());
                    } else {
                        callback.onResult(response.getResult());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Transport or parsing failures drop the RetrofitError and report
                    // onError(null).
                    callback.onError(null);
                }
            });
        } else {
            // categoryId sits between page and searchTerm in this overload.
            mService.eventsByFreeText(OS, UDID, CLIENT, lat, lon, BuildConfig.DEFAULT_RADIUS, page, categoryId, searchTerm, new Callback<NBKResponse<EventResponse>>() {
                @Override
                public void success(NBKResponse<EventResponse> response, Response r) {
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
    }

    /**
     * Same -1 rule as eventsByFreeText, without a search term. -1 picks the overload that ends at
     * page, and any other id adds categoryId after page.
     */
    public void eventsByLatLon(double lat, double lon, int page, long categoryId, final ICallback<EventResponse> callback) {
        if (categoryId == -1) {
            // The default radius sits before page in both overloads, matching the interface's
            // parameter order.
            mService.eventsByLatLon(OS, UDID, CLIENT, lat, lon, BuildConfig.DEFAULT_RADIUS, page, new Callback<NBKResponse<EventResponse>>() {
                @Override
                public void success(NBKResponse<EventResponse> response, Response r) {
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
        } else {
            // Here categoryId is the last value before the callback.
            mService.eventsByLatLon(OS, UDID, CLIENT, lat, lon, BuildConfig.DEFAULT_RADIUS, page, categoryId, new Callback<NBKResponse<EventResponse>>() {
                @Override
                public void success(NBKResponse<EventResponse> response, Response r) {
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
    }

    /**
     * Takes no position or radius, and the list is delivered as returned, without sorting or
     * filtering here.
     */
    public void eventCategories(final ICallback<List<Event.Category>> callback) {
        mService.eventCategories(OS, UDID, CLIENT, new Callback<NBKResponse<List<Event.Category>>>() {
            @Override
            public void success(NBKResponse<List<Event.Category>> response, Response r) {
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

}
