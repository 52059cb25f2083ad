package de.zalnono.serviceapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in card account as the backend returns it, stored as JSON with the password and the
 * latest bonus summary.
 */
public class CourierAccount {
    @SerializedName("mitgliedID")
    private String memberId;
    private String password;
    private CourierAccountSummary summary;

    public String getMemberId() {
        return memberId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public CourierAccountSummary getSummary() {
        return summary;
    }

    public void setSummary(CourierAccountSummary summary) {
        this.summary = summary;
    }
}
