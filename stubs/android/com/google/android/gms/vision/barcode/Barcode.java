/*
 * Stand-in for Google Play services' barcode (see vision.Detector): the decoded text and, for a
 * URL bookmark code, its URL.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public String rawValue;
    public UrlBookmark url;

    public static class UrlBookmark {
        public String title;
        public String url;
    }
}
