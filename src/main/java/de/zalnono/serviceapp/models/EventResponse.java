/*
 * Read-only Gson target for an event search result: the total count, the search radius with its
 * unit, and events read from the JSON key "veranstaltungen".
 */
package de.zalnono.serviceapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventResponse {
    private int totalSize;
    private int radius;
    private String radiusUnit;

    @SerializedName("veranstaltungen")
    private List<Event> events;

    public int getTotalSize() {
        return totalSize;
    }

    public int getRadius() {
        return radius;
    }

    public String getRadiusUnit() {
        return radiusUnit;
    }

    public List<Event> getEvents() {
        return events;
    }
}
