/*
 * Robolectric tests for the event list, its category and search filters, the link list screens and
 * the home screen's link tiles, run against the backend prepared by Harness.backend(). They reuse
 * PartnerTest's rows and text helpers to get a screen's RecyclerView and the text of a view at an
 * adapter position. The event list builds each row set with a header at position 0 and an ad row
 * of view type 2 among the events. Filters are passed from the category screen back to the list by
 * delivering its result intent by hand.
 */
package de.zalnono.serviceapp;

import static de.zalnono.serviceapp.PartnerTest.rows;
import static de.zalnono.serviceapp.PartnerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zalnono.serviceapp.activities.CouponDetailActivity;
import de.zalnono.serviceapp.activities.EventCategoryListActivity;
import de.zalnono.serviceapp.activities.EventDetailActivity;
import de.zalnono.serviceapp.activities.EventListActivity;
import de.zalnono.serviceapp.activities.LinksActivity;
import de.zalnono.serviceapp.activities.MainActivity;
import de.zalnono.serviceapp.factories.ProductFactory;
import de.zalnono.serviceapp.interfaces.IComponentDescription;
import de.zalnono.serviceapp.preferences.LZPlusLinksPrefences;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsAndLinksTest {

    @Before
    public void setUp() throws Exception {
        Harness.backend();
    }

    @Test
    public void eventsNearTheDeviceWithHeaderAdAndDetail() throws Exception {
        EventListActivity list = Robolectric.buildActivity(EventListActivity.class).setup().get();
        // Seven rows: the category header, the events and the ad at position 4.
        Harness.waitUntil(() -> rows(list).getAdapter().getItemCount() == 7);
        RecyclerView rows = rows(list);
        assertEquals("Alle Kategorien", text(rows, 0, R.id.tvCategoryName));
        assertEquals("Theater: Der Besuch der alten Dame", text(rows, 1, R.id.tvEventTitle));
        assertEquals("Bühne & Kunst", text(rows, 1, R.id.tvEventCategory));
        assertEquals("Lüneburg", text(rows, 1, R.id.tvEventLocation));
        assertEquals("19:30 Uhr", text(rows, 1, R.id.tvEventStartTime));
        assertTrue(text(rows, 1, R.id.tvEventDistance).matches("\\d+[.,]\\d\\d km"));
        assertEquals(2, rows.getAdapter().getItemViewType(4));
        assertEquals("Hafenkonzert Hamburg", text(rows, 6, R.id.tvEventTitle));

        // The ad row opens the coupon detail for c2 instead of an event.
        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent ad = shadowOf(list).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("c2", ad.getStringExtra(CouponDetailActivity.EXTRA_COUPON_ID));

        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Building from the started intent carries the event's extras into the detail screen.
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Inszenierung des Stadttheaters.", ((TextView) detail.findViewById(R.id.tvEventDescription)).getText().toString());
        assertEquals("19:30 Uhr", ((TextView) detail.findViewById(R.id.tvEventStartTime)).getText().toString());
    }

    @Test
    public void categoryAndSearchTermFilterTheEvents() throws Exception {
        EventListActivity list = Robolectric.buildActivity(EventListActivity.class).setup().get();
        Harness.waitUntil(() -> rows(list).getAdapter().getItemCount() == 7);
        list.findViewById(R.id.btnCategory).performClick();
        Intent pick = shadowOf(list).getNextStartedActivity();
        EventCategoryListActivity categories = Robolectric.buildActivity(EventCategoryListActivity.class, pick).setup().get();
        ListView entries = categories.findViewById(R.id.listView);
        // The adapter is set only after the categories load, so the count check waits for a
        // non-null adapter with 4 entries.
        Harness.waitUntil(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 4);
        entries.performItemClick(null, 2, 0);
        // Hands the category screen's result intent to the list as a RESULT_OK result for the pick
        // request.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        // Choosing the entry at position 2 sets the header to Musik and leaves 5 rows.
        Harness.waitUntil(() -> "Musik".equals(text(rows(list), 0, R.id.tvCategoryName)) && rows(list).getAdapter().getItemCount() == 5);
        assertEquals("Jazz im Innenhof", text(rows(list), 1, R.id.tvEventTitle));

        EditText search = list.findViewById(R.id.edSearch);
        search.setText("orgel");
        // The lower-case "orgel" still finds "Orgelkonzert", so the search term matches regardless
        // of case.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Header, the one match, then the ad at the end of the short list.
        Harness.waitUntil(() -> rows(list).getAdapter().getItemCount() == 3);
        assertEquals("Orgelkonzert St. Johannis", text(rows(list), 1, R.id.tvEventTitle));
        // In a list this short, the ad takes the last position, here 2.
        assertEquals(2, rows(list).getAdapter().getItemViewType(2));
    }

    @Test
    public void linkListsShowTheirLinksAndOpenThemInTheBrowser() {
        // The screen picks its link list from the enum name in "extra.type".
        Intent cinema = new Intent(RuntimeEnvironment.getApplication(), LinksActivity.class).putExtra("extra.type", LinksActivity.LinksType.CINEMA.name());
        LinksActivity links = Robolectric.buildActivity(LinksActivity.class, cinema).setup().get();
        RecyclerView rows = rows(links);
        assertEquals("Filmpalast", text(rows, 0, R.id.tvName));
        assertEquals("filmpalast.example.org", text(rows, 0, R.id.tvLink));
        assertEquals("Lüneburg", text(rows, 0, R.id.tvPlace));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("http://www.filmpalast.example.org", shadowOf(links).getNextStartedActivity().getDataString());

        Intent transport = new Intent(RuntimeEnvironment.getApplication(), LinksActivity.class).putExtra("extra.type", LinksActivity.LinksType.TRANSPORT.name());
        RecyclerView bus = rows(Robolectric.buildActivity(LinksActivity.class, transport).setup().get());
        assertEquals("Fahrplanauskunft", text(bus, 0, R.id.tvName));
        // Transport links have no place, so their tvPlace view is hidden.
        assertEquals(View.GONE, bus.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvPlace).getVisibility());
    }

    @Test
    public void linkTilesOpenTheLinksTheHomeScreenStored() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the home screen has stored its links, since the tiles from ProductFactory
        // read them.
        Harness.waitUntil(() -> new LZPlusLinksPrefences(main).getLinks() != null);
        List<IComponentDescription> tiles = new ProductFactory().getComponents(main);
        // Tiles 2 and 5 are link tiles whose action opens the stored URL in the browser.
        tiles.get(2).action(main);
        assertEquals("http://play.example.org", shadowOf(main).getNextStartedActivity().getDataString());
        tiles.get(5).action(main);
        assertEquals("https://erleben.example.org", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
