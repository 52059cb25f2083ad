/*
 * Draws a set of Graphic objects over the camera preview. add and remove change the set under a
 * lock and then request a redraw. Each Graphic can also ask for a redraw itself through
 * postInvalidate, and the lock guards the set whenever it is changed or drawn.
 */
package de.zalnono.serviceapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Transparent view over the camera preview that draws the graphics of the tracked items.
 */
public class GraphicOverlay extends View {

    /**
     * Something drawn on the overlay.
     */
    public abstract static class Graphic {
        private final GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    /**
     * LinkedHashSet draws graphics in the order they were added and ignores a second add of the
     * same graphic.
     */
    private final Set<Graphic> mGraphics = new LinkedHashSet<>();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(Graphic graphic) {
        synchronized (mGraphics) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (mGraphics) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The lock is held during drawing, so add or remove cannot change the set while it is
        // being iterated.
        synchronized (mGraphics) {
            for (Graphic graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }
}
