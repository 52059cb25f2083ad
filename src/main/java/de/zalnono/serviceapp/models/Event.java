/*
 * Holds one row of the event list in one of three shapes: an event from the search with its JSON
 * fields, a header row made by the String constructor with only the title set, or an ad row made
 * by the Advertise constructor. isAdvertise tells ad rows apart by a non-null advertise. The
 * Parcel constructor reads the nine fields in writeToParcel's order. Category, unlike the
 * enclosing class, is a plain holder and is not parcelable.
 */
package de.zalnono.serviceapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An event of the event search, or an ad row (advertise set) or a category header (only the
 * title set) in the event list. Parcelled field by field in one order.
 */
public class Event implements Parcelable {
    private String id;
    @SerializedName("titel")
    private String title;
    @SerializedName("beschreibung")
    private String description;
    @SerializedName("logo")
    private String logoUrl;
    @SerializedName("kategorie")
    private String category;
    @SerializedName("ort")
    private String city;
    @SerializedName("beginn")
    private String startTime;
    @SerializedName("entfernung")
    private double distance;
    /**
     * Null for events and header rows; only the ad constructor sets it.
     */
    private Advertise advertise;

    /** A header row named after a category. */
    public Event(String title) {
        this.title = title;
    }

    /** An ad row. */
    public Event(Advertise advertise) {
        this.advertise = advertise;
    }

    /**
     * Seven strings, then the distance, then the Advertise, mirroring writeToParcel.
     */
    protected Event(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        logoUrl = in.readString();
        category = in.readString();
        city = in.readString();
        startTime = in.readString();
        distance = in.readDouble();
        // The class loader lets the Parcel rebuild the Advertise; the null written for non-ad rows
        // reads back as null, so isAdvertise stays false after a round trip.
        advertise = in.readParcelable(Advertise.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(logoUrl);
        dest.writeString(category);
        dest.writeString(city);
        dest.writeString(startTime);
        dest.writeDouble(distance);
        dest.writeParcelable(advertise, flags);
    }

    /**
     * Header rows return false here too; they differ from events only by leaving every field but
     * the title unset.
     */
    public boolean isAdvertise() {
        return advertise != null;
    }

    public Advertise getAdvertise() {
        return advertise;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getCity() {
        return city;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Header and ad rows never set the distance, so they return 0.
     */
    public double getDistance() {
        return distance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * An event category; id -1 stands for all categories.
     */
    public static class Category {
        private Long id;
        private String name;

        public Category(Long id, String name) {
            this.id = id;
            this.name = name;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
