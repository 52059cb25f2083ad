/*
 * Read-only Gson target for a partner search result: the total count, the search radius with its
 * unit, and CourierCard partners read from the JSON key "vorteilspartner".
 */
package de.zalnono.serviceapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CourierCardResponse {
    private int totalSize;
    private int radius;
    private String radiusUnit;
    @SerializedName("vorteilspartner")
    private List<CourierCard> partners;

    public int getTotalSize() {
        return totalSize;
    }

    public int getRadius() {
        return radius;
    }

    public String getRadiusUnit() {
        return radiusUnit;
    }

    public List<CourierCard> getPartners() {
        return partners;
    }
}
