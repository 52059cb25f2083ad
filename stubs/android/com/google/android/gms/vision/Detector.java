/*
 * Stand-in for Google Play services' vision detector (see common.ConnectionResult). Without a
 * camera no frames arrive; detections handed to receiveDetections go to the processor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public boolean isOperational() {
        return true;
    }

    /** Hands one frame's detections to the processor, as the detector does for camera frames. */
    public void receiveDetections(Detections<T> detections) {
        if (processor != null) {
            processor.receiveDetections(detections);
        }
    }

    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }
}
