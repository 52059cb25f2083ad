/*
 * Shared string constants. They cover a store URL template that takes a package name through
 * String.format, analytics category and action labels, and preference and lookup keys.
 */
package de.zalnono.serviceapp;

public class Constants {

	// URLs and packages
	public static final String URL_PLAYSTORE = "https://play.google.com/store/apps/details?id=%s";
	public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

	// Google Analytics
	public static final String GA_CATEGORY_APP = "App";
	/**
	 * Category labels are the first argument of GoogleAnalyticsHelper.hit, as ServiceApplication
	 * does with GA_CATEGORY_APP.
	 */
	public static final String GA_CATEGORY_NEWS = "News";
	public static final String GA_CATEGORY_COUPON = "Coupon";
	public static final String GA_CATEGORY_WEB_VIEW = "WebView";

	/**
	 * Action labels are the second argument of hit; GA_ACTION_START tags the start hit sent from
	 * ServiceApplication.onCreate.
	 */
	public static final String GA_ACTION_START = "Start";
	public static final String GA_ACTION_VIEW = "View";
	public static final String GA_ACTION_LOAD = "Load";
    public static final String GA_ACTION_SHOW = "Show";
    public static final String GA_ACTION_HIDE = "Hide";
	public static final String GA_ACTION_LOGIN = "Login";
	public static final String GA_ACTION_LOGOUT = "Logout";
	public static final String GA_ACTION_CASHIN = "Cash In";

	// Preference Keys
	public static final String PREF_NEWS = "pref.news";
	/**
	 * Preference keys use the "pref." prefix and the other keys below use "key.". Keep every value
	 * unique, since two constants with the same string would collide wherever they serve as keys.
	 */
	public static final String PREF_GRAF_NEWS = "pref.grafNews";
	public static final String PREF_GN_NEWS = "pref.gnNews";
	public static final String PREF_GN_CARD = "pref.gnCard";
	public static final String KEY_LEGAL_NOTES = "key.legalnotes";
	public static final String KEY_TERMS_OF_USE = "key.termsofuse";
	public static final String KEY_IMPRINT = "key.imprint";
	public static final String KEY_EXPERIENCE = "key.experience";
    public static final String KEY_FACEBOOK = "key.facebook";
    public static final String KEY_EVENTS = "key.events";
	public static final String KEY_PAPER_LINK = "key.lzpaper";
    public static final String KEY_PAPER_PLAY = "key.lzplay";
    public static final String KEY_PAPER_KINO = "key.kino";
	public static final String KEY_READERSHOP = "key.readershop";
	public static final String KEY_TICKETSHOP = "key.ticketshopService";
	public static final String KEY_TICKETSHOP_GN = "key.ticketshopGN";
}
