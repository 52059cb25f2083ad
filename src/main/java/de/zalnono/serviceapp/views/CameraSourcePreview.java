/*
 * Keeps at most one CameraSource. start stops a different source that was running before it starts
 * the new one, stop halts the source but keeps it for a later start, and onLayout stretches every
 * child over the full area.
 */
package de.zalnono.serviceapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Holds the camera preview and the overlay over it, and starts and stops the camera source.
 */
public class CameraSourcePreview extends ViewGroup {
    private CameraSource mCameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        // If the same source is passed again, the stop is skipped and start is called on it once
        // more.
        if (mCameraSource != null && mCameraSource != cameraSource) {
            stop();
        }
        mCameraSource = cameraSource;
        if (mCameraSource != null) {
            mCameraSource.start();
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets the whole view, so the preview and the overlay share one coordinate
            // space.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
