/*
 * Checks NewsListActivity, which receives a list of news and a position as intent extras and may
 * reload from the backend replacement. The first test shows the handed list replaced by four
 * backend items with an ad row at index 3, a pull-to-refresh round that ends with the same layout,
 * and the ad row opening a web page. The second shows the handed items kept when pref.gnCard is
 * passed as false, with description texts shown as given and an ad row after them.
 */
package de.zalnono.serviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.zalnono.serviceapp.activities.NewsListActivity;
import de.zalnono.serviceapp.models.News;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest {

    @Before
    public void setUp() throws Exception {
        Harness.backend();
    }

    @Test
    public void listsTheNewsWithTheAdAtRowThreeRefreshesAndOpensTheAd() throws Exception {
        ArrayList<News> handed = new ArrayList<>();
        // One item is handed in, yet row 0 later shows the backend's first title, so the handed
        // list gets replaced.
        handed.add(new News("Redaktion", "gn", "Alt", "Text", "December 01, 2026 10:00:00", null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class)
                .putParcelableArrayListExtra(NewsListActivity.EXTRA_NEWS, handed)
                .putExtra(NewsListActivity.EXTRA_POSITION, 3);
        NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.newsListView);
        // Five rows: four news items plus one ad row.
        Harness.waitUntil(() -> list.getAdapter().getCount() == 5);

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Neue Radwege an der Ilmenau", ((TextView) first.findViewById(R.id.tvNewsTitle)).getText().toString());
        // View type 1 marks the ad row at index 3; index 4 is a news row again (type 0).
        assertEquals(1, list.getAdapter().getItemViewType(3));
        assertEquals(0, list.getAdapter().getItemViewType(4));
        assertEquals(0, intent.getIntExtra(NewsListActivity.EXTRA_POSITION, -1));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // The listener is read from the layout's private field and called directly in place of a
        // swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The progress bar shows while the reload runs and hides when it ends; afterwards the ad
        // is still at index 3 and the refresh indicator is off.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        Harness.waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(1, list.getAdapter().getItemViewType(3));
        assertFalse(swipe.isRefreshing());

        // Clicking the ad row must start an ACTION_VIEW intent whose address begins with the ad's
        // host.
        list.getAdapter().getView(3, null, list).performClick();
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertTrue(ad.getDataString().startsWith("https://werbung.example.org"));
    }

    /**
     * Builds the row at position afresh through the adapter and returns the text of the TextView
     * with the given id.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void handedNewsStayWhenNoReloadIsAskedAndShowAnyText() throws Exception {
        ArrayList<News> handed = new ArrayList<>();
        // One description mentions http and one is null: the first must show verbatim, the second
        // as an empty string.
        handed.add(new News("Redaktion", "gn", "Alt", "Programm auf der http-Seite des Vereins", "December 01, 2026 10:00:00", null));
        handed.add(new News("Redaktion", "gn", "Ohne Text", null, "December 01, 2026 09:00:00", null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class)
                .putParcelableArrayListExtra(NewsListActivity.EXTRA_NEWS, handed)
                .putExtra("pref.gnCard", false);
        NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.newsListView);
        // Three rows: the two handed items and the ad, which lands at index 2 after the last item.
        Harness.waitUntil(() -> list.getAdapter().getCount() == 3 && list.getAdapter().getItemViewType(2) == 1);
        assertEquals("Alt", row(list, 0, R.id.tvNewsTitle));
        assertEquals("Programm auf der http-Seite des Vereins", row(list, 0, R.id.tvNewsDescription));
        assertEquals("", row(list, 1, R.id.tvNewsDescription));
    }
}
