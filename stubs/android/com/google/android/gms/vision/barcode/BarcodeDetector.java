/*
 * Stand-in for Google Play services' barcode detector (see vision.Detector).
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {

    public static class Builder {

        public Builder(Context context) {
        }

        /** Detections are handed in decoded, so the formats are taken and not used. */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
