/*
 * Shows a scrollable list of news items with one advertisement slotted in, and scrolls to a
 * requested entry. The caller hands over a news list, a start position and the settings it used,
 * all through the intent. setupUI reads them, and onCreate then either refetches the news or only
 * fetches the advertisement. Both fetch callbacks take the activity's lock, fill the shared mNews
 * list, pass it to the adapter and call scrollToPosition. That method shifts the target by one
 * when the advertisement sits before it, then clears the stored position. Pull-to-refresh and the
 * error dialog's retry both repeat the news fetch.
 */
package de.zalnono.serviceapp.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.zalnono.serviceapp.Constants;
import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.adapters.NewsAdapter;
import de.zalnono.serviceapp.backend.BaseService;
import de.zalnono.serviceapp.backend.NBKAdvertiseService;
import de.zalnono.serviceapp.backend.NBKNewsService;
import de.zalnono.serviceapp.dialogs.ErrorDialog;
import de.zalnono.serviceapp.interfaces.IAdvertiseService;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.interfaces.INewsService;
import de.zalnono.serviceapp.models.Advertise;
import de.zalnono.serviceapp.models.News;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListActivity extends BaseActivity {
    /**
     * Intent key for the parcelable list of News to show right away; when it is absent, onCreate
     * starts from an empty list.
     */
    public static final String EXTRA_NEWS = "extra.news";
    /**
     * Index of the entry to scroll to, counted in the list without the advertisement; 0 means no
     * scroll, and scrollToPosition writes 0 back after its first run.
     */
    public static final String EXTRA_POSITION = "extra.position";

    private IAdvertiseService mAdvertiseService;
    private INewsService mNewsService;
    private List<News> mNews;
    /**
     * The two news preference values the handed list was built with; onCreate refetches when the
     * stored preferences now differ from them.
     */
    private Boolean mGn;
    private Boolean mGraf;
    /**
     * When true, onCreate always refetches the news; the intent extra defaults to true.
     */
    private Boolean mGNCard;
    private NewsAdapter mNewsAdapter;
    private Views mViews;
    /**
     * The fetched advertisement wrapped as a News row; it is set once, and later news reloads
     * insert this same object again instead of requesting a new one.
     */
    private News mAdvertise;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Relies on setupUI having read the intent extras into mNews and the flags, since the
        // lines below read them.
        super.onCreate(savedInstanceState);
        mNewsService = new NBKNewsService(this);
        mAdvertiseService = new NBKAdvertiseService(this);
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF_NEWS, MODE_PRIVATE);
        // Works on a copy of the handed-in news: the adapter keeps the handed list itself, and its
        // update() clears that list before refilling it.
        mNews = mNews != null ? new ArrayList<News>(mNews) : new ArrayList<News>();
        // Refetches when the card flag is set, when either preference changed since the caller
        // built its list, or when nothing was handed in. Otherwise the handed list is shown and
        // only the advertisement is requested. For example, with the card flag false, both
        // preferences unchanged and five items handed in, only the else branch runs.
        if (mGNCard || mGn != sharedPreferences.getBoolean(Constants.PREF_GN_NEWS, true) || mGraf != sharedPreferences.getBoolean(Constants.PREF_GRAF_NEWS, true) || mNews == null || mNews.size() == 0) {
            retrieveNews();
        } else {
            retrieveAdvertise();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button acts like back, and the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_newslist;
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        // Views looks up its widgets with findViewById, so it only works once the layout has been
        // set.
        mViews = new Views();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mNews = getIntent().getParcelableArrayListExtra(EXTRA_NEWS);
        mGn = getIntent().getBooleanExtra(Constants.PREF_GN_NEWS, true);
        mGraf = getIntent().getBooleanExtra(Constants.PREF_GRAF_NEWS, true);
        mGNCard = getIntent().getBooleanExtra(Constants.PREF_GN_CARD, true);
        mNewsAdapter = new NewsAdapter(this, mNews, metrics.widthPixels);
        mViews.newsListView.setAdapter(mNewsAdapter);

        // Scrolls once to the requested entry just before the list is first drawn, then removes
        // itself; returning false cancels that drawing pass, so the next pass shows the scrolled
        // list.
        mViews.newsListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
                mViews.newsListView.smoothScrollToPosition(position);
                mViews.newsListView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;

            }
        });
        // Setup refresh listener which triggers new data loading
        mViews.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                retrieveNews();
            }
        });

    }

    /**
     * Fetches the news and rebuilds mNews from the result, inserting the advertisement when one is
     * already held and requesting it otherwise; both paths end with the list handed to the
     * adapter.
     */
    private void retrieveNews() {
        progressBar.setVisibility(View.VISIBLE);
        mNewsService.news(new ICallback<List<News>>() {
            @Override
            public void onResult(List<News> newsList) {

                // Takes the same lock as the advertisement callback, so the two never change mNews
                // at the same time.
                synchronized (NewsListActivity.this) {
                    progressBar.setVisibility(View.GONE);
                    // The list is cleared even when the result is null, which leaves it empty.
                    mNews.clear();
                    if (mNews != null && newsList != null) {
                        mNews.addAll(newsList);
                    }

                    // On the first load the advertisement is requested here, and
                    // retrieveAdvertise's callback inserts it.
                    if (mAdvertise == null) {
                        retrieveAdvertise();
                    }
                    // On a refresh, the held advertisement goes back in at index 3, because the
                    // refill above removed it.
                    if (mAdvertise != null && mNews != null) {
                        addAdvertise(mAdvertise, mNews);
                    }

                    if (mNewsAdapter != null && mNews != null) {
                        mNewsAdapter.update(mNews);
                    } else {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        mNewsAdapter = new NewsAdapter(getApplicationContext(), mNews, metrics.widthPixels);
                        mViews.newsListView.setAdapter(mNewsAdapter);
                    }
                    // Without a held advertisement, the scroll is left to retrieveAdvertise's
                    // callbacks.
                    if (mAdvertise != null) {
                        scrollToPosition(true);
                    }
                    // Ends the pull-to-refresh spinner whether or not this load came from a pull.
                    mViews.swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(String message) {
                progressBar.setVisibility(View.GONE);
                mViews.swipeRefreshLayout.setRefreshing(false);
                // On failure the list is emptied rather than keeping stale rows; cancelling the
                // dialog closes the activity, and retry starts this fetch again.
                if (mNews != null) {
                    mNews.clear();
                    mNewsAdapter.update(mNews);
                }

                new ErrorDialog.Builder(NewsListActivity.this)
                        .withErrorMessage(message)
                        .onCancel(new ErrorDialog.Action() {
                            @Override
                            public void action() {
                                finish();
                            }
                        })
                        .onRetry(new ErrorDialog.Action() {
                            @Override
                            public void action() {
                                retrieveNews();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Inserts the advertisement as the fourth row when there are more than three items, otherwise
     * appends it, and returns whether it was inserted. With 10 items it lands at index 3 and the
     * former indices 3 to 9 move to 4 to 10; with 2 items it goes to index 2. A null or empty list
     * gets nothing and the method returns false.
     */
    private boolean addAdvertise(News advertise, List<News> newsListItem) {
        if (newsListItem != null && newsListItem.size() > 0) {
            if (newsListItem.size() > 3) {
                newsListItem.add(3, advertise);
                return true;
            } else {
                newsListItem.add(newsListItem.size(), advertise);
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the advertisement for ad space "1" and inserts it into the current list; on failure
     * the scroll still happens, without the one-row shift.
     */
    private void retrieveAdvertise() {
        Map<String, String> adSpace = new HashMap<String, String>();
        adSpace.put(BaseService.QUERY_AD_SPACE_ID, "1");
        mAdvertiseService.advertise(adSpace, new ICallback<Advertise>() {
            @Override
            public void onResult(Advertise advertise) {
                synchronized (NewsListActivity.this) {
                    // A refresh while the first request was pending asks again; only one
                    // answer is inserted.
                    if (mAdvertise != null) {
                        return;
                    }
                    mAdvertise = new News(advertise);
                    // added is false while the list is still empty, and then the scroll below is
                    // not shifted.
                    boolean added = addAdvertise(mAdvertise, mNews);
                    mNewsAdapter.update(mNews);
                    scrollToPosition(added);

                }
            }

            @Override
            public void onError(String message) {
                scrollToPosition(false);
            }
        });
    }

    /**
     * Scrolls to the entry from EXTRA_POSITION, adding one when the advertisement was inserted at
     * index 3 in front of it. Position 5 becomes 6, position 2 stays 2, and position 0 causes no
     * scroll.
     */
    private void scrollToPosition(boolean advertise) {
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (position != 0) {
            if (advertise) {
                mViews.newsListView.smoothScrollToPosition(position >= 3 ? position + 1 : position);
            } else {
                mViews.newsListView.smoothScrollToPosition(position);
            }
        }
        // Clearing the extra makes this scroll happen only once, so later reloads and refreshes
        // leave the list where the user put it.
        getIntent().putExtra(EXTRA_POSITION, 0);
    }

    /**
     * Holds the refresh layout and the list view looked up from the layout; it is built in
     * setupUI.
     */
    private class Views {
        SwipeRefreshLayout swipeRefreshLayout;
        ListView newsListView;

        public Views() {
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

            newsListView = (ListView) findViewById(R.id.newsListView);
        }
    }
}
