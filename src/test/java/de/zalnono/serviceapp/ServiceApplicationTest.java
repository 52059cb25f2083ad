/*
 * Robolectric tests of what the application does when onCreate() runs again on the instance
 * Robolectric already set up. They check the install UUID, the start hit counted among the
 * tracker's kept hits, the services-open preference and a stored courier login. Each test reads a
 * value before the extra onCreate() call and compares it with the value afterwards. setUp calls
 * Harness.backend() before taking the application.
 */
package de.zalnono.serviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import de.zalnono.serviceapp.preferences.CourierAccountPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceApplicationTest {

    private ServiceApplication app;

    @Before
    public void setUp() throws Exception {
        Harness.backend();
        app = (ServiceApplication) RuntimeEnvironment.getApplication();
    }

    private long startHits() {
        // Counts only hits whose text begins with the App/Start event. Hits from earlier starts
        // may already be present, so the tests compare this count before and after onCreate()
        // rather than against a fixed number.
        return app.getTracker().getHits().stream().filter(h -> h.startsWith("event:App/Start")).count();
    }

    @Test
    public void startKeepsTheUuidSendsTheStartHitAndClosesTheServices() {
        String uuid = app.getUUID();
        assertNotNull(uuid);
        long hits = startHits();
        // commit() writes synchronously, so the flag is set to true before onCreate() runs and can
        // be seen being reset.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref.services.open", true).commit();

        app.onCreate();

        assertEquals(uuid, app.getUUID());
        assertEquals(hits + 1, startHits());
        // The default here is true, so this passes only if onCreate() wrote false, not if it
        // merely removed the key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref.services.open", true));
    }

    @Test
    public void noStartHitWhileOptedOut() {
        app.googleAnalyticsOptOut(true);
        long hits = startHits();
        app.onCreate();
        assertTrue(app.isOptOut());
        assertEquals(hits, startHits());
    }

    @Test
    public void storedLoginEndsAtStartUnlessKeptLoggedIn() {
        CourierAccountPreferences prefs = new CourierAccountPreferences(app);
        // Puts an account and the logged-in flag into the preferences directly, so no login
        // request is involved.
        SharedPreferences.Editor login = prefs.getEditor().putString("account", "{\"mitgliedID\":\"1\"}").putBoolean("is_user_logged_in", true);
        login.commit();
        prefs.setKeepUserLoggedIn(true);
        app.onCreate();
        assertTrue(prefs.isUserLoggedIn());

        // The first onCreate() kept the stored login, so only the keep-logged-in flag differs on
        // this second start.
        prefs.setKeepUserLoggedIn(false);
        app.onCreate();
        assertFalse(prefs.isUserLoggedIn());
        assertEquals(null, prefs.getUserAccount());
    }
}
