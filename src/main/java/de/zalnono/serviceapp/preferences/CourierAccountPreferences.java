/*
 * Keeps the logged-in courier's account and two login flags in a private SharedPreferences file,
 * storing the account as Gson JSON. loginAccount writes the account and sets the logged-in flag,
 * updateSummary rewrites only the account, and logoutUser blanks the account and clears both
 * flags. Every write commits synchronously.
 */
package de.zalnono.serviceapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.zalnono.serviceapp.models.CourierAccount;

public class CourierAccountPreferences {

    private static final String PREFERENCES = "courier_preferences";

    /**
     * All three keys live in the same 'courier_preferences' file; getEditor and
     * getSharedPreferences reopen it on each call.
     */
    private static final String ACCOUNT_KEY = "account";
    private static final String IS_USER_LOGGED_IN = "is_user_logged_in";
    private static final String KEEP_USER_LOGGED_IN_KEY = "keep_user_logged_in";

    protected Context context;

    public CourierAccountPreferences(Context context) {
        this.context = context;
    }

    public SharedPreferences.Editor getEditor() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void loginAccount(CourierAccount account) {
        SharedPreferences.Editor e = getEditor();
        Gson gson = new Gson();
        e.putString(ACCOUNT_KEY, gson.toJson(account));

        e.putBoolean(IS_USER_LOGGED_IN, true);

        e.commit();
    }

    /**
     * Unlike loginAccount, this leaves the logged-in flag as it is, so it can refresh stored data
     * without marking anyone as logged in.
     */
    public void updateSummary(CourierAccount account) {
        SharedPreferences.Editor e = getEditor();
        Gson gson = new Gson();
        e.putString(ACCOUNT_KEY, gson.toJson(account));

        e.commit();
    }

    public void setKeepUserLoggedIn(boolean keepUserLoggedIn) {
        SharedPreferences.Editor e = getEditor();
        e.putBoolean(KEEP_USER_LOGGED_IN_KEY, keepUserLoggedIn);
        e.commit();
    }

    public void logoutUser() {
        SharedPreferences.Editor e = getEditor();
        e.putString(ACCOUNT_KEY, "");

        e.putBoolean(KEEP_USER_LOGGED_IN_KEY, false);
        e.putBoolean(IS_USER_LOGGED_IN, false);

        e.commit();
    }

    public boolean isUserLoggedIn() {
        return getSharedPreferences().getBoolean(IS_USER_LOGGED_IN, false);
    }

    public boolean keepUserLoggedIn() {
        return getSharedPreferences().getBoolean(KEEP_USER_LOGGED_IN_KEY, false);
    }

    /**
     * After logoutUser the stored value is empty, and Gson returns null for empty input, so null
     * means either no account or JSON that fails to parse.
     */
    public CourierAccount getUserAccount() {
        Gson gson = new Gson();

        String json = getSharedPreferences().getString(ACCOUNT_KEY, "");

        try {
            return gson.fromJson(json, CourierAccount.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
