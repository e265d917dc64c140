/*
 * Adds automatic page turning to ViewPager: startTimer posts a runnable that moves one page
 * forward and reposts itself after the interval. stopTimer, or detaching from the window, removes
 * it. A separate reflective hook stretches or shortens the page-turn animation.
 */
package com.pellavik.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that turns to the next page by itself every interval while its timer runs. The scroll
 * duration factor stretches the page-turn animation.
 */
public class AnimatedViewPager extends ViewPager {
    private long mAnimationInterval = 5000;
    private boolean mIsTimerRunning;

    private final Runnable mNextPageRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run reposts itself, so the loop continues until stopTimer removes it. A new
            // interval takes effect from the next repost, not for a delay already pending.
            setCurrentItem(getCurrentItem() + 1, true);
            postDelayed(this, mAnimationInterval);
        }
    };

    public AnimatedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationInterval(long interval) {
        mAnimationInterval = interval;
    }

    /**
     * Replaces the pager's scroller with one whose animations last factor times as long. The
     * scroller is a private field of ViewPager, so it is set by reflection; on failure the
     * default speed stays.
     */
    public void setScrollDurationFactor(final double factor) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // The new Scroller keeps ViewPager's own interpolator. With factor 2, a 250 ms scroll
            // lasts 500 ms, and the int cast truncates any fraction.
            scrollerField.set(this, new Scroller(getContext(), (Interpolator) interpolatorField.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling it again while running changes nothing.
     */
    public void startTimer() {
        if (!mIsTimerRunning) {
            mIsTimerRunning = true;
            postDelayed(mNextPageRunnable, mAnimationInterval);
        }
    }

    public void stopTimer() {
        mIsTimerRunning = false;
        removeCallbacks(mNextPageRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops first so that a detached pager leaves no self-reposting runnable behind; after
        // reattaching, startTimer must be called again.
        stopTimer();
        super.onDetachedFromWindow();
    }
}
