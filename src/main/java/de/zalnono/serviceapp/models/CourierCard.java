/*
 * Models a card partner from the partner search, filled from JSON by Gson through the
 * SerializedName keys and passed between Android components as a Parcelable. The Parcel
 * constructor must read exactly the sequence writeToParcel writes, because a Parcel stores values
 * without names: moving or adding a field on one side only shifts every later value. Partner and
 * Category pair their own constructor and writeToParcel the same way. CREATOR in each class is the
 * factory Android looks up by that name to rebuild instances.
 */
package de.zalnono.serviceapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A card partner (a shop taking the loyalty card) as the partner search returns it. Parcelled
 * field by field; the constructor reads in the order writeToParcel writes.
 */
public class CourierCard implements Parcelable {
    private String id;
    private String name;
    @SerializedName("strasse")
    private String streetNumber;
    @SerializedName("plz")
    private String zip;
    @SerializedName("ort")
    private String place;
    private String tel;
    private String latitude;
    private String longitude;
    /**
     * A primitive, so it stays 0 when the JSON lacks the key.
     */
    @SerializedName("entfernung")
    private double distance;
    /**
     * Likewise 0 when the key is absent.
     */
    @SerializedName("anzahlCoupons")
    private int couponsAmount;
    private Logo logo;
    private Partner partner;

    /**
     * Reads in write order: eight strings, then the double, the int and the two nested
     * parcelables.
     */
    protected CourierCard(Parcel in) {
        id = in.readString();
        name = in.readString();
        streetNumber = in.readString();
        zip = in.readString();
        place = in.readString();
        tel = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        distance = in.readDouble();
        couponsAmount = in.readInt();
        // The nested type's class loader lets the Parcel find and rebuild that class; a null
        // written for logo reads back as null.
        logo = in.readParcelable(Logo.class.getClassLoader());
        partner = in.readParcelable(Partner.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(streetNumber);
        dest.writeString(zip);
        dest.writeString(place);
        dest.writeString(tel);
        dest.writeString(latitude);
        dest.writeString(longitude);
        // The double and the int sit between the strings and the nested objects; the constructor
        // reads them at this same point.
        dest.writeDouble(distance);
        dest.writeInt(couponsAmount);
        // Passes flags on, so nested objects are written under the same conditions as this one.
        dest.writeParcelable(logo, flags);
        dest.writeParcelable(partner, flags);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getZip() {
        return zip;
    }

    public String getPlace() {
        return place;
    }

    public String getTel() {
        return tel;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public double getDistance() {
        return distance;
    }

    public int getCouponsAmount() {
        return couponsAmount;
    }

    public Logo getLogo() {
        return logo;
    }

    public Partner getPartner() {
        return partner;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Android needs a public static field with this name to unparcel the class; newArray serves
     * arrays of it.
     */
    public static final Creator<CourierCard> CREATOR = new Creator<CourierCard>() {
        public CourierCard createFromParcel(Parcel in) {
            return new CourierCard(in);
        }

        public CourierCard[] newArray(int size) {
            return new CourierCard[size];
        }
    };

    /**
     * The partner's offer: bonus, website, branch, exclusions and minimum purchase.
     */
    public static class Partner implements Parcelable {
        private String bonus;
        private String url;
        @SerializedName("branche")
        private String branch;
        @SerializedName("ausgenommen")
        private String exclude;
        @SerializedName("mindesteinkauf")
        private String minimumPurchase;

        /**
         * Reads five strings in the order writeToParcel writes them.
         */
        protected Partner(Parcel in) {
            bonus = in.readString();
            url = in.readString();
            branch = in.readString();
            exclude = in.readString();
            minimumPurchase = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(bonus);
            dest.writeString(url);
            dest.writeString(branch);
            dest.writeString(exclude);
            dest.writeString(minimumPurchase);
        }

        public String getBonus() {
            return bonus;
        }

        public String getUrl() {
            return url;
        }

        public String getBranch() {
            return branch;
        }

        public String getExclude() {
            return exclude;
        }

        public String getMinimumPurchase() {
            return minimumPurchase;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Partner> CREATOR = new Creator<Partner>() {
            public Partner createFromParcel(Parcel in) {
                return new Partner(in);
            }

            public Partner[] newArray(int size) {
                return new Partner[size];
            }
        };
    }

    /**
     * A partner category; id -1 stands for all categories.
     */
    public static class Category implements Parcelable {
        private Long id;
        private String name;

        /**
         * Unlike CourierCard and Partner, Category has a public constructor, so entries can be
         * built in code as well as from a parcel.
         */
        public Category(Long id, String name) {
            this.id = id;
            this.name = name;
        }

        protected Category(Parcel in) {
            // readLong returns a primitive that is autoboxed into the Long field.
            id = in.readLong();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeLong unboxes id, so a Category needs a non-null id to be parcelled.
            dest.writeLong(id);
            dest.writeString(name);
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Category> CREATOR = new Creator<Category>() {
            public Category createFromParcel(Parcel in) {
                return new Category(in);
            }

            public Category[] newArray(int size) {
                return new Category[size];
            }
        };
    }
}
