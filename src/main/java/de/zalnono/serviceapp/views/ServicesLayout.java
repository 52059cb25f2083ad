/*
 * Custom ViewGroup that stacks a news pager, a drag handle and a services panel, and lets the user
 * slide the panel between a closed height that leaves the news visible and an open height that
 * covers it. onMeasure derives both limits from the measured sizes and applies the persisted open
 * state. onLayout pins the panel to the bottom with the handle directly above it. Touches that
 * start on the handle are intercepted once they pass the touch slop. Drags resize the panel
 * directly, while releases and flings animate it to a limit through handleFling, which stores the
 * state and notifies the listener.
 */
package de.zalnono.serviceapp.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import de.zalnono.serviceapp.Constants;
import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.tools.GoogleAnalyticsHelper;

/**
 * Layout that holds the Service views below the news area.
 * The whole Layout can be opened and closed by dragging or flinging.
 */
public class ServicesLayout extends ViewGroup {
    /**
     * Default shared-preferences key that records whether the panel was last left open; init reads
     * it and setServicesOpened writes it.
     */
    public static final String PREF_SERVICES_OPENED = "pref.services.open";

    private static final String TAG = ServicesLayout.class.getSimpleName();

    private int handleResId;
    private int contentResId;
    private View handle;
    private View content;
    private View news;

    private float originY;
    private float lastY;
    /**
     * True while a gesture that began on the handle is in progress. It stops onMeasure from
     * resetting the content height during a drag, and it is cleared on release or fling.
     */
    private boolean handleTouch;

    /**
     * Open height: the layout height minus the handle.
     */
    private int maxContentHeight;
    /**
     * Closed height, which also leaves room for the news pager. With a layout of 1000, a handle of
     * 100 and news of 400, the limits are 900 and 500.
     */
    private int minContentHeight;
    private GestureDetector gestureDetector;
    private ServiceLayoutListener serviceLayoutListener;

    private int touchSlop;
    private DisplayMetrics metrics = new DisplayMetrics();
    private boolean servicesOpened = false;

