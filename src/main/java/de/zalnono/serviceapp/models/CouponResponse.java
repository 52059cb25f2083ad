/*
 * Read-only Gson target for a coupon search result: the total count, the search radius with its
 * unit, and the returned coupons.
 */
package de.zalnono.serviceapp.models;

import java.util.List;

public class CouponResponse {
    private int totalSize;
    private int radius;
    private String radiusUnit;
    private List<Coupon> coupons;

    public int getTotalSize() {
        return totalSize;
    }

    public int getRadius() {
        return radius;
    }

    public String getRadiusUnit() {
        return radiusUnit;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }
}
