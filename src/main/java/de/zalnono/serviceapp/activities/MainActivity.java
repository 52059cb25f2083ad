/*
 * Main screen with a navigation drawer, a news pager that pages on its own, a collapsible list of
 * services and a coupon banner. onCreate resets the news-source preferences, then loads services,
 * news, coupons and links, and may show a rating prompt. All of these steps read the view holder
 * mViews, so setupUI must have built it first. The drawer's two source toggles write to the
 * PREF_NEWS preferences, and closing the drawer after such a toggle reloads the news. The
 * NewsTicker that pages the pager starts in onResume, stops in onPause, and is rebuilt when the
 * news count changes.
 */
package de.zalnono.serviceapp.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.nineoldandroids.view.ViewPropertyAnimator;

import de.zalnono.serviceapp.Constants;
import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.ServiceApplication;
import de.zalnono.serviceapp.adapters.NewsPagerAdapter;
import de.zalnono.serviceapp.adapters.ServiceAdapter;
import de.zalnono.serviceapp.dialogs.ErrorDialog;
import de.zalnono.serviceapp.factories.ProductFactory;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.interfaces.IComponentDescription;
import de.zalnono.serviceapp.interfaces.IHeaderViewBinder;
import de.zalnono.serviceapp.interfaces.INewsService;
import de.zalnono.serviceapp.interfaces.IProductFactory;
import de.zalnono.serviceapp.models.News;
import de.zalnono.serviceapp.tools.CouponManager;
import de.zalnono.serviceapp.tools.Logger;
import de.zalnono.serviceapp.tools.NewsTicker;
import de.zalnono.serviceapp.views.ServicesLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Default-preference keys for the rating prompt: a permanent opt-out flag and a counter of
     * onCreate calls since the prompt was last shown.
     */
    private static final String PREF_RATE_SHOW = "pref.rate.show";
    private static final String PREF_RATE_COUNT = "pref.rate.count";

    private final static String TAG = MainActivity.class.getSimpleName();

    private Views mViews;
    /**
     * Single source for the news service, the service components, the drawer header view and the
     * links, so one factory choice sets all of them.
     */
    private IProductFactory mComponentFactory = new ProductFactory();
    private List<IComponentDescription> mComponents;
    /**
     * Menu id of the drawer item tapped most recently, or 0 for none. The drawer-closed callback
     * reads it to decide whether to reload news, then clears it.
     */
    private int mLastClicked;

    /**
     * The same list object is handed to NewsPagerAdapter and refilled in place by retrieveNews, so
     * it must never be reassigned. It is also cast to ArrayList for the intent extra, which works
     * only because it is created as one.
     */
    private List<News> mNews = new ArrayList<>();
    private NewsPagerAdapter mNewsPagerAdapter;

    private NewsTicker mNewsTicker;
    private INewsService mNewsService;
    /**
     * mGn and mGraf copy the source preferences when news arrives and are passed on to
     * NewsListActivity. mGnSelected and mGrafSelected track the drawer toggles and start true,
     * matching the prefs that onCreate sets to true.
     */
    private Boolean mGn = true, mGraf = true, mGnSelected = true, mGrafSelected = true;
    private ImageView ivGN, ivGraf;

    private CouponManager mCouponManager;
    private SharedPreferences mSharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Erstellen der shared prefs
        mSharedPref = getSharedPreferences(Constants.PREF_NEWS, Context.MODE_PRIVATE);
        // Every create resets both news sources to enabled and the GN card flag to false, so
        // source choices made in the drawer last only until the next create.
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(Constants.PREF_GN_CARD, false);
        editor.putBoolean(Constants.PREF_GN_NEWS, true);
        editor.putBoolean(Constants.PREF_GRAF_NEWS, true);
        editor.apply();

        // News-Service aus der Produktfactory holen
        mNewsService = mComponentFactory.getNewsService(getApplicationContext());

        // setupServices and retrieveNews use mViews, which setupUI creates, so setupUI must
        // already have run by this point.
        setupServices();
        retrieveNews();

        mCouponManager = CouponManager.getInstance(this);
        retrieveCoupons();

        retrieveLinks();

        showRateDialog();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toolbar's drawer indicator in line with the drawer's actual open or closed
        // state once the restored state is in place.
        mViews.drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mViews.drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button and opens or closes the drawer. Other items
        // go to the superclass.
        if (mViews.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // setzen der shared prefs beim Starten der App nach schließen
        SharedPreferences.Editor editor = mSharedPref.edit();
        // Only the card flag is reset on resume. The source prefs keep the values chosen in the
        // drawer.
        editor.putBoolean(Constants.PREF_GN_CARD, false);

        // speichern der Änderungen
        editor.apply();

        // The ticker exists only after the first news result, so it can still be null on the first
        // resume.
        if (mNewsTicker != null) {
            mNewsTicker.start();
        }

        // Lets a header that implements IHeaderViewBinder refresh what it shows each time the
        // screen comes back.
        if (mViews.headerView != null && mViews.headerView instanceof IHeaderViewBinder) {
            ((IHeaderViewBinder) (mViews.headerView)).update();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mNewsTicker != null) {
            mNewsTicker.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the header, so a header implementing IHeaderViewBinder receives
        // results of the activities it opens from its click handler.
        if (mViews.headerView != null && mViews.headerView instanceof IHeaderViewBinder) {
            ((IHeaderViewBinder) (mViews.headerView)).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void setupUI() {
        super.setupUI();

        // Must be created before any other step here, because every step below reads a view
        // through it.
        mViews = new Views();

        setSupportActionBar(mViews.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // When the drawer closes, news is reloaded only if the last tap toggled a source.
        // Refetching on close rather than on each tap avoids one request per toggle.
        mViews.drawerToggle = new ActionBarDrawerToggle(this, mViews.drawerLayout, mViews.toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (mLastClicked == R.id.menu_item_news_gn || mLastClicked == R.id.menu_item_news_grafschaft) {
                    retrieveNews();
                }

                // Reset so that a later close with no tap in between does not reload again.
                mLastClicked = 0;
            }
        };
        mViews.drawerLayout.setDrawerListener(mViews.drawerToggle);

        // The header comes from the factory, so its type varies. Clicks are handed on only when it
        // implements IHeaderViewBinder.
        mViews.headerView = mComponentFactory.getSidemenuHeaderView(this);
        mViews.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViews.headerView instanceof IHeaderViewBinder) {
                    mViews.drawerLayout.closeDrawer(mViews.navigationView);
                    ((IHeaderViewBinder) mViews.headerView).onClick(MainActivity.this);
                }
            }
        });
        mViews.navigationView.addHeaderView(mViews.headerView);
        // The action views of the two source items are kept so their tint can show the on state
        // (accent colour) or the off state (black).
        ivGN = (ImageView) mViews.navigationView.getMenu().findItem(R.id.menu_item_news_gn).getActionView();
        ivGraf = (ImageView) mViews.navigationView.getMenu().findItem(R.id.menu_item_news_grafschaft).getActionView();

        mNewsPagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), mNews);
        mViews.newsViewPager.setAdapter(mNewsPagerAdapter);

        // menuClicks
        mViews.navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Read afresh on each tap so the toggles below see the value stored by the
                // previous tap.
                SharedPreferences sharedPref = getSharedPreferences(Constants.PREF_NEWS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                switch (menuItem.getItemId()) {
                    case R.id.menu_item_news:
                        mViews.drawerLayout.closeDrawer(mViews.navigationView);

                        Intent nIntent = new Intent(MainActivity.this, NewsListActivity.class);
                        // Passes the current news along with the source flags from the last
                        // result, so the list screen can work without fetching again.
                        nIntent.putParcelableArrayListExtra(NewsListActivity.EXTRA_NEWS, (ArrayList<News>) mNews);
                        nIntent.putExtra(Constants.PREF_GN_NEWS, mGn);
                        nIntent.putExtra(Constants.PREF_GRAF_NEWS, mGraf);
                        startActivity(nIntent);

                        mLastClicked = R.id.menu_item_news;
                        return true;

                    case R.id.menu_item_services:
                        mViews.drawerLayout.closeDrawer(mViews.navigationView);

                        // Only opens the services section; the arrow turns through the
                        // ServicesLayout listener set below.
                        mViews.componentLayout.openServices();

                        mLastClicked = R.id.menu_item_services;
                        return true;

                    case R.id.menu_item_imprint:
                        mViews.drawerLayout.closeDrawer(mViews.navigationView);

                        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                        // Imprint, privacy and contact load bundled HTML files by name, while
                        // terms of use passes a URL key instead. Privacy also asks WebViewActivity
                        // to show the GA opt-out.
                        intent.putExtra(WebViewActivity.EXTRA_FILE, "imprint.html");
                        intent.putExtra(WebViewActivity.EXTRA_TITLE, getString(R.string.title_imprint));
                        startActivity(intent);

                        mLastClicked = R.id.menu_item_imprint;
                        return true;

                    case R.id.menu_item_terms_of_use:
                        mViews.drawerLayout.closeDrawer(mViews.navigationView);

                        Intent tIntent = new Intent(MainActivity.this, WebViewActivity.class);
                        tIntent.putExtra(WebViewActivity.EXTRA_URL_KEY, Constants.KEY_TERMS_OF_USE);
                        tIntent.putExtra(WebViewActivity.EXTRA_TITLE, getString(R.string.title_terms_of_use));
                        startActivity(tIntent);

                        mLastClicked = R.id.menu_item_terms_of_use;
                        return true;

                    case R.id.menu_item_privacy:
                        mViews.drawerLayout.closeDrawer(mViews.navigationView);

                        Intent intentDataProtection = new Intent(MainActivity.this, WebViewActivity.class);
                        intentDataProtection.putExtra(WebViewActivity.EXTRA_FILE, "privacy.html");
                        intentDataProtection.putExtra(WebViewActivity.EXTRA_TITLE, getString(R.string.title_legal_notes));
                        intentDataProtection.putExtra(WebViewActivity.EXTRA_SHOW_GA_OPTOUT, true);
                        startActivity(intentDataProtection);

                        mLastClicked = R.id.menu_item_privacy;
                        return true;

                    case R.id.menu_item_contact:
                        mViews.drawerLayout.closeDrawer(mViews.navigationView);

                        Intent contactIntent = new Intent(MainActivity.this, WebViewActivity.class);
                        contactIntent.putExtra(WebViewActivity.EXTRA_FILE, "contact.html");
                        contactIntent.putExtra(WebViewActivity.EXTRA_TITLE, getString(R.string.title_contact));
                        startActivity(contactIntent);

                        mLastClicked = R.id.menu_item_contact;
                        return true;

                    // Toggling GN is allowed only while Graf is on, so at least one source stays
                    // enabled. Example: with Graf already off, a GN tap shows the error and
                    // changes nothing.
                    case R.id.menu_item_news_gn:

                        if (mGrafSelected) {
                            boolean newsGnVisible = sharedPref.getBoolean(Constants.PREF_GN_NEWS, true);

                            // A stored false means GN is currently off, so this tap turns it on
                            // and tints the icon in the accent colour; otherwise it turns GN off
                            // and tints the icon black. The pref is then stored inverted.
                            if (!newsGnVisible) {
                                ivGN.setColorFilter(getResources().getColor(R.color.colorAccent));
                                mGnSelected = true;

                            } else {
                                ivGN.setColorFilter(getResources().getColor(R.color.black));
                                mGnSelected = false;
                            }

                            mLastClicked = R.id.menu_item_news_gn;
                            editor.putBoolean(Constants.PREF_GN_NEWS, !newsGnVisible);
                            editor.apply();

                        } else {
                            showError();
                        }
                        return true;

                    case R.id.menu_item_news_grafschaft:

                        // Mirrors the GN case: Graf can change only while GN is on.
                        if (mGnSelected) {
                            boolean newsGrafVisible = sharedPref.getBoolean(Constants.PREF_GRAF_NEWS, true);

                            if (!newsGrafVisible) {
                                ivGraf.setColorFilter(getResources().getColor(R.color.colorAccent));
                                mGrafSelected = true;

                            } else {
                                ivGraf.setColorFilter(getResources().getColor(R.color.black));
                                mGrafSelected = false;
                            }

                            mLastClicked = R.id.menu_item_news_grafschaft;
                            editor.putBoolean(Constants.PREF_GRAF_NEWS, !newsGrafVisible);
                            editor.apply();
                        } else {
                            showError();
                        }
                        return true;
                }

                // Ids that are not matched above are still reported as handled.
                return true;
            }
        });

        // Set collapsed image
        boolean servicesVisible = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(ServicesLayout.PREF_SERVICES_OPENED, false);
        ViewPropertyAnimator.animate(mViews.ivArrow)
                .rotation(servicesVisible ? 0 : 180)
                .setDuration(0)
                .start();

        mViews.componentsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViews.componentLayout.toggleServices();
            }
        });

        mViews.componentLayout.setServiceLayoutListener(new ServicesLayout.ServiceLayoutListener() {
            @Override
            public void onOpen() {
                // Open and close use the same 0 and 180 degree angles as the initial state,
                // animated over 300 ms.
                ViewPropertyAnimator.animate(mViews.ivArrow)
                        .rotation(0)
                        .setDuration(300)
                        .start();
            }

            @Override
            public void onClose() {
                ViewPropertyAnimator.animate(mViews.ivArrow)
                        .rotation(180)
                        .setDuration(300)
                        .start();
            }
        });

        mViews.couponContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CouponListActivity.class);
                startActivity(intent);
            }
        });
    }

    // Wird geöffnet, wenn zwei newsquellen ausgeschalten werden
    private void showError() {
        // The OK action is empty, so OK only closes the dialog.
        new ErrorDialog.Builder(this)
                .withErrorMessage("Fehler: Eine Nachrichtenquelle muss ausgewählt sein.")
                .onOk(new ErrorDialog.Action() {
                    @Override
                    public void action() {
                    }
                })
                .show();
    }

    private void setupServices() {
        // Kept in a field so a click at a list position runs the action of the component at that
        // same index.
        mComponents = mComponentFactory.getComponents(getApplicationContext());

        mViews.componentsListView.setAdapter(new ServiceAdapter(getApplicationContext(), mComponents));
        mViews.componentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mComponents.get(position).action(MainActivity.this);
            }
        });
    }

    private void retrieveNews() {
        // Clears at once, so the pager shows no old items while the request is in flight.
        mNews.clear();
        mViews.tvNoNews.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // News-Service aufrufen
        mNewsService.news(new ICallback<List<News>>() {
            @Override
            public void onResult(List<News> result) {
                // Appends to the emptied list and then tells the adapter, since the adapter holds
                // this same list object.
                mNews.addAll(result);
                mNewsPagerAdapter.notifyDataSetChanged();

                // Menü selection filter auf gn News und grafschaft News setzen
                mGn = mSharedPref.getBoolean(Constants.PREF_GN_NEWS, true);
                mGraf = mSharedPref.getBoolean(Constants.PREF_GRAF_NEWS, true);

                progressBar.setVisibility(View.GONE);
                // A ticker is built for a fixed page count, so it is replaced when the count
                // changes. The old one is stopped first so that two tickers never drive the pager.
                if (mNewsTicker == null || mNewsTicker.getPageCount() != mNews.size()) {
                    if (mNewsTicker != null) {
                        mNewsTicker.stop();
                    }
                    mNewsTicker = new NewsTicker(mViews.newsViewPager, mNews.size());
                }

                mViews.newsViewPager.setVisibility(View.VISIBLE);

                // With no items the ticker is not started and the empty-state text shows. With
                // items the pager goes back to page 0 before the ticker starts.
                if (mNews.size() == 0) {
                    mViews.tvNoNews.setVisibility(View.VISIBLE);
                } else {
                    mViews.tvNoNews.setVisibility(View.GONE);
                    mViews.newsViewPager.setCurrentItem(0);
                    mNewsTicker.start();
                }
            }

            @Override
            public void onError(String message) {
                // On failure, news already loaded is dropped, the pager is hidden and the
                // empty-state text is shown.
                mNews.clear();
                progressBar.setVisibility(View.GONE);
                if (mNews == null || mNews.size() == 0) {
                    mViews.tvNoNews.setVisibility(View.VISIBLE);
                }
                mViews.newsViewPager.setVisibility(View.GONE);
            }
        });
    }

    private void retrieveCoupons() {
        mCouponManager.retrieveCoupons(1, new CouponManager.OnCouponsRetrievedCallback() {
            @Override
            public void onCouponsRetrieved() {
                // The banner is shown only when the manager reports coupons after the retrieval
                // finishes.
                boolean hasCoupons = mCouponManager.hasCoupons();
                mViews.couponContainer.setVisibility(hasCoupons ? View.VISIBLE : View.GONE);
                // The one-shot pre-draw listener removes itself, asks the services layout to lay
                // out again now that the banner's visibility has changed, and returns false to
                // cancel this frame so the next frame is drawn with the new layout.
                mViews.couponContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mViews.couponContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                        mViews.componentLayout.requestLayout();
                        return false;
                    }
                });
            }

            @Override
            public void onCouponsRetreiveError() {
            }
        });
    }

    private void retrieveLinks() {
        // Hands the application's links to the factory. No callback is given, so no result is
        // handled here.
        mComponentFactory.getLinks(this, ((ServiceApplication) getApplication()).getLinks(), null);
    }

    private void showRateDialog() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor editor = preferences.edit();

        // Counts onCreate calls while the prompt is enabled. Example: counts 0 to 9 are each
        // raised by one, and on the eleventh create the count is 10, which is over 9, so it resets
        // to 0 and the dialog shows.
        int appOpenedCount = preferences.getInt(PREF_RATE_COUNT, 0);
        // Not shown permanently?
        boolean show = preferences.getBoolean(PREF_RATE_SHOW, true);
        if (show) {
            if (appOpenedCount > 9) {
                // The counter is reset before the dialog is shown, so "No" just dismisses it and
                // the prompt returns after another eleven creates.
                editor.putInt(PREF_RATE_COUNT, 0);
                editor.apply();

                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.rate_title)
                        .setMessage(getString(R.string.rate_message, getString(R.string.app_name)))
                        .setNegativeButton(R.string.no, null)
                        .setNeutralButton(R.string.rate_dont_show_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both "don't show again" and "yes" clear the show flag, so the
                                // counter and dialog stop for good. They reuse the final editor
                                // captured above.
                                editor.putBoolean(PREF_RATE_SHOW, false);
                                editor.apply();
                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editor.putBoolean(PREF_RATE_SHOW, false);
                                editor.apply();

                                // The store URL is formed by putting this app's package name into
                                // Constants.URL_PLAYSTORE.
                                String playStoreUrl = String.format(Constants.URL_PLAYSTORE, getPackageName());
                                Logger.d(TAG, "Opening app in play store: " + playStoreUrl);

                                // Open app in play store.
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                        .setData(Uri.parse(playStoreUrl));
                                startActivity(goToMarket);
                            }
                        })
                        .create();
                dialog.show();
            } else {
                editor.putInt(PREF_RATE_COUNT, appOpenedCount + 1);
                editor.apply();
            }
        }
    }

    /**
     * Holds the views looked up from activity_main. drawerToggle and headerView stay null here and
     * are set later in setupUI.
     */
    private class Views {
        Toolbar toolbar;
        DrawerLayout drawerLayout;
        ActionBarDrawerToggle drawerToggle;
        NavigationView navigationView;
        ServicesLayout componentLayout;
        View componentsHeader;
        ListView componentsListView;
        ViewPager newsViewPager;
        View headerView;
        View couponContainer;
        ImageView ivArrow;
        TextView tvNoNews;
        ProgressBar progressBar;

        Views() {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            navigationView = (NavigationView) findViewById(R.id.navigationView);
            componentLayout = (ServicesLayout) findViewById(R.id.servicesLayout);
            componentsHeader = findViewById(R.id.servicesHeader);
            componentsListView = (ListView) findViewById(R.id.servicesListView);
            newsViewPager = (ViewPager) findViewById(R.id.newsViewPager);
            couponContainer = findViewById(R.id.couponContainer);
            ivArrow = (ImageView) findViewById(R.id.ivArrow);
            tvNoNews = (TextView) findViewById(R.id.tvNoNews);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
        }
    }
}
