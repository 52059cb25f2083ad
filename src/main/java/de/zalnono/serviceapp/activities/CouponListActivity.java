/*
 * Lists the coupons in a RecyclerView and loads further pages from CouponManager as the user
 * scrolls near the end. mLoading keeps only one page request in flight, and mCurrentPage is
 * increased before each request and decreased again if the request fails. Any change reported by
 * CouponManager, a successful load, or a return to the screen redraws the whole list.
 */
package de.zalnono.serviceapp.activities;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.adapters.CouponAdapter;
import de.zalnono.serviceapp.tools.CouponManager;
import de.zalnono.serviceapp.tools.DividerItemDecoration;

/**
 * Gutscheinlisten-Ansicht
 *
 */

public class CouponListActivity extends BaseActivity {

    private Views mViews;
    private CouponAdapter mCouponAdapter;
    private CouponManager mCouponManager;
    private LinearLayoutManager mLayoutManager;
    /**
     * True while a page request is in flight. It is set by the scroll listener and cleared in both
     * retrieve callbacks.
     */
    private Boolean mLoading = false;
    /**
     * The highest page requested so far. It starts at 1, so the first request made from scrolling
     * asks for page 2.
     */
    private int mCurrentPage = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_couponlist;
    }

    @Override
    protected void setupUI() {
        super.setupUI();

        // Aktivieren der Zurück-Button Anzeige
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mViews = new Views();
        mCouponManager = CouponManager.getInstance(this);

        // Setup the callbacks
        mCouponManager.setOnCouponsChangedListener(new CouponManager.OnCouponsChangedListener() {
            @Override
            public void onCouponsChanged() {
                // Every change reported by the manager redraws the whole list.
                refreshDataSet();
            }
        });

        // Setup alles für die RecyclerView
        mCouponAdapter = new CouponAdapter(this);
        mLayoutManager = new LinearLayoutManager(this);

        mViews.couponRecycleView.setLayoutManager(mLayoutManager);
        mViews.couponRecycleView.setAdapter(mCouponAdapter);
        mViews.couponRecycleView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mViews.couponRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Here this is the anonymous scroll listener, not the activity, so the lock guards
                // only this listener's block.
                synchronized (this) {
                    int total = mLayoutManager.getItemCount();
                    int amountVisible = mLayoutManager.getChildCount();
                    // Despite its name, last holds the first visible position. With 20 items, 5
                    // visible and the first visible at 15, the check 15 >= 20 - 5 passes and the
                    // next page loads. CouponManager's getDontReload flag stops all further
                    // paging.
                    int last = mLayoutManager.findFirstVisibleItemPosition();

                    if (!mCouponManager.getDontReload() && !mLoading && total > 0 && (last >= total - amountVisible)) {

                        mLoading = true;
                        // The page number goes up before the request; onCouponsRetreiveError
                        // decrements it again.
                        mCurrentPage++;

                        getCoupons(mCurrentPage);
                    }
                }
            }
        });
    }

    // Gutscheine holen
    private void getCoupons(int page) {
        // The indicator is hidden in both callbacks, whether the request succeeds or fails.
        showLoadingIndiator(true);

        // Retrieve the Coupons
        mCouponManager.retrieveCoupons(page, new CouponManager.OnCouponsRetrievedCallback() {

            @Override
            public void onCouponsRetrieved() {

                mLoading = false;

                refreshDataSet();

                showLoadingIndiator(false);
            }

            @Override
            public void onCouponsRetreiveError() {

                mLoading = false;
                // Rolling the page number back makes the next qualifying scroll retry the same
                // page.
                mCurrentPage--;

                showLoadingIndiator(false);
            }
        });
    }

    private void refreshDataSet() {

        // The change listener is registered before the adapter is created, so a notification can
        // arrive while the adapter is still null.
        if (mCouponAdapter != null) {
            mCouponAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh Countdown Timers etc
        refreshDataSet();
    }

    /**
     * Holds the RecyclerView reference, which is looked up once when setupUI creates this object.
     */
    private class Views {
        RecyclerView couponRecycleView;

        public Views() {
            couponRecycleView = (RecyclerView) findViewById(R.id.couponRecycleView);
        }
    }
}
