package de.zalnono.serviceapp.tools;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;

import de.zalnono.serviceapp.views.GraphicOverlay;

/**
 * Basic Tracker for a Graphic in a GraphicOverlay. Updates the graphic with the latest
 * associated item
 */
public class GraphicTracker<T> extends Tracker<T> {
    private GraphicOverlay mOverlay;
    private TrackedGraphic<T> mGraphic;
    private TrackerListener<T> mTrackerListener;

    /**
     * The listener may be null; the graphic and overlay are used without null checks.
     */
    GraphicTracker(GraphicOverlay overlay, TrackedGraphic<T> graphic, TrackerListener<T> trackerListener) {
        mOverlay = overlay;
        mGraphic = graphic;
        mTrackerListener = trackerListener;
    }

    /**
     * Start tracking the detected item instance within the item overlay.
     */
    @Override
    public void onNewItem(int id, T item) {
        // Only the id is set here. The graphic appears on the overlay at the first onUpdate, not
        // on onNewItem.
        mGraphic.setId(id);
    }

    /**
     * Update the position/characteristics of the item within the overlay.
     */
    @Override
    public void onUpdate(Detector.Detections<T> detectionResults, T item) {
        // Added again on every update because onMissing removes it. This is what brings back a
        // graphic hidden during a missed frame.
        mOverlay.add(mGraphic);
        mGraphic.updateItem(item);
        // The listener is optional and receives every updated item, not only the first one.
        if (mTrackerListener != null) {
            mTrackerListener.onDetection(item);
        }
    }

    /**
     * Hide the graphic when the corresponding object was not detected.  This can happen for
     * intermediate frames temporarily, for example if the object was momentarily blocked from
     * view.
     */
    @Override
    public void onMissing(Detector.Detections<T> detectionResults) {
        mOverlay.remove(mGraphic);
    }

    /**
     * Called when the item is assumed to be gone for good. Remove the graphic annotation from
     * the overlay.
     */
    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }

    public interface TrackerListener<T> {
        void onDetection(T detectedItem);
    }
}
