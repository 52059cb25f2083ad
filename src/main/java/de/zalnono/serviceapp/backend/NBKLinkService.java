/*
 * Fetches the link list and the FAQ content from the backend with only the common three values,
 * handing each reply to an ICallback. The caller gets the server's message when an error is
 * flagged, the result otherwise, and null when the request fails.
 */
package de.zalnono.serviceapp.backend;

import android.content.Context;

import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.interfaces.LinkService;
import de.zalnono.serviceapp.models.Faq;
import de.zalnono.serviceapp.models.Link;
import de.zalnono.serviceapp.models.NBKResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NBKLinkService extends BaseService<LinkService> {

    public NBKLinkService(Context context) {
        super(context, LinkService.class);
    }

    public void links(final ICallback<List<Link>> callback) {
        mService.link(OS, UDID, CLIENT , new Callback<NBKResponse<List<Link>>>() {
            @Override
            public void success(NBKResponse<List<Link>> response, Response r) {
                // The list is passed on as returned, and an error flag means the caller gets only
                // the message.
                if (response.hasError()) {
                    callback.onError(response.getErrorMessage());
                } else {
                    callback.onResult(response.getResult());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The RetrofitError is dropped, so the caller only sees a null message.
                callback.onError(null);
            }
        });
    }

    public void faq(final ICallback<Faq> callback) {
        mService.faq(OS, UDID, CLIENT, new Callback<NBKResponse<Faq>>() {
            @Override
            public void success(final NBKResponse<Faq> response, Response r) {
                // Same branching as links, and the Faq object goes to the caller unchanged.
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
