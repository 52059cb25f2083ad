package de.zalnono.serviceapp.models;

/**
 * One entry of the card menu: its name and icon, both resource ids.
 */
public class CourierMenu {
    private int nameResId;
    private int resId;

    public CourierMenu(int nameResId, int resId) {
        this.nameResId = nameResId;
        this.resId = resId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getResId() {
        return resId;
    }
}
