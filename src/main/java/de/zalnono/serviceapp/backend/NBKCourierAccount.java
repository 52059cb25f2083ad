/*
 * Forwards four account calls to the backend and maps each reply onto an ICallback. Every method
 * passes OS, UDID and CLIENT first, then its own arguments unchanged. A reply flagged as an error
 * yields onError with the server message, a failed request yields onError(null), and otherwise the
 * result is delivered.
 */
package de.zalnono.serviceapp.backend;

import android.content.Context;

import de.zalnono.serviceapp.interfaces.CourierAccountService;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.CourierAccount;
import de.zalnono.serviceapp.models.CourierAccountSummary;
import de.zalnono.serviceapp.models.NBKResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NBKCourierAccount extends BaseService<CourierAccountService> {

    public NBKCourierAccount(Context context) {
        super(context, CourierAccountService.class);
    }

    public void registerUser(String cardNumber, String firstName, String lastName, String password, String email, String zipCode, final ICallback<CourierAccount> callback) {
        // Arguments go out as card number, first name, last name, password, email and zip code,
        // and nothing is checked for empty values first.
        mService.registerUser(OS, UDID, CLIENT, cardNumber, firstName, lastName, password, email, zipCode, new Callback<NBKResponse<CourierAccount>>() {
            @Override
            public void success(NBKResponse<CourierAccount> response, Response r) {
                if (response.hasError()) {
                    callback.onError(response.getErrorMessage());
                } else {
                    callback.onResult(response.getResult());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // RetrofitError details are dropped, and the caller only sees a null message.
                callback.onError(null);
            }
        });
    }

    /**
     * The password and year are passed through as given. This class does not store or refresh
     * them.
     */
    public void getUserSummary(String memberId, String password, String year, final ICallback<CourierAccountSummary> callback) {
        // memberId follows the common three, then password and year, each forwarded without
        // change.
        mService.getUserSummary(OS, UDID, CLIENT, memberId, password, year, new Callback<NBKResponse<CourierAccountSummary>>() {
            @Override
            public void success(NBKResponse<CourierAccountSummary> response, Response r) {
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

    public void loginUser(String email, String password, final ICallback<CourierAccount> callback) {
        // Email and password are sent as given, and the returned CourierAccount is handed over
        // without being stored here.
        mService.loginUser(OS, UDID, CLIENT, email, password, new Callback<NBKResponse<CourierAccount>>() {
            @Override
            public void success(NBKResponse<CourierAccount> response, Response r) {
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

    /**
     * The reply body is typed as Object and never read. On success the caller receives the
     * response's message text, from getErrorMessage, as its String result.
     */
    public void forgotPassword(String email, final ICallback<String> callback) {
        mService.forgotPassword(OS, UDID, CLIENT, email, new Callback<NBKResponse<Object>>() {
            @Override
            public void success(NBKResponse<Object> response, Response r) {
                if (response.hasError()) {
                    callback.onError(response.getErrorMessage());
                } else {
                    // This is read even though no error is flagged, and whatever text the server
                    // put there becomes the result.
                    callback.onResult(response.getErrorMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onError(null);
            }
        });
    }

}
