/*
 * Holds a fuel search filter and turns its enum choices into the strings and numbers for fuel
 * type, sort order and radius. The no-arg constructor sets diesel, price sort, a radius of 2, and
 * empty place and brand; the setters change one choice at a time. For parcelling, the enums are
 * written by name and restored with valueOf in the same order. A constant name must therefore
 * match on both sides, because valueOf throws for an unknown name.
 */
package de.zalnono.serviceapp.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GasFilter implements Parcelable {

    /**
     * Radius choices; getDistanceValue turns each one into its number.
     */
    public enum DistanceType {
        TWO,
        FIVE,
        TEN,
        TWENTY_FIVE,
        FIFTY
    }

    public enum SortType {
        DISTANCE,
        PRICE
    }

    public enum GasType {
        DIESEL,
        SUPER,
        SUPERE10
    }

    private String place;

    private String brand;

    private GasType gasType;

    private SortType sortType;

    private DistanceType distanceType ;

    /**
     * Defaults that leave every enum set, so the value getters and writeToParcel work without any
     * setter call.
     */
    public GasFilter() {
        gasType = GasType.DIESEL;
        sortType = SortType.PRICE;
        distanceType = DistanceType.TWO;
        place = "";
        brand = "";
    }

    /**
     * Reads in writeToParcel's order. Each enum comes back through valueOf, which throws
     * IllegalArgumentException for a name that no constant has.
     */
    public GasFilter(Parcel parcel) {
        place = parcel.readString();
        brand = parcel.readString();
        gasType = GasType.valueOf(parcel.readString());
        sortType = SortType.valueOf(parcel.readString());
        distanceType = DistanceType.valueOf(parcel.readString());
    }

    public String getPlace() {
        return this.place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getBrand() {
        return this.brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public GasType getGasType() {
        return gasType;
    }

    /**
     * Maps the fuel type to a lowercase code: SUPER gives "e5", SUPERE10 gives "e10", and DIESEL
     * gives "diesel". A null gasType throws at the switch.
     */
    public String getGasValue() {
        switch (gasType) {
            case SUPER:
                return "e5";
            case SUPERE10:
                return "e10";
            case DIESEL:
            default:
                return "diesel";
        }
    }

    public void setGasType(GasType gasType) {
        this.gasType = gasType;
    }

    public SortType getSortType() {
        return sortType;
    }

    /**
     * PRICE and the default branch both give "preis"; DISTANCE gives "entfernung".
     */
    public String getSortValue() {
        switch (sortType) {
            case DISTANCE:
                return "entfernung";
            case PRICE:
            default:
                return "preis";
        }
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public DistanceType getDistanceType() {
        return distanceType ;
    }

    /**
     * Turns the radius choice into a whole number; for example, TWENTY_FIVE gives 25. The default
     * branch also covers TWO.
     */
    public int getDistanceValue() {
        switch (distanceType) {
            case FIVE:
                return 5;
            case TEN:
                return 10;
            case TWENTY_FIVE:
                return 25;
            case FIFTY:
                return 50;
            case TWO:
            default:
                return 2;
        }
    }

    public void setDistanceType(DistanceType distance) {
        this.distanceType  = distance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // name() on a null enum throws, so all three enum fields must be non-null when this runs.
        out.writeString(place);
        out.writeString(brand);
        out.writeString(gasType.name());
        out.writeString(sortType.name());
        out.writeString(distanceType .name());
    }

    public static final Parcelable.Creator<GasFilter> CREATOR = new Parcelable.Creator<GasFilter>() {
        public GasFilter createFromParcel(Parcel in) {
            return new GasFilter(in);
        }

        public GasFilter[] newArray(int size) {
            return new GasFilter[size];
        }
    };
}
