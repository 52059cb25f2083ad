/*
 * Represents one feed entry that is either a regular post (name, title, text, creation time,
 * image) or a wrapper around an Advertise, told apart by isAdvertise. Gson fills the fields from
 * JSON and maps created_at onto createdAt. Instances are passed between Android components as
 * Parcelables, and the Parcel constructor reads fields in the same order writeToParcel writes
 * them.
 */
package de.zalnono.serviceapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import de.zalnono.serviceapp.tools.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class News implements Parcelable {
    private static final String TAG = News.class.getSimpleName();

    private String name;
    private String screenName;
    private String titel;
    private String text;
    @SerializedName("created_at")
    private String createdAt;
    private String image;

    private Advertise advertise;

    /**
     * Logs every field on creation; advertise stays null here, so isAdvertise returns false.
     */
    public News(String name, String screenName, String titel, String text, String createdAt, String image) {
        this.name = name;
        this.screenName = screenName;
        this.titel = titel;
        this.text = text;
        this.createdAt = createdAt;
        this.image = image;

        Logger.d(TAG, String.format("News [%s, %s, %s, %s, %s, %s]", name, screenName, titel, text, createdAt, image));
    }

    /**
     * All text fields stay null here and only advertise is set, which makes isAdvertise return
     * true.
     */
    public News(Advertise advertise) {
        this.advertise = advertise;
    }

    public News(Parcel in) {
        name = in.readString();
        screenName = in.readString();
        titel = in.readString();
        text = in.readString();
        createdAt = in.readString();
        image = in.readString();
        advertise = in.readParcelable(Advertise.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getTitle() {
        return titel;
    }

    public String getText() {
        return text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Reformats createdAt from an English month-name form shaped like 'MMMM dd, yyyy HH:mm:ss'
     * into a German day.month form without seconds. If parsing fails or createdAt is null, the
     * exception is swallowed and the raw value is returned unchanged.
     */
    public String getCreatedAtFormatted() {
        String formatted = createdAt;
        try {
            SimpleDateFormat formatIn = new SimpleDateFormat("MMMM dd', 'yyyy HH:mm:ss", Locale.US);
            Date date = formatIn.parse(createdAt);

            SimpleDateFormat formatOut = new SimpleDateFormat("dd.MMMM yyyy HH:mm", Locale.GERMANY);
            formatted = formatOut.format(date);
        } catch (Exception e) {

        }
        return formatted;
    }

    public String getImage() {
        return image;
    }

    public Advertise getAdvertise() {
        return advertise;
    }

    public boolean isAdvertise() {
        return advertise != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(screenName);
        dest.writeString(titel);
        dest.writeString(text);
        dest.writeString(createdAt);
        dest.writeString(image);
        // Passes flags through; the Parcel constructor reads it back with Advertise's class
        // loader, and a null advertise comes back as null.
        dest.writeParcelable(advertise, flags);
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
