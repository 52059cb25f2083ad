/*
 * Lists card partners around the device's location, one server page at a time. Each request first
 * asks LocationHelper for coordinates, then calls the partner service by location, or by free text
 * when a search term is set. A category chosen in CourierCardCategoryListActivity is sent as the
 * branch. Page 1 clears the list, and later pages append to it. mLoading, mPartnerCount and
 * mTotalSize together decide when scrolling asks for the next page.
 */
package de.zalnono.serviceapp.activities;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.adapters.CourierCardPartnerAdapter;
import de.zalnono.serviceapp.backend.NBKCourierCardPartnerService;
import de.zalnono.serviceapp.dialogs.ErrorDialog;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.CourierAccount;
import de.zalnono.serviceapp.models.CourierCard;
import de.zalnono.serviceapp.models.CourierCardResponse;
import de.zalnono.serviceapp.preferences.CourierAccountPreferences;
import de.zalnono.serviceapp.tools.DividerItemDecoration;
import de.zalnono.serviceapp.tools.LocationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Card partners near the device, paged; a search term or a category from
 * CourierCardCategoryListActivity narrows the list. The chosen category is the first row.
 */
public class CourierCardPartnerListActivity extends BaseActivity {

    private NBKCourierCardPartnerService mPartnerService;
    private CourierCardPartnerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Rows for the adapter: the chosen category as a header row, when there is one, followed by
     * partners.
     */
    private List<Object> mItems = new ArrayList<>();
    private CourierCard.Category mCategory;
    private String mSearchTerm;
    /**
     * Last page loaded successfully; scrolling asks for the page after it.
     */
    private int mCurrentPage = 1;
    /**
     * Counts partner rows only, not the category row, so it can be compared with the server's
     * total.
     */
    private int mPartnerCount;
    private int mTotalSize;
    /**
     * True while a request is in flight, so repeated scroll events don't start duplicate loads.
     */
    private boolean mLoading;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_couriercard_partnerlist;
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mPartnerService = new NBKCourierCardPartnerService(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new CourierCardPartnerAdapter(this, getResources(), mItems);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page loads once the last row is on screen, until all partners are here.
                int total = mLayoutManager.getItemCount();
                // Stops once the loaded partners reach the server total, e.g. 20 of 20.
                if (!mLoading && mPartnerCount < mTotalSize && total > 0
                        && mLayoutManager.findLastVisibleItemPosition() >= total - 1) {
                    retrievePartners(mCurrentPage + 1);
                }
            }
        });

        final EditText edSearch = findViewById(R.id.edSearch);
        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimmed; a blank search term falls back to the location-only query below.
                    mSearchTerm = edSearch.getText().toString().trim();
                    retrievePartners(1);
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btnCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CourierCardPartnerListActivity.this, CourierCardCategoryListActivity.class),
                        CourierCardCategoryListActivity.REQUEST_CODE_CATEGORY);
            }
        });

        // The first load runs as soon as the screen is built.
        retrievePartners(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CourierCardCategoryListActivity.REQUEST_CODE_CATEGORY && resultCode == RESULT_OK && data != null) {
            CourierCard.Category category = data.getParcelableExtra("courier.partner.extra.category");
            // Id -1 is "all", which clears the filter.
            mCategory = category == null || category.getId() == -1 ? null : category;
            retrievePartners(1);
        }
    }

    /**
     * Loads one page of partners; page 1 rebuilds the list and later pages append. Both the search
     * term and the category are read when the location arrives, not when this method is called.
     */
    private void retrievePartners(final int page) {
        mLoading = true;
        showLoadingIndiator(true);
        LocationHelper.getInstance(this).retrieveLocation(new LocationHelper.LocationCallback() {
            @Override
            public void locationReceived(double latitude, double longitude) {
                // The stored account is read on every request, so a login made since the last load
                // is used.
                CourierAccount account = new CourierAccountPreferences(CourierCardPartnerListActivity.this).getUserAccount();
                String memberId = account != null ? account.getMemberId() : null;
                String branch = mCategory != null ? mCategory.getName() : null;
                ICallback<CourierCardResponse> callback = new ICallback<CourierCardResponse>() {
                    @Override
                    public void onResult(CourierCardResponse result) {
                        mLoading = false;
                        showLoadingIndiator(false);
                        // A fresh first page resets the rows and the count, and puts the current
                        // category back on top.
                        if (page == 1) {
                            mItems.clear();
                            mPartnerCount = 0;
                            if (mCategory != null) {
                                mItems.add(mCategory);
                            }
                        }
                        mCurrentPage = page;
                        // The total is taken from each response, so it follows any change to the
                        // filter.
                        mTotalSize = result.getTotalSize();
                        if (result.getPartners() != null) {
                            mItems.addAll(result.getPartners());
                            // Only partners are counted; the header row is not.
                            mPartnerCount += result.getPartners().size();
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String message) {
                        mLoading = false;
                        showLoadingIndiator(false);
                        new ErrorDialog.Builder(CourierCardPartnerListActivity.this)
                                .withErrorMessage(message)
                                .hasCancelButton(true)
                                .onRetry(new ErrorDialog.Action() {
                                    @Override
                                    public void action() {
                                        // Retry asks for the same page, so a failed page 3 is
                                        // requested again rather than page 1.
                                        retrievePartners(page);
                                    }
                                })
                                .show();
                    }
                };
                if (mSearchTerm == null || mSearchTerm.isEmpty()) {
                    mPartnerService.partnersByLatLon(memberId, latitude, longitude, page, branch, callback);
                } else {
                    mPartnerService.partnersByFreeText(memberId, latitude, longitude, page, branch, mSearchTerm, callback);
                }
            }
        });
    }
}
