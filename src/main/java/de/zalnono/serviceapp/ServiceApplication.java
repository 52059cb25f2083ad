/*
 * Application class that runs a fixed sequence on each process start. It ensures a persistent
 * random install UUID exists, applies the stored analytics opt-out, logs an app-start hit, runs
 * the login lifecycle check and resets the services-page flag. All state lives in the default
 * SharedPreferences, and isOptOut and getUUID read it back from there. The Matomo tracker
 * configuration comes from onCreateTrackerConfig.
 */
package de.zalnono.serviceapp;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.zalnono.serviceapp.interfaces.IApplicationLifecycle;
import de.zalnono.serviceapp.tools.GoogleAnalyticsHelper;
import de.zalnono.serviceapp.tools.Logger;
import de.zalnono.serviceapp.views.ServicesLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.extra.MatomoApplication;

public class ServiceApplication extends MatomoApplication {

    private static final String TAG = ServiceApplication.class.getSimpleName();

	private static final String KEY_UUID = "key.uuid";
	private static final String PREF_MATOMO_ANALYTICS_OPT_OUT = "pref.googleanalytics.optout";


	/**
	 * Dictionary of links held by the application.
	 */
	private Map<String, String> mLinks = new HashMap<>();

    private IApplicationLifecycle applicationLifecycle = new ApplicationLifecycle();

	@Override
	public void onCreate() {
		super.onCreate();

		// create a random UUID, if no UUID exists
		createRandomUUID();

		// Setup GA
		setupGoogleAnalytics();

		// log hit for app start
		GoogleAnalyticsHelper.with(this).hit(Constants.GA_CATEGORY_APP, Constants.GA_ACTION_START, "");

        applicationLifecycle.onCreate(getApplicationContext());

		// services settings page preference
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = prefs.edit();

		// Reset on every start, so the services page counts as unopened in each new process.
		editor.putBoolean(ServicesLayout.PREF_SERVICES_OPENED, false);

		editor.commit();
    }

	private void createRandomUUID() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Only the first start generates a UUID; later starts keep the stored one, so it stays
		// stable until app data is cleared.
		if (!prefs.contains(KEY_UUID)) {
			final String uuid = UUID.randomUUID().toString();
			Logger.d(TAG, "new random UUID created: " + uuid);

			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString(KEY_UUID, uuid);
			// commit writes synchronously, so the UUID is saved before onCreate continues.
			editor.commit();
		} else {
			Logger.d(TAG, "existing UUID found: " + prefs.getString(KEY_UUID,  null));
		}
	}

    private void setupGoogleAnalytics() {
        GoogleAnalyticsHelper.with(this).setOptOut(isOptOut());
    }

    /**
     * Only stores the flag; setupGoogleAnalytics reads it during onCreate, so a change takes
     * effect at the next process start.
     */
    public void googleAnalyticsOptOut(boolean value) {
        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefs.putBoolean(PREF_MATOMO_ANALYTICS_OPT_OUT, value);
        prefs.apply();
    }

    public boolean isOptOut() {
        // Defaults to false, so analytics stays on until the user opts out.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_MATOMO_ANALYTICS_OPT_OUT, false);
    }

    @Override
    public TrackerBuilder onCreateTrackerConfig() {
        // Reports to this endpoint under Matomo site id 13.
        return TrackerBuilder.createDefault("https://matomo.publisher.example/matomo.php", 13);
    }

	/**
	 * return the current app UUID (=uniqueid for google analytics client)
	 * @return the stored UUID, or null if none exists
	 */
	public String getUUID() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_UUID, null);
	}

	public Map<String, String> getLinks() {
		return mLinks;
	}
}
