/*
 * Fetches the news list from the backend for the INewsService interface, sending only OS, UDID and
 * CLIENT and reporting the reply through an ICallback.
 */
package de.zalnono.serviceapp.backend;

import android.content.Context;

import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.interfaces.INewsService;
import de.zalnono.serviceapp.interfaces.NewsService;
import de.zalnono.serviceapp.models.NBKResponse;
import de.zalnono.serviceapp.models.News;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NBKNewsService extends BaseService<NewsService> implements INewsService {

    private static final String TAG = NBKNewsService.class.getSimpleName();

    public NBKNewsService(Context context) {
        super(context, NewsService.class);
    }

    @Override
    public void news(final ICallback<List<News>> callback) {
        mService.news(OS, UDID, CLIENT, new Callback<NBKResponse<List<News>>>() {
            @Override
            public void success(final NBKResponse<List<News>> response, Response r) {
                // A flagged error yields onError with the server's message, and otherwise the list
                // is delivered as returned, without filtering here.
                if (response.hasError()) {
                    callback.onError(response.getErrorMessage());
                } else {
                    callback.onResult(response.getResult());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport and parsing failures drop the RetrofitError and report onError(null).
                callback.onError(null);
            }
        });
    }

}
