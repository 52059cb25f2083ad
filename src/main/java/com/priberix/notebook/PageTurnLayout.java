package com.priberix.notebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Shows one of its children at a time as a page. Dragging to the left turns to the next page,
 * dragging to the right to the previous one; each turn by touch is reported to the listener.
 * setPage turns without a report.
 */
public class PageTurnLayout extends FrameLayout {

    public interface OnPageTurnListener {
        void onPageTurn(int page);
    }

    private OnPageTurnListener mListener;
    private int mPage;
    private boolean mTurnable = true;
    private float mDownX;
    private final int mTouchSlop;

    public PageTurnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showPage();
    }

    public void setOnPageTurnListener(OnPageTurnListener listener) {
        mListener = listener;
    }

    public void isTurnable(boolean turnable) {
        mTurnable = turnable;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public void setPage(int page) {
        mPage = Math.max(0, Math.min(page, getPageCount() - 1));
        showPage();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float distance = event.getX() - mDownX;
                // A drag of a quarter of the width (at least the touch slop) turns the page.
                float threshold = Math.max(mTouchSlop, getWidth() / 4f);
                if (mTurnable && Math.abs(distance) >= threshold) {
                    int page = mPage + (distance < 0 ? 1 : -1);
                    if (page >= 0 && page < getPageCount()) {
                        setPage(page);
                        if (mListener != null) {
                            mListener.onPageTurn(page);
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void showPage() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == mPage ? View.VISIBLE : View.GONE);
        }
    }
}
