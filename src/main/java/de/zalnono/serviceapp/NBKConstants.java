/*
 * Extra constants: the package name of an external app, and analytics category labels for the
 * courier card, its partners and events.
 */
package de.zalnono.serviceapp;

public class NBKConstants {

    public static final String PKG_NAME_SPARKASSE = "com.starfinanz.smob.android.sfinanzstatus";

	public static final String GA_CATEGORY_COURIER_CARD = "CleverKarte";
	public static final String GA_CATEGORY_COURIER_CARD_PARTNER = "CleverKarte Partner";
	public static final String GA_CATEGORY_EVENT = "Event";
}
