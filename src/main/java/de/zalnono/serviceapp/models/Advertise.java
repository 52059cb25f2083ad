/*
 * Holds an advertisement that Gson decodes from JSON, with German keys mapped through
 * @SerializedName, and lets it pass between Android components as a Parcelable. Advertise carries
 * an external link, a nested AdBanner and a list of Coupon objects. writeToParcel writes them in
 * the order URL, coupons, banner, and CREATOR reads them back in that same order, so both sides
 * must change together. AdBanner follows the same paired write and read pattern for its four
 * strings and one int.
 */
package de.zalnono.serviceapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Advertise implements Parcelable {

    @SerializedName("externeUrl")
    private String externalUrl;

    @SerializedName("werbebanner")
    private AdBanner adBanner;

    /**
     * Created eagerly so the list exists even when the JSON omits it. CREATOR's readList appends
     * into this existing list rather than creating one.
     */
    private List<Coupon> coupons = new ArrayList<>();

    public String getExternalUrl() {
        return externalUrl;
    }

    public AdBanner getAdBanner() {
        return adBanner;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    /**
     * Stores the caller's list reference as is; later changes to that list show up here.
     */
    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    @Override
    public String toString() {
        return "Advertise{" +
                "externalUrl='" + externalUrl + '\'' +
                ", adBanner=" + adBanner +
                '}';
    }

    public static final Parcelable.Creator<Advertise> CREATOR = new Parcelable.Creator<Advertise>() {
        // Rebuilds an Advertise by reading the fields in exactly the order writeToParcel wrote
        // them. A different order would shift every later value. The banner comes back through its
        // own CREATOR, found with AdBanner's class loader.
        public Advertise createFromParcel(Parcel in) {
            Advertise a = new Advertise();
            a.externalUrl = in.readString();
            in.readList(a.coupons, Coupon.class.getClassLoader());
            a.adBanner = in.readParcelable(AdBanner.class.getClassLoader());
            return a;
        }

        public Advertise[] newArray(int size) {
            return new Advertise[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the parcel layout that CREATOR expects.
        out.writeString(externalUrl);
        out.writeList(coupons);
        out.writeParcelable(adBanner, flags);
    }

    /**
     * Image references for one banner: a default string, high- and low-resolution variants read
     * from Android-specific JSON keys, and a numeric ad-space id.
     */
    public static class AdBanner implements Parcelable{
        private String id;
        private String normal;

        @SerializedName("android_high")
        private String highResolution;

        @SerializedName("android_low")
        private String lowResolution;

        /**
         * Stays 0 when the JSON lacks this key, because Gson leaves primitives at their default.
         */
        @SerializedName("werbeflaecheId")
        private int adSpaceId;

        public String getId() {
            return id;
        }

        public String getNormal() {
            return normal;
        }

        public String getHighResolution() {
            return highResolution;
        }

        public String getLowResolution() {
            return lowResolution;
        }

        public int getAdSpaceId() {
            return adSpaceId;
        }

        public static final Parcelable.Creator<AdBanner> CREATOR = new Parcelable.Creator<AdBanner>() {
            // Reads in the same order writeToParcel below writes: id, normal, high, low, then the
            // int.
            public AdBanner createFromParcel(Parcel in) {
                AdBanner a = new AdBanner();
                a.id = in.readString();
                a.normal = in.readString();
                a.highResolution = in.readString();
                a.lowResolution = in.readString();
                a.adSpaceId = in.readInt();
                return a;
            }

            public AdBanner[] newArray(int size) {
                return new AdBanner[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(id);
            out.writeString(normal);
            out.writeString(highResolution);
            out.writeString(lowResolution);
            out.writeInt(adSpaceId);
        }
    }
}