    public ServicesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ServicesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The context is cast to Activity to read the display metrics, so this view needs an Activity
     * context. The persisted open state is loaded here and applied on the first measure.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ServicesLayout);
        handleResId = arr.getResourceId(R.styleable.ServicesLayout_servicesHandle, 0);
        contentResId = arr.getResourceId(R.styleable.ServicesLayout_servicesContent, 0);
        arr.recycle();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new ServicesGestureDetector());
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        servicesOpened = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SERVICES_OPENED, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Handle and content come from ids given as XML attributes, and the news view from a fixed
        // id. All three must be present, because measure and layout use them directly.
        handle = findViewById(handleResId);
        content = findViewById(contentResId);
        news = findViewById(R.id.newsViewPager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int maxWidth = 0;
        int maxHeight = 0;

        // Find widest and tallest child
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }
        }

        // Check against our minimum height and width
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

        setMeasuredDimension(
                resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));

        // Skipped during a drag so the height set by touch moves is kept; otherwise the content
        // snaps to the limit that matches servicesOpened.
        if (!handleTouch) {
            maxContentHeight = getMeasuredHeight() - handle.getMeasuredHeight();
            minContentHeight = getMeasuredHeight() - handle.getMeasuredHeight() - news.getMeasuredHeight();
            content.getLayoutParams().height = servicesOpened ? maxContentHeight : minContentHeight;
            // Measured again, so this pass lays the content out at the height just set.
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Every child is first placed at the top left, then the content is moved to the bottom with
     * the handle above it. Example: with a height of 1000 and content of 500, the content spans
     * 500 to 1000 and a 100-high handle spans 400 to 500.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        int bottom = getMeasuredHeight() - content.getMeasuredHeight();
        int top = getMeasuredHeight();
        content.layout(0, bottom, content.getMeasuredWidth(), top);
        // place the handle just at the top of the content
        handle.layout(0, bottom - handle.getMeasuredHeight(), handle.getMeasuredWidth(), bottom);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                originY = event.getY();
                lastY = event.getY();
                // Hit-tests the down position against the handle's current bounds, which move as
                // the content height changes.
                handleTouch = new Rect(handle.getLeft(), handle.getTop(), handle.getRight(), handle.getBottom()).
                        contains((int)event.getX(), (int)event.getY());
                if (!handleTouch) {
                    // do not intercept, we are not meant to handle this touch
                    return false;
                }
                // falls through
            case MotionEvent.ACTION_MOVE:
                // Trigger drag operation only if sufficiently long move-distance
                return Math.abs(originY - event.getY()) >= touchSlop && handleTouch;
            default:
                return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees each event first. When it consumes one, as onFling does, the
        // manual release and drag handling below is skipped.
        if (!gestureDetector.onTouchEvent(event)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Snap to min or max, based on the drop-position
                    int anchor = (getTop() + maxContentHeight - minContentHeight) / 2;
                    if (event.getY() < anchor) { // top half of services area
                        // A velocity of 1 or -1 only picks the direction; for any gap of a pixel
                        // or more, the computed duration exceeds the 300 ms cap.
                        handleFling(-1); // open
                    } else { // bottom half of services area
                        handleFling(1); // close
                    }
                    handleTouch = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (handleTouch) {
                        // Positive when the finger moves up, which grows the content toward the
                        // open height.
                        float dy = lastY - event.getY();
                        lastY = event.getY();
                        if (Math.abs(dy) > 0) {
                            ViewGroup.LayoutParams lp = content.getLayoutParams();
                            int newHeight = lp.height + (int) dy;
                            // Clamps at either limit and saves the state as soon as that limit is
                            // reached; between the limits the height follows the finger pixel for
                            // pixel.
                            if (dy > 0 && newHeight >= maxContentHeight) {
                                // reached open state
                                setServicesOpened(true);
                                lp.height = maxContentHeight;
                            } else if (dy < 0 && newHeight <= minContentHeight) {
                                // reached closed state
                                setServicesOpened(false);
                                lp.height = minContentHeight;
                            } else {
                                // dragging
                                lp.height = newHeight;
                            }
                            // Triggers onMeasure and onLayout; because handleTouch is set,
                            // onMeasure keeps this height.
                            requestLayout();
                        }
                    }
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void openServices() {
        handleFling(-1);
    }

    public void closeServices() {
        handleFling(1);
    }

    public void toggleServices() {
        if (servicesOpened) {
            closeServices();
        } else {
            openServices();
        }
    }

    public void setServiceLayoutListener(ServiceLayoutListener serviceLayoutListener) {
        this.serviceLayoutListener = serviceLayoutListener;
    }

    /**
     * Animates the content height to minContentHeight for a positive velocity or to
     * maxContentHeight otherwise. The duration is distance divided by speed, capped at 300 ms.
     * Example: from 500 to 900 with a fling of -2000 px/s gives 400 / 2000 * 1000 = 200 ms. The
     * state is stored and the listener is called only when the animation ends.
     */
    private void handleFling(final float velocity) {
        int curHeight = content.getLayoutParams().height;
        int targetHeight = velocity > 0 ? minContentHeight : maxContentHeight;
        final int duration = Math.min((int) (Math.abs(curHeight - targetHeight) / Math.abs(velocity) * 1000), 300);
        ValueAnimator anim = ValueAnimator.ofInt(curHeight, targetHeight).setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                lp.height = (int) valueAnimator.getAnimatedValue();
                // Reassigning the params makes the view request a new layout, so each frame lays
                // the panel out at the animated height.
                content.setLayoutParams(lp);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ServicesLayout.this.setServicesOpened(velocity < 0);
                if (serviceLayoutListener != null) {
                    if (servicesOpened) {
                        serviceLayoutListener.onOpen();
                    } else {
                        serviceLayoutListener.onClose();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();

        // Reported right after the animation starts. Opening sends the hide action and closing
        // sends the show action.
        GoogleAnalyticsHelper.with(getContext()).hit(Constants.GA_CATEGORY_NEWS, velocity < 0 ? Constants.GA_ACTION_HIDE : Constants.GA_ACTION_SHOW, "");
    }

    /**
     * commit writes the preference synchronously on the calling thread.
     */
    private void setServicesOpened(boolean servicesOpened) {
        this.servicesOpened = servicesOpened;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean(PREF_SERVICES_OPENED, this.servicesOpened);
        editor.commit();
    }

    private class ServicesGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
            // velocityY is in pixels per second. Its sign chooses open or close and
            // its size sets the duration. The fling consumes ACTION_UP, so the drag ends here.
            handleTouch = false;
            handleFling(velocityY);
            return true;
        }
    }

    /**
     * Called with onOpen or onClose at the end of each handleFling animation, according to the
     * state just stored.
     */
    public static interface ServiceLayoutListener {
        void onOpen();
        void onClose();
    }
}
