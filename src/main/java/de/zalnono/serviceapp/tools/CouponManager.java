/*
 * Holds the app-wide coupon list and the running countdowns as a lazily created singleton.
 * retrieveCoupons loads pages from the coupon service into the list and records each coupon's
 * amount in the default SharedPreferences. startNewCountdown starts a Countdown and lowers the
 * stored amount by one. When a countdown ends it calls back into removeCountdown, which drops
 * coupons whose amount reached 0 and notifies the changed listener. Both preference key formats
 * are shared with Countdown through the static key helpers.
 */
package de.zalnono.serviceapp.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.zalnono.serviceapp.factories.ProductFactory;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.interfaces.ICouponService;
import de.zalnono.serviceapp.models.Coupon;
import de.zalnono.serviceapp.models.CouponResponse;

import java.util.ArrayList;
import java.util.List;

public class CouponManager {
    private static final String TAG = CouponManager.class.getSimpleName();

    private static final String PREF_COUPON_AMOUNT = "pref.coupon.%s.amount";
    private static final String PREF_COUPON_REMAINING_TIME = "pref.coupon.%s.remaining_time";

    public interface OnCouponsRetrievedCallback {
        void onCouponsRetrieved();
        void onCouponsRetreiveError();
    }

    public interface OnCouponsChangedListener {
        void onCouponsChanged();
    }


    private static CouponManager instance;

    /**
     * Not synchronized; the first caller's application context backs the service and preferences
     * for every later caller.
     */
    public static CouponManager getInstance(Context context) {
        if (instance == null) {
            instance = new CouponManager(context);
        }
        return instance;
    }

    /**
     * Keys embed the coupon id, so id 42 gives 'pref.coupon.42.amount'.
     */
    public static String getPrefCouponAmount(String couponId) {
        return String.format(PREF_COUPON_AMOUNT, couponId);
    }

    public static String getPrefCouponRemainingTime(String couponId) {
        return String.format(PREF_COUPON_REMAINING_TIME, couponId);
    }

    private ICouponService mCouponService;
    private List<Countdown> mCountdowns;

    private SharedPreferences mPrefs;
    private Boolean mDontReload;

    private List<Coupon> mCoupons;

    private CouponManager(Context context) {
        ProductFactory productFactory = new ProductFactory();

        mCouponService = productFactory.getCouponService(context.getApplicationContext());
        mCountdowns = new ArrayList<>();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        mCoupons = new ArrayList<>();
    }

    /**
     * Errors are logged and passed on to callback.
     */
    public void retrieveCouponsByPartnerId(String partnerId, final String memberId, int page, final ICallback<CouponResponse> callback) {
        // Results pass through untouched: unlike retrieveCoupons, this neither changes mCoupons
        // nor stores amounts.
        mCouponService.couponsByParnterId(partnerId, memberId, page, new ICallback<CouponResponse>() {
            @Override
            public void onResult(CouponResponse result) {
                callback.onResult(result);
            }

            @Override
            public void onError(String error) {
                Logger.d(TAG, "error when retrieving coupons: " + error);
                callback.onError(error);
            }
        });
    }

    public void retrieveCoupons(final int page, final OnCouponsRetrievedCallback callback) {
        mCouponService.coupons(page, new ICallback<CouponResponse>() {
            @Override
            public void onResult(CouponResponse result) {
                // Page 1 restarts the list and later pages append, so requesting the same later
                // page twice adds its coupons twice.
                if (page == 1) {
                    mCoupons.clear();
                }

                mCoupons.addAll(result.getCoupons());
                // For example, 20 coupons loaded out of a total of 20 sets the flag, telling
                // callers that no further page is needed.
                mDontReload = mCoupons.size() == result.getTotalSize();

                SharedPreferences.Editor editor = mPrefs.edit();
                // Rewrites the amount of every held coupon, not just this page's, and replaces any
                // value lowered by startNewCountdown with the server amount; a non-numeric amount
                // throws NumberFormatException.
                for (Coupon coupon : mCoupons) {
                    editor.putInt(CouponManager.getPrefCouponAmount(coupon.getId()), Integer.parseInt(coupon.getAmount()));
                }
                editor.apply();

                callback.onCouponsRetrieved();
            }

            @Override
            public void onError(String error) {
                Logger.d(TAG, "error when retrieving coupons: " + error);
                callback.onCouponsRetreiveError();
            }
        });
    }

    public void startNewCountdown(Context context, Coupon coupon, int duration, Countdown.OnCountdownUpdateListener listener) {
        // Each call adds a new countdown even if one for the same coupon is already running;
        // getCountdown then returns the earliest.
        Countdown countdown = new Countdown(context, this, duration, coupon.getId(), listener);
        mCountdowns.add(countdown);

        countdown.start();

        String storeAmountKey = getPrefCouponAmount(coupon.getId());

        int originalAmount = Integer.parseInt(coupon.getAmount());
        // A stored amount wins over the coupon's own when present. For example, amount '3' with
        // nothing stored gives 2, and a stored 0 stays 0 because of the floor.
        int newAmount = Math.max(mPrefs.getInt(storeAmountKey, originalAmount) - 1, 0);

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(storeAmountKey, newAmount);
        editor.apply();

        // Keeps the in-memory coupon in line with the stored amount, which removeCountdown checks
        // when the countdown ends.
        coupon.setAmount(newAmount);
        coupon.reduceMaxAmount();
    }

    private OnCouponsChangedListener mOnCouponsChangedListener;

    public void setOnCouponsChangedListener(OnCouponsChangedListener listener) {
        mOnCouponsChangedListener = listener;
    }

    /**
     * Called on the main thread when a countdown ends. The coupon leaves the list, and the
     * listener is notified, only once its amount has reached 0. A coupon no longer in the list,
     * such as a partner's coupon or one dropped by a reload, is left alone.
     */
    public void removeCountdown(Countdown countdown) {
        mCountdowns.remove(countdown);
        Coupon coupon = findCoupon(countdown.getCouponId());

        if (coupon != null && Integer.parseInt(coupon.getAmount()) == 0) {
            mCoupons.remove(coupon);
            if (mOnCouponsChangedListener != null) {
                mOnCouponsChangedListener.onCouponsChanged();
            }
        }
    }

    /**
     * Linear search that returns the first coupon with the given id, or null when none is held.
     */
    public Coupon findCoupon(String couponId) {
        for (Coupon coupon : mCoupons) {
            if (coupon.getId().equals(couponId)) {
                return coupon;
            }
        }

        return null;
    }

    public boolean hasCoupons() {
        return mCoupons != null && mCoupons.size() > 0;
    }

    public boolean getDontReload() {
        return mDontReload;
    }

    public List<Coupon> getCoupons() {
        return mCoupons;
    }

    public Countdown getCountdown(String couponId) {
        for (int i = 0; i < mCountdowns.size(); i++) {
            Countdown countdown = mCountdowns.get(i);
            if (countdown.getCouponId().equals(couponId)) {
                return countdown;
            }
        }

        return null;
    }
}
