package de.zalnono.serviceapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.lz.lzmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lzplus";
  public static final int VERSION_CODE = 310;
  public static final String VERSION_NAME = "3.3.0";
  public static final String BASE_URL_DEBUG = "https://mobile-debug.example";
  public static final String BASE_URL_LIVE = "https://mobile-live.example";
  public static final int DEFAULT_RADIUS = 1000;
  public static final String DEFAULT_RADIUS_UNIT = "km";
  public static final Double DEFAULT_LAT = 53.2390332;
  public static final Double DEFAULT_LON = 10.3524277;
  public static final boolean SHOW_MY_MENU_ITEM = false;
}
