package de.zalnono.serviceapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import de.zalnono.serviceapp.tools.CouponManager;
import de.zalnono.serviceapp.tools.GoogleAnalyticsHelper;
import de.zalnono.serviceapp.tools.LocationHelper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;

/**
 * What the tests share: the backend replacement, the host's part of a start, and waiting for
 * Retrofit's callbacks on the paused main looper.
 */
final class Harness {

    private Harness() {
    }

    /**
     * Starts (or resets) the backend replacement, points the app at it and installs the providers
     * the manifest declares. The app's singletons keep the previous test's application, so they are
     * dropped.
     */
    static BackendServer backend() throws Exception {
        BackendServer server = BackendServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        for (Class<?> singleton : new Class<?>[]{GoogleAnalyticsHelper.class, CouponManager.class, LocationHelper.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not reached in time", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
