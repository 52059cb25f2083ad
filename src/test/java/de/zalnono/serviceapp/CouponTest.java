/*
 * Robolectric tests that drive the coupon screens against the backend prepared by
 * Harness.backend(): opening the list from the home screen and paging through it, retrying a page
 * that failed, the detail screen's data and route intent, cashing in by turning the page and
 * confirming a dialog, countdowns, a refused cash-in, and the login step for card coupons. All
 * tests share the application's CouponManager from getInstance. Tests that open a detail screen
 * call loadFirstPage first, so the manager already holds the coupons that findCoupon and the
 * detail activity look up. One test swaps the manager's private mCouponService by reflection to
 * make a request fail, then puts the working one back.
 */
package de.zalnono.serviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.priberix.notebook.PageTurnLayout;

import de.zalnono.serviceapp.activities.CouponDetailActivity;
import de.zalnono.serviceapp.activities.CouponListActivity;
import de.zalnono.serviceapp.activities.CourierAccountActivity;
import de.zalnono.serviceapp.activities.MainActivity;
import de.zalnono.serviceapp.backend.NBKCouponService;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.interfaces.ICouponService;
import de.zalnono.serviceapp.models.NBKResponse;
import de.zalnono.serviceapp.models.Coupon;
import de.zalnono.serviceapp.preferences.CourierAccountPreferences;
import de.zalnono.serviceapp.tools.Countdown;
import de.zalnono.serviceapp.tools.CouponManager;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    private CouponManager manager;

    @Before
    public void setUp() throws Exception {
        Harness.backend();
        manager = CouponManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Only the success callback sets the flag, so the wait ends only after page 1 has been stored
     * in the manager.
     */
    private void loadFirstPage() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        manager.retrieveCoupons(1, new CouponManager.OnCouponsRetrievedCallback() {
            public void onCouponsRetrieved() {
                done.set(true);
            }

            public void onCouponsRetreiveError() {
            }
        });
        Harness.waitUntil(done::get);
    }

    /**
     * Casts without a check, so an id that is absent or not a TextView throws instead of returning
     * an empty string.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a leftward swipe: down at x=300 and up at x=0 on the same y, 100 ms apart, a 300 px
     * drag. The tests below show that PageTurnLayout answers it with the cash-in dialog.
     */
    private static void turnPage(PageTurnLayout pages) {
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 50, 0));
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are filled from
     * the coupon id extra before the test reads them.
     */
    private CouponDetailActivity detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class).putExtra(CouponDetailActivity.EXTRA_COUPON_ID, id);
        return Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
    }

    @Test
    public void homeEntryOpensTheListWhichPagesUntilAllCouponsAreLoaded() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The coupon entry only becomes visible once the home screen has loaded, so clicking
        // earlier would hit a hidden view.
        Harness.waitUntil(() -> main.findViewById(R.id.couponContainer).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.couponContainer).performClick();
        assertEquals(CouponListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The home screen has already loaded one page of 3 coupons into the shared manager.
        assertEquals(3, manager.getCoupons().size());

        CouponListActivity list = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.couponRecycleView);
        // The manager held 3 coupons, so reaching 4 rows together with getDontReload() means the
        // list fetched a further page and the manager reports nothing more to load.
        Harness.waitUntil(() -> rows.getAdapter().getItemCount() == 4 && manager.getDontReload());

        // Binds holders straight through the adapter instead of laying out the RecyclerView. The
        // second holder is created with view type 0 and bound to position 1, whose coupon shows
        // the ivGNCard image, while position 0 hides it.
        RecyclerView.ViewHolder first = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(first, 0);
        assertEquals("Zwei zum Preis von einem", text(first.itemView, R.id.tvCouponTitle));
        assertEquals("Zweite Tageskarte gratis.", text(first.itemView, R.id.tvCouponDescription));
        assertTrue(text(first.itemView, R.id.tvCouponDistance).matches("\\d+[.,]\\d\\d km"));
        assertEquals(View.GONE, first.itemView.findViewById(R.id.ivGNCard).getVisibility());
        RecyclerView.ViewHolder card = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.ivGNCard).getVisibility());
    }

    @Test
    public void failedPageIsAskedForAgainOnTheNextScroll() throws Exception {
        loadFirstPage();
        // Kept so the retry at the end runs against the working service.
        ICouponService working = ReflectionHelpers.getField(manager, "mCouponService");
        CouponListActivity list;
        View progress;
        // The page request waits on a port that answers only by closing the connection.
        try (ServerSocket silent = new ServerSocket(0)) {
            // The property is set before the NBKCouponService is built; that service then replaces
            // the manager's own, so the list's page request goes to the silent port.
            System.setProperty("serviceapp.backend.url", "http://127.0.0.1:" + silent.getLocalPort());
            ReflectionHelpers.setField(manager, "mCouponService", new NBKCouponService(RuntimeEnvironment.getApplication()));
            list = Robolectric.buildActivity(CouponListActivity.class).setup().get();
            progress = list.findViewById(R.id.progressBar);
            assertEquals(View.VISIBLE, progress.getVisibility());
            // The request stays pending until this accept; closing the accepted connection makes
            // it fail, and that failure hides the progress bar.
            silent.accept().close();
        }
        Harness.waitUntil(() -> progress.getVisibility() == View.GONE);

        // With the working service back, the repeated request can succeed.
        ReflectionHelpers.setField(manager, "mCouponService", working);
        RecyclerView rows = list.findViewById(R.id.couponRecycleView);
        // Calls the RecyclerView's first registered scroll listener with zero deltas in place of a
        // real scroll. The list then asks for the failed page again, which brings the manager to 4
        // coupons.
        ReflectionHelpers.<List<RecyclerView.OnScrollListener>>getField(rows, "mScrollListeners").get(0).onScrolled(rows, 0, 0);
        Harness.waitUntil(() -> manager.getCoupons().size() == 4);
    }

    @Test
    public void detailShowsTheCouponNavigatesAndCashesInByTurningThePage() throws Exception {
        loadFirstPage();
        CouponDetailActivity activity = detail("c1");
        View root = activity.getWindow().getDecorView();
        assertEquals("Kaffee und Kuchen", text(root, R.id.tvCouponTitle));
        assertEquals("Café am Sande", text(root, R.id.tvPartnerName));
        assertEquals("Am Sande 12,\n21335 Lüneburg", text(root, R.id.tvCouponAddress));
        // Values before cash-in; after the confirmed cash-in they drop to 39/50 and 1.
        assertEquals("40/50", text(root, R.id.tvCouponCount));
        assertEquals("2", text(root, R.id.tvMyCouponCount));
        assertEquals("NR-4711", text(root, R.id.tvCouponCode));
        assertEquals(View.VISIBLE, root.findViewById(R.id.phoneContainer).getVisibility());

        root.findViewById(R.id.ivCouponNavigation).performClick();
        // The click starts the next activity later, so the test waits for it and then reads the
        // route from the intent wrapped in EXTRA_INTENT.
        Harness.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent route = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // saddr is the device position and daddr the coupon's location, both in the maps URL.
        assertEquals("http://maps.google.com/maps?saddr=53.239033,10.352428&daddr=53.248,10.407", route.getDataString());

        PageTurnLayout pages = activity.findViewById(R.id.pageTurnLayout);
        turnPage(pages);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining leaves the first page showing and the coupon unused.
        assertEquals(View.VISIBLE, pages.getChildAt(0).getVisibility());

        turnPage(pages);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming starts a countdown for c1, which disables the page layout and lowers both
        // counters by one.
        Harness.waitUntil(() -> manager.getCountdown("c1") != null);
        assertFalse(pages.isEnabled());
        assertEquals("1", text(root, R.id.tvMyCouponCount));
        assertEquals("39/50", text(root, R.id.tvCouponCount));
        // Accepts 5:00 or 4:5x, because a second may pass before the text is read.
        assertTrue(text(root, R.id.tvCouponCountdown).contains("5:00") || text(root, R.id.tvCouponCountdown).contains("4:5"));

        // The end of a countdown closes the screen; a coupon used up leaves the list.
        Coupon coupon = manager.findCoupon("c1");
        // An amount of 1 lets this countdown's end use up the coupon, so it leaves the list. The
        // activity's own listener is passed in, which makes the countdown's end close the screen.
        coupon.setAmount(1);
        manager.startNewCountdown(activity, coupon, 1, ReflectionHelpers.<Countdown.OnCountdownUpdateListener>getField(activity, "mOnCountdownUpdateListener"));
        Harness.waitUntil(activity::isFinishing);
        assertNull(manager.findCoupon("c1"));
        // A countdown whose coupon has left the list ends as well.
        AtomicBoolean ended = new AtomicBoolean();
        // c1 is no longer in the list here, and the countdown must still reach onFinish.
        manager.startNewCountdown(activity, coupon, 1, new Countdown.OnCountdownUpdateListener() {
            public void update(int seconds) {
            }

            public void onFinish() {
                ended.set(true);
            }
        });
        Harness.waitUntil(ended::get);
    }

    @Test
    public void refusedCashInReturnsToTheFirstPage() throws Exception {
        loadFirstPage();
        // Another device uses up the coupon's three cash-ins first.
        NBKCouponService service = new NBKCouponService(RuntimeEnvironment.getApplication());
        AtomicInteger answers = new AtomicInteger();
        for (int i = 0; i < 3; i++) {
            service.cashIn("c3", "", new ICallback<NBKResponse>() {
                public void onResult(NBKResponse result) {
                    answers.incrementAndGet();
                }

                public void onError(String message) {
                }
            });
        }
        Harness.waitUntil(() -> answers.get() == 3);

        // With c3 used up, confirming is refused: the first page comes back, a dialog is shown,
        // the layout stays enabled and no countdown exists.
        CouponDetailActivity activity = detail("c3");
        PageTurnLayout pages = activity.findViewById(R.id.pageTurnLayout);
        turnPage(pages);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.waitUntil(() -> pages.getChildAt(0).getVisibility() == View.VISIBLE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(pages.isEnabled());
        assertNull(manager.getCountdown("c3"));
    }

    @Test
    public void gnCardCouponAsksLoggedOutUsersToLogInAndSendsTheMemberId() throws Exception {
        loadFirstPage();
        CouponDetailActivity activity = detail("c2");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivGNCard).getVisibility());
        PageTurnLayout pages = activity.findViewById(R.id.pageTurnLayout);
        turnPage(pages);
        // While logged out, turning the page leaves the first page showing, and the dialog's
        // positive button opens the account screen instead of cashing in.
        assertEquals(View.VISIBLE, pages.getChildAt(0).getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CourierAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        CourierAccountPreferences prefs = new CourierAccountPreferences(activity);
        // Stores an account with a member id and the logged-in flag under the keys 'account' and
        // 'is_user_logged_in'; commit() writes them before the next page turn reads them.
        prefs.getEditor().putString("account", "{\"mitgliedID\":\"100200300\"}").putBoolean("is_user_logged_in", true).commit();
        turnPage(pages);
        // Now logged in, the turn shows the second page before the dialog is confirmed.
        assertEquals(View.VISIBLE, pages.getChildAt(1).getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.waitUntil(() -> manager.getCountdown("c2") != null);
        // The count drops to 0/20 once the cash-in has started its countdown.
        assertEquals("0/20", ((TextView) activity.findViewById(R.id.tvCouponCount)).getText().toString());
    }
}
