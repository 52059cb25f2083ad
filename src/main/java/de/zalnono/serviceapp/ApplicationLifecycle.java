/*
 * At app start, logs the courier user out unless the stored preferences ask to keep them logged
 * in. ServiceApplication calls onCreate once per process start.
 */
package de.zalnono.serviceapp;

import android.content.Context;

import de.zalnono.serviceapp.interfaces.IApplicationLifecycle;
import de.zalnono.serviceapp.preferences.CourierAccountPreferences;

public class ApplicationLifecycle implements IApplicationLifecycle {

    @Override
    public void onCreate(final Context context) {

		CourierAccountPreferences courierAccountPreferences = new CourierAccountPreferences(context);

		if (!courierAccountPreferences.keepUserLoggedIn()) {
			if (courierAccountPreferences.isUserLoggedIn()) {
				courierAccountPreferences.logoutUser();
			}
		}

    }
}
