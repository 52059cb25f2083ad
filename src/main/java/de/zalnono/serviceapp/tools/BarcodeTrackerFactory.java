/*
 * Gives each barcode that the multi-processor starts tracking its own GraphicTracker and
 * BarcodeGraphic on the shared overlay. The tracker passes updates to updateItem, which stores the
 * barcode and asks the overlay to redraw; draw then writes the barcode's raw text.
 */
package de.zalnono.serviceapp.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import de.zalnono.serviceapp.views.GraphicOverlay;

/**
 * Makes a GraphicTracker for each barcode the multi-processor detects, with a graphic that shows
 * the barcode's text on the overlay.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private GraphicOverlay mGraphicOverlay;
    private GraphicTracker.TrackerListener<Barcode> mTrackerListener;

    public BarcodeTrackerFactory(GraphicOverlay graphicOverlay, GraphicTracker.TrackerListener<Barcode> trackerListener) {
        mGraphicOverlay = graphicOverlay;
        mTrackerListener = trackerListener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // Creates a new graphic on each call, so barcodes tracked at the same time never share
        // state.
        return new GraphicTracker<>(mGraphicOverlay, new BarcodeGraphic(mGraphicOverlay), mTrackerListener);
    }

    private static class BarcodeGraphic extends TrackedGraphic<Barcode> {
        private final Paint mPaint = new Paint();
        /**
         * Volatile because updateItem and draw can run on different threads; draw reads the field
         * once into a local, so the null check and drawText use the same object.
         */
        private volatile Barcode mBarcode;

        BarcodeGraphic(GraphicOverlay overlay) {
            super(overlay);
            mPaint.setColor(Color.YELLOW);
            mPaint.setTextSize(48f);
        }

        @Override
        void updateItem(Barcode item) {
            mBarcode = item;
            postInvalidate();
        }

        @Override
        public void draw(Canvas canvas) {
            Barcode barcode = mBarcode;
            if (barcode != null && barcode.rawValue != null) {
                // The text is drawn at a fixed point near the top left, in pixels, not at the
                // barcode's position.
                canvas.drawText(barcode.rawValue, 32f, 96f, mPaint);
            }
        }
    }
}
