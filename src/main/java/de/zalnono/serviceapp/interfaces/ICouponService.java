/*
 * Paged coupon lookup, in general or per partner and member, answered through ICallback.
 */
package de.zalnono.serviceapp.interfaces;

import de.zalnono.serviceapp.models.CouponResponse;

public interface ICouponService {
    void coupons(int pageNumber, ICallback<CouponResponse> callback);

    void couponsByParnterId(String partnerId, String memberId, int pageNumber, ICallback<CouponResponse> callback);
}
