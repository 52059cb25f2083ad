/*
 * Walks through the courier card partner screens: the paged list of partners near the device,
 * narrowing it by a search term or by a category picked in CourierCardCategoryListActivity, and
 * the partner detail with its coupons. Each screen is built with Robolectric and filled from the
 * backend replacement; rows() forces a tall layout so the RecyclerView binds each row, and
 * waitUntil calls it repeatedly until the adapter count matches. Screens are chained by taking the
 * intent a click started and building the next activity from it, with picker results handed back
 * through receiveResult.
 */
package de.zalnono.serviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zalnono.serviceapp.activities.CouponDetailActivity;
import de.zalnono.serviceapp.activities.CourierCardCategoryListActivity;
import de.zalnono.serviceapp.activities.CourierCardPartnerDetailActivity;
import de.zalnono.serviceapp.activities.CourierCardPartnerListActivity;
import de.zalnono.serviceapp.backend.BaseService;
import de.zalnono.serviceapp.models.CourierCard;
import de.zalnono.serviceapp.tools.CouponManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PartnerTest {

    /**
     * Base URL of this test's backend replacement, used to check the icon URL the app builds on
     * it.
     */
    private String backendUrl;

    @Before
    public void setUp() throws Exception {
        backendUrl = Harness.backend().getBaseUrl();
    }

    /** Lays the list out tall enough for every row and binds them. */
    static RecyclerView rows(Activity activity) {
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 8000);
        return rows;
    }

    /**
     * Requires the row at position to be bound, as findViewHolderForAdapterPosition gives null for
     * an unbound row.
     */
    static String text(RecyclerView rows, int position, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void partnersNearTheDevicePageAndShowTheirRows() throws Exception {
        CourierCardPartnerListActivity list = Robolectric.buildActivity(CourierCardPartnerListActivity.class).setup().get();
        // The first page holds three partners.
        Harness.waitUntil(() -> rows(list).getAdapter().getItemCount() == 3);
        RecyclerView rows = rows(list);
        assertEquals("Kletterwald Reppenstedt", text(rows, 0, R.id.tvPartnerName));
        assertEquals("Waldweg 1", text(rows, 0, R.id.tvAddress));
        assertEquals("21391 Reppenstedt", text(rows, 0, R.id.tvPlace));
        // The distance is checked as under one kilometre with two decimals, accepting a dot or a
        // comma as separator.
        assertTrue(text(rows, 0, R.id.tvPartnerDiscante).matches("0[.,]\\d\\d km"));
        // Row 0 shows the coupon icon; the partner at row 3 must have it gone.
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCouponIcon).getVisibility());

        // A 100-pixel scroll makes the list fetch the next page, which adds a fourth partner.
        rows.scrollBy(0, 100);
        Harness.waitUntil(() -> rows(list).getAdapter().getItemCount() == 4);
        assertEquals("Modehaus Hamburg-Süd", text(rows(list), 3, R.id.tvPartnerName));
        assertEquals(View.GONE, rows(list).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ivCouponIcon).getVisibility());

        // A row that showed another partner's logo drops it for a partner without one.
        RecyclerView.ViewHolder recycled = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(0));
        // Row 0 is bound and given a logo by hand; rebinding the same holder to row 3 must clear
        // it.
        rows.getAdapter().bindViewHolder(recycled, 0);
        ImageView logo = recycled.itemView.findViewById(R.id.ivParnterIcon);
        logo.setImageResource(R.drawable.icon_kcpartner);
        rows.getAdapter().bindViewHolder(recycled, 3);
        assertNull(logo.getDrawable());
    }

    @Test
    public void searchTermAndCategoryNarrowTheList() throws Exception {
        CourierCardPartnerListActivity list = Robolectric.buildActivity(CourierCardPartnerListActivity.class).setup().get();
        // All four partners must be in before filtering starts.
        Harness.waitUntil(() -> rows(list).getAdapter().getItemCount() == 4);
        EditText search = list.findViewById(R.id.edSearch);
        search.setText("café");
        // The search is run by the IME_ACTION_SEARCH editor action; "café" leaves a single
        // partner.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Harness.waitUntil(() -> rows(list).getAdapter().getItemCount() == 1);
        assertEquals("Café am Sande", text(rows(list), 0, R.id.tvPartnerName));
        // An empty term brings back all four.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Harness.waitUntil(() -> rows(list).getAdapter().getItemCount() == 4);

        // The category button starts the picker, which is then built from that very intent.
        list.findViewById(R.id.btnCategory).performClick();
        Intent pick = shadowOf(list).getNextStartedActivity();
        CourierCardCategoryListActivity categories = Robolectric.buildActivity(CourierCardCategoryListActivity.class, pick).setup().get();
        ListView entries = categories.findViewById(R.id.listView);
        Harness.waitUntil(() -> entries.getAdapter().getCount() == 4);
        // Entry 0 carries id -1, the choice sent back further down to drop the filter.
        assertEquals(-1L, (long) ((CourierCard.Category) entries.getAdapter().getItem(0)).getId());
        // Clicking entry 2 sets a result and finishes; that result is handed back to the list by
        // hand.
        entries.performItemClick(null, 2, 0);
        assertTrue(categories.isFinishing());
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        // With a category chosen, row 0 becomes a header (view type 3) naming it, followed by two
        // matching partners.
        Harness.waitUntil(() -> rows(list).getAdapter().getItemCount() == 3 && rows(list).getAdapter().getItemViewType(0) == 3);
        assertEquals("Mode & Schuhe", text(rows(list), 0, R.id.tvCategoryName));
        assertEquals("Schuhhaus Becker", text(rows(list), 1, R.id.tvPartnerName));

        // Sending back entry 0 under the category key removes the filter: row 0 is a partner row
        // (type 0) again.
        Intent all = new Intent().putExtra("courier.partner.extra.category", (CourierCard.Category) entries.getAdapter().getItem(0));
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, all);
        Harness.waitUntil(() -> rows(list).getAdapter().getItemCount() >= 3
                && rows(list).getAdapter().getItemViewType(0) == 0);
        // partnerCategoryIconUrl builds on the backend base URL; for true and "Mode & Schuhe" it
        // must give exactly this path.
        assertEquals(backendUrl + "/images/werbebilder/default/partner-kategorie/61/kategorie-mode-schuhe.png",
                BaseService.partnerCategoryIconUrl(true, "Mode & Schuhe"));
    }

    @Test
    public void partnerDetailShowsTheFilledRowsAndTheCouponsAndActs() throws Exception {
        CourierCardPartnerListActivity list = Robolectric.buildActivity(CourierCardPartnerListActivity.class).setup().get();
        Harness.waitUntil(() -> rows(list).getAdapter().getItemCount() == 3);
        // Row 2 is opened; the partner travels as the parcelable extra "extra.partner".
        rows(list).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("Café am Sande", ((CourierCard) open.getParcelableExtra("extra.partner")).getName());

        CourierCardPartnerDetailActivity detail = Robolectric.buildActivity(CourierCardPartnerDetailActivity.class, open).setup().get();
        // The detail list holds the partner header plus its coupons, three rows here.
        Harness.waitUntil(() -> rows(detail).getAdapter().getItemCount() == 3);
        RecyclerView rows = rows(detail);
        View header = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("3 % Bonus auf jeden Einkauf", text(rows, 0, R.id.tvOffers));
        // Each optional header section must be visible, as this partner fills all of them.
        for (int id : new int[]{R.id.offerWrapper, R.id.phoneWrapper, R.id.webWrapper, R.id.branchWrapper, R.id.excludeWrapper, R.id.minOfferWrapper, R.id.tvCouponsLabel}) {
            assertEquals(View.VISIBLE, header.findViewById(id).getVisibility());
        }
        assertEquals("Kaffee und Kuchen", text(rows, 1, R.id.tvCouponTitle));

        // The three header icons must start a dial intent with the phone number, a view intent for
        // the website and a geo intent built from the coordinates.
        header.findViewById(R.id.ivPartnerCall).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("04131 123456", call.getData().getSchemeSpecificPart());
        header.findViewById(R.id.ivPartnerWebSite).performClick();
        assertEquals("http://www.cafe-am-sande.example.org", shadowOf(detail).getNextStartedActivity().getDataString());
        header.findViewById(R.id.ivPartnerNavigation).performClick();
        assertEquals("geo:53.2480,10.4070?q=53.2480,10.4070", shadowOf(detail).getNextStartedActivity().getDataString());

        // Tapping coupon row 1 starts CouponDetailActivity, which is built here from that intent.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        CouponDetailActivity coupon = Robolectric.buildActivity(CouponDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("Kaffee und Kuchen", ((TextView) coupon.findViewById(R.id.tvCouponTitle)).getText().toString());

        // A failed coupon request ends the loading and leaves the partner alone.
        System.setProperty("serviceapp.backend.url", "http://127.0.0.1:9");
        // The CouponManager singleton is dropped again so it is created anew while the backend URL
        // points at the unreachable address.
        ReflectionHelpers.setStaticField(CouponManager.class, "instance", null);
        CourierCardPartnerDetailActivity offline = Robolectric.buildActivity(CourierCardPartnerDetailActivity.class, open).setup().get();
        Harness.waitUntil(() -> offline.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // After the failed request only the header row remains.
        assertEquals(1, rows(offline).getAdapter().getItemCount());
    }
}
