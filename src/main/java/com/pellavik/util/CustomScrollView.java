/*
 * Extends ScrollView to pass every scroll change to one listener and to report a single stop after
 * a touch ends. onTouchEvent starts the stop check on finger up or cancel. The checker then reads
 * the position every 100 ms and posts itself again while the position keeps changing, so a fling
 * that follows the touch keeps it going. mLastScrollY is shared by the two and is only read and
 * written on the UI thread.
 */
package com.pellavik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to its listener, and reports once when scrolling
 * has stopped after the finger is lifted (including the fling that follows).
 */
public class CustomScrollView extends ScrollView {
    /**
     * Milliseconds between two position checks. A stop is reported once the position is unchanged
     * across one interval.
     */
    private static final int STOP_CHECK_DELAY = 100;

    private OnScrollChangedListener mOnScrollChangedListener;
    private int mLastScrollY;

    /**
     * Polls the scroll position until it stays the same for one delay, then reports the stop.
     */
    private final Runnable mScrollStopChecker = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == mLastScrollY) {
                if (mOnScrollChangedListener != null) {
                    mOnScrollChangedListener.onScrollStoped(CustomScrollView.this);
                }
            } else {
                // Remember the new position and check again. If the view reads 120 and then 180,
                // the checker posts itself again, and it reports only when two checks in a row
                // both read 180.
                mLastScrollY = getScrollY();
                postDelayed(this, STOP_CHECK_DELAY);
            }
        }
    };

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mLastScrollY = getScrollY();
            // Drops any checker still pending from an earlier touch, so only one chain of checks
            // runs and the stop is reported once.
            removeCallbacks(mScrollStopChecker);
            postDelayed(mScrollStopChecker, STOP_CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    public interface OnScrollChangedListener {
        /**
         * Called once the scroll position has settled after a touch.
         */
        void onScrollStoped(ScrollView scrollview);

        void onScrollChanged(ScrollView scrollview, int l, int t, int oldl, int oldt);
    }
}
