/*
 * Draws a bar with tick marks and two round thumbs, and lets one finger drag the nearer thumb to
 * the nearest tick. Every index change goes through setThumbIndices, which redraws and tells the
 * listener only when an index really differs. getTickX spreads the ticks evenly across the padded
 * width, inset by the thumb radius. Drawing and touch handling both use it, so what is drawn and
 * what is hit agree.
 */
package com.pellavik.util.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of evenly spaced ticks with two thumbs that snap to them. The left thumb stays left of the
 * right one. The listener hears every change of either index.
 */
public class RangeBar extends View {
    private int mTickCount = 2;
    private float mTickHeight;
    private int mLeftIndex = 0;
    private int mRightIndex = 1;
    private int mBarColor = Color.LTGRAY;
    private int mConnectingLineColor = Color.DKGRAY;
    /**
     * Thumb radius in pixels, 10 dp. It also insets the first and last tick so the thumbs are not
     * clipped at the view edges.
     */
    private final float mThumbRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * True while the finger moves the left thumb, false for the right one.
     */
    private boolean mIsDraggingLeft;
    private OnRangeBarChangeListener mListener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbRadius = 10 * getResources().getDisplayMetrics().density;
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * Also puts the thumbs at the two ends.
     */
    public void setTickCount(int tickCount) {
        mTickCount = tickCount;
        setThumbIndices(0, tickCount - 1);
    }

    public void setTickHeight(float tickHeight) {
        mTickHeight = tickHeight;
        invalidate();
    }

    public void setBarColor(int barColor) {
        mBarColor = barColor;
        invalidate();
    }

    public void setConnectingLineColor(int connectingLineColor) {
        mConnectingLineColor = connectingLineColor;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    /**
     * Puts the thumbs back at the two ends, the full range.
     */
    public void reset() {
        setThumbIndices(0, mTickCount - 1);
    }

    private void setThumbIndices(int leftIndex, int rightIndex) {
        // Compared before assigning, so a reset or drag that lands on the same ticks does not call
        // the listener; invalidate still runs.
        boolean changed = leftIndex != mLeftIndex || rightIndex != mRightIndex;
        mLeftIndex = leftIndex;
        mRightIndex = rightIndex;
        invalidate();
        if (changed && mListener != null) {
            mListener.onIndexChangeListener(this, mLeftIndex, mRightIndex);
        }
    }

    private float getTickX(int index) {
        float left = getPaddingLeft() + mThumbRadius;
        float width = getWidth() - getPaddingRight() - mThumbRadius - left;
        // With no padding, a 220 px view and a 10 px radius, left is 10 and width is 200. With 5
        // ticks, index 2 sits at 10 + 200*2/4 = 110. A single tick sits at left, which avoids
        // dividing by zero.
        return mTickCount > 1 ? left + width * index / (mTickCount - 1) : left;
    }

    /**
     * Linear scan over all ticks. The strict less-than keeps the lower index when two ticks are
     * equally near.
     */
    private int getNearestIndex(float x) {
        int nearest = 0;
        for (int i = 1; i < mTickCount; i++) {
            if (Math.abs(getTickX(i) - x) < Math.abs(getTickX(nearest) - x)) {
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        mPaint.setColor(mBarColor);
        canvas.drawLine(getTickX(0), y, getTickX(mTickCount - 1), y, mPaint);
        for (int i = 0; i < mTickCount; i++) {
            canvas.drawLine(getTickX(i), y - mTickHeight / 2, getTickX(i), y + mTickHeight / 2, mPaint);
        }
        mPaint.setColor(mConnectingLineColor);
        // Drawn after the bar and ticks, so the selected span and the thumbs sit on top in the
        // second colour.
        canvas.drawLine(getTickX(mLeftIndex), y, getTickX(mRightIndex), y, mPaint);
        canvas.drawCircle(getTickX(mLeftIndex), y, mThumbRadius, mPaint);
        canvas.drawCircle(getTickX(mRightIndex), y, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            // Down only chooses the thumb; no index changes until the first move or up. A tie, as
            // when both thumbs are the same distance away, goes to the right thumb because the
            // test is strict.
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer the finger is the one that moves.
                mIsDraggingLeft = Math.abs(x - getTickX(mLeftIndex)) < Math.abs(x - getTickX(mRightIndex));
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Both move and up snap to a tick, so the thumb jumps from tick to tick and the
                // listener can fire many times during one drag.
                int index = getNearestIndex(x);
                if (mIsDraggingLeft) {
                    // Clamped to stay at least one tick left of the right thumb. With the right
                    // thumb on 3 and the finger nearest tick 5, left becomes 2.
                    setThumbIndices(Math.min(index, mRightIndex - 1), mRightIndex);
                } else {
                    // Clamped to stay at least one tick right of the left thumb.
                    setThumbIndices(mLeftIndex, Math.max(index, mLeftIndex + 1));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }
}
