/*
 * Stand-in for Google Play services' camera source (see Detector). There is no camera here: it
 * builds, starts, stops and releases, and hands no frames to its detector.
 */
package com.google.android.gms.vision;

import android.content.Context;

import java.io.IOException;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private final Detector<?> detector;
    private final int facing;
    private final float fps;
    private boolean running;

    private CameraSource(Builder builder) {
        detector = builder.detector;
        facing = builder.facing;
        fps = builder.fps;
    }

    public CameraSource start() throws IOException {
        running = true;
        return this;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void release() {
        stop();
        detector.release();
    }

    public static class Builder {
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;
        private float fps = 30f;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            this.fps = fps;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
