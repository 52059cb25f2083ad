/*
 * Runs a per-coupon countdown on its own background thread and posts a tick to the main thread
 * about once a second. Each tick hands the whole remaining seconds to the listener and stores the
 * remaining milliseconds in the default SharedPreferences under the coupon's remaining-time key.
 * When time runs out it asks the CouponManager to remove it and then calls onFinish, both on the
 * main thread. The thread is created in the constructor, so start can be called only once.
 */
package de.zalnono.serviceapp.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

public class Countdown {

    public interface OnCountdownUpdateListener {
        void update(int seconds);
        void onFinish();
    }

    private static final long UPDATE_INTERVAL = 1000;

    private CouponManager mCouponManager;
    private long mEndTime;
    private int mDuration;
    private String mCouponId;
    private Thread mThread;
    private OnCountdownUpdateListener mOnCountdownUpdateListener;
    private Handler mMainHandler;
    private SharedPreferences mPrefs;

    public Countdown(Context context, CouponManager couponManager, int duration, String couponId, OnCountdownUpdateListener listener) {
        mCouponManager = couponManager;
        mDuration = duration;
        mCouponId = couponId;
        mOnCountdownUpdateListener = listener;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mMainHandler = new Handler(context.getMainLooper());
        mThread = new Thread(mCountdownRunnable);
    }

    public void start() {
        mThread.start();
    }

    public void setOnCountdownUpdateListener(OnCountdownUpdateListener listener) {
        mOnCountdownUpdateListener = listener;
    }

    public String getCouponId() {
        return mCouponId;
    }

    /**
     * Returns 0 before the worker thread has set mEndTime and after that time has passed, never a
     * negative value.
     */
    public long getRemainingTime() {
        long now = System.currentTimeMillis();

        return mEndTime > now ? mEndTime - now : 0;
    }

    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOnCountdownUpdateListener != null) {
                long remainingTime = getRemainingTime();
                // Integer division truncates, so 2500 ms remaining is reported as 2 seconds.
                int seconds = (int) (remainingTime / 1000);
                mOnCountdownUpdateListener.update(seconds);

                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putLong(CouponManager.getPrefCouponRemainingTime(mCouponId), remainingTime);
                editor.apply();
            }
        }
    };

    private Runnable mCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            // Duration is in seconds: 30 gives an end time 30000 ms from now, so about 30 ticks
            // are posted before the loop exits.
            mEndTime = now + mDuration * 1000;

            while (now < mEndTime) {
                try {
                    mMainHandler.post(mUpdateRunnable);

                    Thread.sleep(UPDATE_INTERVAL);
                    now = System.currentTimeMillis();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Removal runs before onFinish, so the listener already sees any change
            // removeCountdown made to the coupon list.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCouponManager.removeCountdown(Countdown.this);

                    if (mOnCountdownUpdateListener != null) {
                        mOnCountdownUpdateListener.onFinish();
                    }
                }
            });
        }
    };
}
