/*
 * Stand-in for Google Play services (com.google.android.gms), which only works through the Play
 * services app on a device: the result codes the app compares against.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
