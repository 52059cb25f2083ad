/*
 * Moves a ViewPager forward one page every six seconds on the main thread and wraps from the last
 * page back to the first. start and stop toggle a running flag and the single posted runnable. A
 * page-change listener pauses the ticker whenever the pager is dragged or settling and resumes it
 * with a fresh full interval once scrolling is idle.
 */
package de.zalnono.serviceapp.tools;

import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

/**
 * Helper class for the News ViewPager.
 * Schedules the page switching.
 */
public class NewsTicker {
    private static final long INTERVAL_MILLIS = 6000;

    private ViewPager viewPager;
    private int pageCount;
    private Handler handler;
    private boolean running;

    private Runnable switchPageRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                int currentPage = viewPager.getCurrentItem();
                // Wraps at the end. With pageCount 3, page 2 goes to 0 and page 0 goes to 1. A
                // pageCount of 1 or less always gives 0.
                currentPage = currentPage >= pageCount - 1 ? 0 : ++currentPage;
                viewPager.setCurrentItem(currentPage, true);
                // Reposts itself, so the cycle continues until stop clears running and removes the
                // pending post.
                handler.postDelayed(this, INTERVAL_MILLIS);
            }
        }
    };

    public NewsTicker(ViewPager viewPager, int pageCount) {
        this.viewPager = viewPager;
        this.pageCount = pageCount;
        handler = new Handler(Looper.getMainLooper());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // NO-OP
            }

            @Override
            public void onPageSelected(int position) {
                // NO-OP
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    stop();
                } else {
                    start();
                }
            }
        });
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Read on every tick, so a new count takes effect at the next page switch without a restart.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void start() {
        // The guard stops a second call from posting a duplicate runnable.
        if (!running) {
            running = true;
            handler.postDelayed(switchPageRunnable, INTERVAL_MILLIS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(switchPageRunnable);
    }
}
