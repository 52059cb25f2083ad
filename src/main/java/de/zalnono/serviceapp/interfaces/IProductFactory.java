/*
 * Supplies the product-specific pieces: service entries, news, advertise and coupon services, side
 * menu header view, login activity class with request code, and link lookup.
 */
package de.zalnono.serviceapp.interfaces;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

public interface IProductFactory {

    List<IComponentDescription> getComponents(Context context);

    INewsService getNewsService(Context context);

    IAdvertiseService getAdvertiseService(Context context);

    ICouponService getCouponService(Context context);

    View getSidemenuHeaderView(Context context);

    Class<?> getLoginClass();

    int getLoginRequestCode();

    void getLinks(final Context context, final Map<String, String> linkMap, final ICallback<Map<String, String>> callback);
}
