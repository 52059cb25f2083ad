/*
 * Lists events around the device's location in pages. mEvents holds a header row built from the
 * category name at index 0, then events, and possibly one advertise row wrapped as an Event. The
 * advertise and the first page are requested in parallel, and whichever finishes last inserts the
 * advertise through addAdvertise. The search term picks the free-text query or the location query,
 * and the category id and name come back from EventCategoryListActivity.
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
import de.zalnono.serviceapp.adapters.EventAdapter;
import de.zalnono.serviceapp.backend.BaseService;
import de.zalnono.serviceapp.backend.NBKAdvertiseService;
import de.zalnono.serviceapp.backend.NBKEventsService;
import de.zalnono.serviceapp.dialogs.ErrorDialog;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.Advertise;
import de.zalnono.serviceapp.models.Event;
import de.zalnono.serviceapp.models.EventResponse;
import de.zalnono.serviceapp.tools.DividerItemDecoration;
import de.zalnono.serviceapp.tools.LocationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events near the device, paged. Row 0 names the chosen category (from EventCategoryListActivity),
 * a search term narrows the list, and the advertise of the events' ad space follows the third
 * event.
 */
public class EventListActivity extends BaseActivity {

    /**
     * Request code that marks the category picker's result in onActivityResult.
     */
    private static final int REQUEST_CODE_CATEGORY = 1002;
    /**
     * Ad space id sent under BaseService.QUERY_AD_SPACE_ID to choose which advertise comes back.
     */
    private static final String AD_SPACE_EVENTS = "2";

    private NBKEventsService mEventsService;
    private EventAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private List<Event> mEvents = new ArrayList<>();
    private Advertise mAdvertise;
    /**
     * Starts at -1, the same default getLongExtra uses below, and is passed to the events service
     * with each request.
     */
    private long mCategoryId = -1;
    private String mCategoryName;
    private String mSearchTerm;
    private int mCurrentPage = 1;
    private int mTotalSize;
    private boolean mLoading;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_eventlist;
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mEventsService = new NBKEventsService(this);
        // Header text until a category is picked.
        mCategoryName = getString(R.string.eventcategory_all);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new EventAdapter(this, getResources(), mEvents);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int total = mLayoutManager.getItemCount();
                // Compares real events only, so neither the header nor the ad row makes paging
                // stop early or continue too long.
                if (!mLoading && eventCount() < mTotalSize && total > 0
                        && mLayoutManager.findLastVisibleItemPosition() >= total - 1) {
                    retrieveEvents(mCurrentPage + 1);
                }
            }
        });

        final EditText edSearch = findViewById(R.id.edSearch);
        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchTerm = edSearch.getText().toString().trim();
                    retrieveEvents(1);
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btnCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(EventListActivity.this, EventCategoryListActivity.class), REQUEST_CODE_CATEGORY);
            }
        });

        // Both requests are sent without waiting on each other.
        retrieveAdvertise();
        retrieveEvents(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CATEGORY && resultCode == RESULT_OK && data != null) {
            // Both the id and the name come from the picker; the name becomes the header on the
            // reload.
            mCategoryId = data.getLongExtra("extra.category.id", -1);
            mCategoryName = data.getStringExtra("extra.category.name");
            retrieveEvents(1);
        }
    }

    /**
     * Starts at index 1 to skip the header row, and skips rows flagged as advertise.
     */
    private int eventCount() {
        int count = 0;
        for (int i = 1; i < mEvents.size(); i++) {
            if (!mEvents.get(i).isAdvertise()) {
                count++;
            }
        }
        return count;
    }

    /** Puts the advertise behind the third event, or at the end of a shorter list. */
    private void addAdvertise() {
        // Needs at least one event besides the header. For example, header plus 5 events (size 6)
        // inserts at index 4, after the third event; header plus 2 events (size 3) inserts at
        // index 3, the end.
        if (mAdvertise != null && mEvents.size() > 1) {
            mEvents.add(Math.min(4, mEvents.size()), new Event(mAdvertise));
        }
    }

    private void retrieveAdvertise() {
        Map<String, String> adSpace = new HashMap<>();
        adSpace.put(BaseService.QUERY_AD_SPACE_ID, AD_SPACE_EVENTS);
        new NBKAdvertiseService(this).advertise(adSpace, new ICallback<Advertise>() {
            @Override
            public void onResult(Advertise advertise) {
                // If this arrives before the first page, the list has no events yet and
                // addAdvertise does nothing; the page's own call to addAdvertise inserts the
                // advertise later.
                mAdvertise = advertise;
                addAdvertise();
                mAdapter.update(mEvents);
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Loads one page after a location fix. Page 1 rebuilds the header, the events and the
     * advertise; later pages only append events. The category and the search term are read when
     * the location arrives.
     */
    private void retrieveEvents(final int page) {
        mLoading = true;
        showLoadingIndiator(true);
        LocationHelper.getInstance(this).retrieveLocation(new LocationHelper.LocationCallback() {
            @Override
            public void locationReceived(double latitude, double longitude) {
                ICallback<EventResponse> callback = new ICallback<EventResponse>() {
                    @Override
                    public void onResult(EventResponse result) {
                        mLoading = false;
                        showLoadingIndiator(false);
                        if (page == 1) {
                            mEvents.clear();
                            // The header row is rebuilt from the current category name each time
                            // page 1 loads.
                            mEvents.add(new Event(mCategoryName));
                        }
                        mCurrentPage = page;
                        mTotalSize = result.getTotalSize();
                        if (result.getEvents() != null) {
                            mEvents.addAll(result.getEvents());
                        }
                        if (page == 1) {
                            // The advertise is placed only on the first page; later pages append
                            // below it.
                            addAdvertise();
                        }
                        mAdapter.update(mEvents);
                    }

                    @Override
                    public void onError(String message) {
                        mLoading = false;
                        showLoadingIndiator(false);
                        new ErrorDialog.Builder(EventListActivity.this)
                                .withErrorMessage(message)
                                .hasCancelButton(true)
                                .onRetry(new ErrorDialog.Action() {
                                    @Override
                                    public void action() {
                                        // Retry requests the same page that failed.
                                        retrieveEvents(page);
                                    }
                                })
                                .show();
                    }
                };
                if (mSearchTerm == null || mSearchTerm.isEmpty()) {
                    mEventsService.eventsByLatLon(latitude, longitude, page, mCategoryId, callback);
                } else {
                    mEventsService.eventsByFreeText(latitude, longitude, page, mCategoryId, mSearchTerm, callback);
                }
            }
        });
    }
}
