/*
 * Sends event and screen hits through the Matomo TrackHelper to the tracker held by the
 * application object, and skips them while the application reports opt-out; one shared instance is
 * created from the first context passed to with.
 */
package de.zalnono.serviceapp.tools;

import android.content.Context;

import de.zalnono.serviceapp.ServiceApplication;

import org.matomo.sdk.extra.TrackHelper;

public class GoogleAnalyticsHelper {

	private static GoogleAnalyticsHelper instance;
	
	public static GoogleAnalyticsHelper with(Context context) {
		if (instance == null) {
			instance = new GoogleAnalyticsHelper(context);
		}
		
		return instance;
	}

	private ServiceApplication app;
	
	private GoogleAnalyticsHelper(Context context) {
		this.app = (ServiceApplication)context.getApplicationContext();
	}
	
	public void hit(String category, String action, String label) {
		if (isOptOut())
			return;

		// Action and label are joined with a space, so 'open' and 'menu' become 'open menu';
		// category is passed as is.
		TrackHelper.track().event(category, action + " " + label).with(app.getTracker());
	}

	public void sendScreen(String path) {
		if (isOptOut())
			return;

		TrackHelper.track().screen(path).title(path).with(app.getTracker());
	}
	
	public void setOptOut(boolean checked) {
		app.googleAnalyticsOptOut(checked);
	}
	
	public boolean isOptOut() {
		return app.isOptOut();
	}

	public ServiceApplication getApp() {
		return app;
	}

	public void setApp(ServiceApplication app) {
		this.app = app;
	}
}
