/*
 * Maps one fuel station from the fuel price JSON, with Gson filling the fields through the
 * SerializedName keys. It has getters only, so instances come from deserialisation.
 * GasStationsActivity lists them and reads openingHours from the first station of the
 * opening-hours answer.
 */
package de.zalnono.serviceapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * A fuel station of the fuel price API, with the price of the requested fuel type.
 */
public class GasStation {
    private String id;
    private String name;
    @SerializedName("marke")
    private String brand;
    @SerializedName("strasse")
    private String street;
    @SerializedName("plz")
    private String zip;
    @SerializedName("ort")
    private String place;
    /**
     * Primitives stay 0 when the JSON lacks the key, so a missing price is shown as 0.00.
     */
    @SerializedName("entfernung")
    private double distance;
    @SerializedName("preis")
    private double price;
    @SerializedName("oeffnungszeiten")
    private String openingHours;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getStreet() {
        return street;
    }

    public String getZip() {
        return zip;
    }

    public String getPlace() {
        return place;
    }

    public double getDistance() {
        return distance;
    }

    public double getPrice() {
        return price;
    }

    public String getOpeningHours() {
        return openingHours;
    }
}
