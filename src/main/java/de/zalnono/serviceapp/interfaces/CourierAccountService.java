/*
 * Retrofit endpoints for account login, registration, password reset and the yearly bonus summary.
 * Each is a form-encoded POST whose fields start with os, udid and client; results arrive through
 * a Callback with an NBKResponse.
 */
package de.zalnono.serviceapp.interfaces;

import de.zalnono.serviceapp.models.CourierAccount;
import de.zalnono.serviceapp.models.CourierAccountSummary;
import de.zalnono.serviceapp.models.NBKResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface CourierAccountService {

    /**
     * The email address is sent in the "user" field, the same field that registration uses for the
     * card number.
     */
    @FormUrlEncoded
    @POST("/login/do/")
    void loginUser(@Field("os") String os,
                   @Field("udid") String udid,
                   @Field("client") String client,
                   @Field("user") String email,
                   @Field("password") String password,
                   Callback<NBKResponse<CourierAccount>> callback);

    /**
     * cardNumber is sent as "user" and email as "email"; these are two separate parameters.
     */
    @FormUrlEncoded
    @POST("/registration/publisher/")
    void registerUser(@Field("os") String os,
                      @Field("udid") String udid,
                      @Field("client") String client,
                      @Field("user") String cardNumber,
                      @Field("prename") String firstName,
                      @Field("surname") String lastName,
                      @Field("password") String password,
                      @Field("email") String email,
                      @Field("zip") String zip,
                      Callback<NBKResponse<CourierAccount>> callback);

    /**
     * Also sends the email as "user"; the payload type is Object, so callers get no typed data
     * back.
     */
    @FormUrlEncoded
    @POST("/login/resetpw/")
    void forgotPassword(@Field("os") String os,
                        @Field("udid") String udid,
                        @Field("client") String client,
                        @Field("user") String email,
                        Callback<NBKResponse<Object>> callback);

    /**
     * The summary needs the member ID and password on every request; year is sent as a String, so
     * whatever format the caller passes goes out unchanged.
     */
    @FormUrlEncoded
    @POST("/bonusaccount/summary/")
    void getUserSummary(@Field("os") String os,
                        @Field("udid") String udid,
                        @Field("client") String client,
                        @Field("mitgliedID") String userId,
                        @Field("password") String password,
                        @Field("year") String year,
                        Callback<NBKResponse<CourierAccountSummary>> callback);

}
