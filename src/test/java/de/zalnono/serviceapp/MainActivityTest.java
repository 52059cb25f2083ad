/*
 * Drives MainActivity under Robolectric against the backend replacement that Harness.backend
 * starts before each test, covering the news pager, the news-source toggles in the navigation
 * drawer, the collapsible services list and the rate prompt. Results of network requests arrive on
 * the paused main looper, so tests wait with Harness.waitUntil, which idles the looper until an
 * adapter or view reaches the expected state, while timed behaviour such as the pager advance or
 * the services toggle is moved on with idleFor. Started activities are read back from the shadow
 * activity instead of being run, and stored choices are checked by reading the preferences
 * directly.
 */
package de.zalnono.serviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import de.zalnono.serviceapp.activities.CourierCardActivity;
import de.zalnono.serviceapp.activities.MainActivity;
import de.zalnono.serviceapp.activities.NewsListActivity;
import de.zalnono.serviceapp.views.ServicesLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before each test so each one gets the backend replacement and fresh app singletons; a
     * test that points the backend property at an unreachable address leaves it for the next setUp
     * to point back at the replacement.
     */
    @Before
    public void setUp() throws Exception {
        Harness.backend();
    }

    /**
     * Builds the activity through its full start and waits until the pager adapter holds the four
     * news items the tests expect from the backend, so later assertions don't race the news
     * request.
     */
    private MainActivity launchWithNews() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = activity.findViewById(R.id.newsViewPager);
        Harness.waitUntil(() -> pager.getAdapter().getCount() == 4);
        return activity;
    }

    @Test
    public void newsPagerShowsTheNewsTicksAndOpensTheListAtTheTappedItem() throws Exception {
        MainActivity activity = launchWithNews();
        ViewPager pager = activity.findViewById(R.id.newsViewPager);
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoNews).getVisibility());
        // The first fragment held by the manager is taken as the page for item 0, whose title
        // comes from the first news entry.
        Fragment page = activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Neue Radwege an der Ilmenau", ((TextView) page.getView().findViewById(R.id.tvNewsTitle)).getText().toString());
        // The date is only checked by shape: two-digit day, a dot, a month written in letters (any
        // Unicode letters pass \p{L}), a four-digit year and an hh:mm time.
        assertTrue(((TextView) page.getView().findViewById(R.id.tvNewsPubDate)).getText().toString().matches("\\d\\d\\.\\p{L}+ \\d{4} \\d\\d:\\d\\d"));

        // Moving the looper clock six seconds forward must advance the pager by exactly one item,
        // from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, pager.getCurrentItem());

        // Tapping page 0 must start NewsListActivity with position 0 and all four news items as
        // extras.
        page.getView().performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra(NewsListActivity.EXTRA_POSITION, -1));
        assertEquals(4, next.getParcelableArrayListExtra(NewsListActivity.EXTRA_NEWS).size());
    }

    @Test
    public void failedNewsRequestShowsNoNews() throws Exception {
        // Pointing the backend URL at port 9 on the loopback address makes the news request fail
        // for this activity.
        System.setProperty("serviceapp.backend.url", "http://127.0.0.1:9");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Failure shows as tvNoNews turning visible while the pager is hidden.
        Harness.waitUntil(() -> activity.findViewById(R.id.tvNoNews).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.newsViewPager).getVisibility());
    }

    @Test
    public void newsSourceTogglesStoreTheChoiceKeepOneSourceAndRefetchOnClose() throws Exception {
        MainActivity activity = launchWithNews();
        NavigationView nav = activity.findViewById(R.id.navigationView);
        // The news sources are kept in their own preference file; each getBoolean default is the
        // opposite of the expected value, so a missing key fails the check.
        SharedPreferences prefs = activity.getSharedPreferences("pref.news", Context.MODE_PRIVATE);
        // The item's action view is the icon; a non-null color filter on it is what the test takes
        // as the switched-off look.
        ImageView gnIcon = (ImageView) nav.getMenu().findItem(R.id.menu_item_news_gn).getActionView();

        // Both sources start on, so switching gn off stores false and leaves Grafschaft as the
        // only source.
        nav.getMenu().performIdentifierAction(R.id.menu_item_news_gn, 0);
        assertFalse(prefs.getBoolean("pref.gnNews", true));
        assertNotNull(gnIcon.getColorFilter());

        // Grafschaft is now the last source: switching it off is refused.
        nav.getMenu().performIdentifierAction(R.id.menu_item_news_grafschaft, 0);
        assertTrue(prefs.getBoolean("pref.grafNews", false));
        // The refusal appears as a dialog, while pref.grafNews stays true.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With gn back on, Grafschaft may be turned off, storing false and greying its own icon.
        nav.getMenu().performIdentifierAction(R.id.menu_item_news_gn, 0);
        assertTrue(prefs.getBoolean("pref.gnNews", false));
        nav.getMenu().performIdentifierAction(R.id.menu_item_news_grafschaft, 0);
        assertFalse(prefs.getBoolean("pref.grafNews", true));
        assertNotNull(((ImageView) nav.getMenu().findItem(R.id.menu_item_news_grafschaft).getActionView()).getColorFilter());

        // Opening and then closing the drawer without animation triggers the refetch; the idle in
        // between lets the open state settle before the close.
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        drawer.closeDrawer(GravityCompat.START, false);
        // retrieveNews empties the list at once and fills it again from the backend.
        ViewPager pager = activity.findViewById(R.id.newsViewPager);
        assertEquals(0, pager.getAdapter().getCount());
        Harness.waitUntil(() -> pager.getAdapter().getCount() == 4);
    }

    @Test
    public void servicesListShowsTheTilesOpensClosesAndRunsATile() throws Exception {
        MainActivity activity = launchWithNews();
        ListView services = activity.findViewById(R.id.servicesListView);
        // Six tiles; row 0 is built through the adapter's getView, so the check does not depend on
        // the ListView having laid out children.
        assertEquals(6, services.getAdapter().getCount());
        View first = services.getAdapter().getView(0, null, services);
        assertEquals("Kurier-Karte", ((TextView) first.findViewById(R.id.tvServiceName)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.ivServiceIcon)).getDrawable());

        View arrow = activity.findViewById(R.id.ivArrow);
        // 180 degrees marks the closed section; a header tap and a second of looper time must
        // store pref.services.open as true and turn the arrow to 0.
        assertEquals(180f, arrow.getRotation(), 0.1f);
        activity.findViewById(R.id.servicesHeader).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref.services.open", false));
        assertEquals(0f, arrow.getRotation(), 0.1f);

        NavigationView nav = activity.findViewById(R.id.navigationView);
        // After the drawer's services item is triggered, one more header tap must leave the
        // section closed again, storing false with the arrow back at 180.
        nav.getMenu().performIdentifierAction(R.id.menu_item_services, 0);
        activity.findViewById(R.id.servicesHeader).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref.services.open", true));
        assertEquals(180f, arrow.getRotation(), 0.1f);
        // A new size gives the content its new height in the same pass.
        ServicesLayout layout = activity.findViewById(R.id.servicesLayout);
        // One exact measure and layout at 1080 by 1500: the closed content must get what header
        // and pager leave, e.g. a 200-pixel header and a 600-pixel pager leave 700.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 1500);
        int closed = 1500 - activity.findViewById(R.id.servicesHeader).getHeight() - activity.findViewById(R.id.newsViewPager).getHeight();
        assertEquals(closed, activity.findViewById(R.id.servicesContent).getHeight());

        // Clicking tile 0 must start CourierCardActivity.
        services.performItemClick(first, 0, 0);
        assertEquals(CourierCardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratePromptOnTheEleventhStartOpensTheStoreOrStartsANewRound() throws Exception {
        // The start counter is preset to 9, so one start raises it to 10.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        prefs.edit().putInt("pref.rate.count", 9).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(10, prefs.getInt("pref.rate.count", 0));

        // The next start, with the counter at 10, shows the prompt and resets the counter to 0.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, prefs.getInt("pref.rate.count", -1));
        // Declining starts a new round: the following start counts 1.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, prefs.getInt("pref.rate.count", -1));

        // Counter set to 10 again to bring the prompt back; accepting must store pref.rate.show as
        // false and open the app's store page.
        prefs.edit().putInt("pref.rate.count", 10).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("pref.rate.show", true));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=de.zalnono.serviceapp", store.getDataString());
    }
}
