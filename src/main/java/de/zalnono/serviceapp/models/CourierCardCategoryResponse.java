/*
 * Gson target for a list of courier card categories read from the JSON key "kategories"; the list
 * stays null when that key is missing.
 */
package de.zalnono.serviceapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CourierCardCategoryResponse {
    @SerializedName("kategories")
    private List<CourierCard.Category> categories;

    public List<CourierCard.Category> getCategories() {
        return categories;
    }

    public void setCategories(List<CourierCard.Category> categories) {
        this.categories = categories;
    }
}
