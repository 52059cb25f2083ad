package de.zalnono.serviceapp.tools;

import de.zalnono.serviceapp.views.GraphicOverlay;

/**
 * Overlay graphic of one tracked item, updated by its GraphicTracker.
 */
public abstract class TrackedGraphic<T> extends GraphicOverlay.Graphic {
    private int mId;

    TrackedGraphic(GraphicOverlay overlay) {
        super(overlay);
    }

    void setId(int id) {
        mId = id;
    }

    abstract void updateItem(T item);
}
