/*
 * Models a coupon that Gson decodes from JSON and that passes between Android components as a
 * Parcelable. Most fields are strings copied as they arrive, and the German JSON keys are mapped
 * with @SerializedName. Only setAmount and reduceMaxAmount change state: the first stores an int
 * as its decimal text, the second decrements the number before the slash in maxAmount.
 * writeToParcel and CREATOR must list every field in the same order and with the same types. The
 * nested Partner and Logo objects travel through their own Parcelable implementations.
 */
package de.zalnono.serviceapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Coupon implements Parcelable {
    private String id;
    @SerializedName("titel")
    private String title;
    @SerializedName("beschreibung")
    private String description;
    @SerializedName("typ")
    private String type;
    @SerializedName("verfall")
    private String expiration;
    private String amount;
    private String url;
    private String info;
    @SerializedName("strasse")
    private String street;
    @SerializedName("plz")
    private String zip;
    @SerializedName("ort")
    private String city;
    @SerializedName("oeffnungszeiten")
    private String openingHours;
    @SerializedName("tel")
    private String phone;
    private String bonus;
    private String couponId;
    private String maxAmount;
    @SerializedName("kategorie")
    private String category;
    /**
     * Numeric companion to the category text; stays 0 when the JSON lacks it.
     */
    @SerializedName("kategorieId")
    private int categoryId;

    private boolean neu;
    private long pfWmZuordnungsId;
    private double latitude;
    private double longitude;

    @SerializedName("entfernung")
    private double distance;

    /**
     * May hold several category names alongside the single category string.
     */
    @SerializedName("kategorieList")
    private List<String> categoryList;

    private Partner partner;
    private Logo logo;

    public String getId() {
        return id;
    }

    public long getPfWmZuordnungsId() {
        return pfWmZuordnungsId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getAmount() {
        return amount;
    }

    public String getUrl() {
        return url;
    }

    public String getInfo() {
        return info;
    }

    public boolean isNeu() {
        return neu;
    }

    public String getStreet() {
        return street;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public String getPhone() {
        return phone;
    }

    public String getBonus() {
        return bonus;
    }

    public String getCouponId() {
        return couponId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDistance() {
        return distance;
    }

    public String getCategory() {
        return category;
    }

    public List<String> getCategoryList() {
        return categoryList;
    }

    public Partner getPartner() {
        return partner;
    }

    public Logo getLogo() {
        return logo;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    /**
     * Stores the number as text, so amount keeps the String type used by JSON and the parcel. For
     * example, 7 is stored as "7".
     */
    public void setAmount(int amount) {
        this.amount = Integer.toString(amount);
    }

    /**
     * Decrements the number before the first slash in maxAmount, clamps it at zero, stores the
     * result and returns it. For "3/5" the result is "2/5"; "0/5" stays "0/5". maxAmount must be
     * non-null, start with an integer and contain a slash. Otherwise split, parseInt or the
     * quantity[1] access throws. Anything after a second slash is dropped: "3/5/7" becomes "2/5".
     */
    public String reduceMaxAmount() {
        String[] quantity = this.maxAmount.split("/");
        int count = Integer.parseInt(quantity[0]);

        // Never go below 0
        count = Math.max(count - 1, 0);

        // Update the object
        this.maxAmount = String.format("%d/%s", count, quantity[1]);

        // Return the maxAmount
        return this.maxAmount;
    }

    public static Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel parcel) {
            // Reads every field in exactly the order and type writeToParcel wrote it. A mismatch
            // anywhere shifts all the values that follow.
            Coupon coupon = new Coupon();
            coupon.id = parcel.readString();
            coupon.title = parcel.readString();
            coupon.description = parcel.readString();
            coupon.type = parcel.readString();
            coupon.expiration = parcel.readString();
            coupon.amount = parcel.readString();
            coupon.url = parcel.readString();
            coupon.info = parcel.readString();
            coupon.street = parcel.readString();
            coupon.zip = parcel.readString();
            coupon.city = parcel.readString();
            coupon.openingHours = parcel.readString();
            coupon.phone = parcel.readString();
            coupon.bonus = parcel.readString();
            coupon.couponId = parcel.readString();
            coupon.maxAmount = parcel.readString();
            coupon.category = parcel.readString();
            coupon.categoryId = parcel.readInt();
            // The boolean was written as 1 or 0, so any non-zero int reads back as true.
            coupon.neu = parcel.readInt() != 0;
            coupon.pfWmZuordnungsId = parcel.readLong();
            coupon.latitude = parcel.readDouble();
            coupon.longitude = parcel.readDouble();
            coupon.distance = parcel.readDouble();

            // A fresh list is needed because readList appends into the list it is given and does
            // not create one.
            coupon.categoryList = new ArrayList<>();
            parcel.readList(coupon.categoryList, String.class.getClassLoader());

            // Partner and then logo, matching the last two writes in writeToParcel.
            coupon.partner = parcel.readParcelable(Partner.class.getClassLoader());
            coupon.logo = parcel.readParcelable(Logo.class.getClassLoader());
            return coupon;
        }

        @Override
        public Coupon[] newArray(int i) {
            return new Coupon[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This sequence is the parcel format that CREATOR mirrors. A new field must go at the same
        // position on both sides.
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(type);
        parcel.writeString(expiration);
        parcel.writeString(amount);
        parcel.writeString(url);
        parcel.writeString(info);
        parcel.writeString(street);
        parcel.writeString(zip);
        parcel.writeString(city);
        parcel.writeString(openingHours);
        parcel.writeString(phone);
        parcel.writeString(bonus);
        parcel.writeString(couponId);
        parcel.writeString(maxAmount);
        parcel.writeString(category);
        parcel.writeInt(categoryId);
        // Parcel has no boolean write here, so the flag is encoded as 1 or 0.
        parcel.writeInt(neu ? 1 : 0);
        parcel.writeLong(pfWmZuordnungsId);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeDouble(distance);
        // Written with writeList, so CREATOR reads it back with readList into a new list.
        parcel.writeList(categoryList);
        parcel.writeParcelable(partner, i);
        parcel.writeParcelable(logo, i);
    }

    /**
     * The partner behind a coupon, with its own logo. It uses the same paired write and read
     * ordering as Coupon.
     */
    public static class Partner implements Parcelable {
        private String id;
        private String name;
        @SerializedName("typ")
        private String type;
        private String url;
        private String bonus;
        /**
         * Stays 0 when the JSON lacks this key.
         */
        private int partnerCouponAmount;

        private Logo logo;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getBonus() {
            return bonus;
        }

        public int getPartnerCouponAmount() {
            return partnerCouponAmount;
        }

        public Logo getLogo() {
            return logo;
        }

        public static final Creator<Partner> CREATOR = new Creator<Partner>() {
            @Override
            public Partner createFromParcel(Parcel parcel) {
                // Reads in writeToParcel's order: five strings, the int, then the logo.
                Partner partner = new Partner();
                partner.id = parcel.readString();
                partner.name = parcel.readString();
                partner.type = parcel.readString();
                partner.url = parcel.readString();
                partner.bonus = parcel.readString();
                partner.partnerCouponAmount = parcel.readInt();
                partner.logo = parcel.readParcelable(Logo.class.getClassLoader());
                return partner;
            }

            @Override
            public Partner[] newArray(int i) {
                return new Partner[i];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(name);
            parcel.writeString(type);
            parcel.writeString(url);
            parcel.writeString(bonus);
            parcel.writeInt(partnerCouponAmount);
            parcel.writeParcelable(logo, i);
        }
    }
}
