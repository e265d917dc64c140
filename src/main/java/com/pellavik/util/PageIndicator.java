/*
 * Builds the dot row by throwing away and recreating every child ImageView on each setter call.
 * The settings can therefore come in any order, and the latest value of each one is used. The
 * fields hold the state and only refresh reads them. Sizes and space are pixels, truncated to int.
 */
package com.pellavik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of page dots. Each setter redraws the dots: count dots of the given size, the given space
 * apart, the selected one with the active drawable and the rest with the inactive one.
 */
public class PageIndicator extends LinearLayout {
    /**
     * Number of dots. Zero or a negative count gives no dots.
     */
    private int mCount;
    /**
     * Index of the active dot. A value outside 0 to count-1 leaves every dot inactive.
     */
    private int mSelection;
    private float mSpace;
    private float mWidth;
    private float mHeight;
    /**
     * Drawable resource ids, where 0 means not set yet.
     */
    private int mInactiveResId;
    private int mActiveResId;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorCount(int count) {
        mCount = count;
        refresh();
    }

    /**
     * Type 1 lays the dots out in a row; any other type stacks them in a column.
     */
    public void setIndicatorType(int type) {
        // The orientation is set before refresh because refresh reads it to choose between left
        // and top margins.
        setOrientation(type == 1 ? HORIZONTAL : VERTICAL);
        refresh();
    }

    public void setIndicatorSpace(float space) {
        mSpace = space;
        refresh();
    }

    public void setIndicatorDrawableId(int inactiveResId, int activeResId) {
        mInactiveResId = inactiveResId;
        mActiveResId = activeResId;
        refresh();
    }

    public void setIndicatorSize(float width, float height) {
        mWidth = width;
        mHeight = height;
        refresh();
    }

    public void setIndicatorSeletion(int position) {
        mSelection = position;
        refresh();
    }

    private void refresh() {
        removeAllViews();
        for (int i = 0; i < mCount; i++) {
            ImageView dot = new ImageView(getContext());
            // Width and height are truncated, so 7.8 becomes 7 pixels.
            LayoutParams params = new LayoutParams((int) mWidth, (int) mHeight);
            // The space goes between dots only, not before the first one.
            if (i > 0) {
                if (getOrientation() == HORIZONTAL) {
                    params.leftMargin = (int) mSpace;
                } else {
                    params.topMargin = (int) mSpace;
                }
            }
            int resId = (i == mSelection) ? mActiveResId : mInactiveResId;
            // A dot gets no image while its id is still 0, for example when setIndicatorCount is
            // called before setIndicatorDrawableId.
            if (resId != 0) {
                dot.setImageResource(resId);
            }
            addView(dot, params);
        }
    }
}
