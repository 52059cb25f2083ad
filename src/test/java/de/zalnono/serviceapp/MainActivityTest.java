package de.zalnono.serviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;

import de.zalnono.serviceapp.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void installProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void launchesFromTheManifestWithItsViews() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.drawerLayout));
        assertNotNull(activity.findViewById(R.id.newsViewPager));
        ListView services = activity.findViewById(R.id.servicesListView);
        assertEquals(6, services.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.couponContainer).getVisibility());
    }
}
