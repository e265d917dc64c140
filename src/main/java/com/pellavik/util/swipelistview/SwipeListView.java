/*
 * openAnimate and closeOpenedItems change the remembered positions and move the rows on screen
 * straight away. layoutChildren reapplies the saved state without animation to every row after
 * each layout, because ListView reuses row views for other positions.
 */
package com.pellavik.util.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * ListView whose rows are a FrameLayout holding a back view under a front view (its first and
 * last child). Opening a row slides its front view aside to uncover the back view; rows of any
 * other shape, such as headers and footers, are left alone. The open rows are remembered by
 * position, so rows scrolled into view or rebound show the same state.
 */
public class SwipeListView extends ListView {
    /**
     * Keyed by adapter position. A missing key reads as false, so a row that was never opened lays
     * out closed.
     */
    private final SparseBooleanArray mOpenedPositions = new SparseBooleanArray();

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void openAnimate(int position) {
        mOpenedPositions.put(position, true);
        // Turns the adapter position into a child index. An off-screen row gives null; it is
        // opened later when layoutChildren reaches it.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row != null) {
            moveFrontView(row, true, true);
        }
    }

    public void closeOpenedItems() {
        mOpenedPositions.clear();
        for (int i = 0; i < getChildCount(); i++) {
            moveFrontView(getChildAt(i), false, true);
        }
    }

    /**
     * Stops a running fling, so the list rests where it is.
     */
    public void resetScrolling() {
        smoothScrollBy(0, 0);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            // Runs after every layout, so a reused view now showing another position drops the
            // previous row's offset.
            moveFrontView(getChildAt(i), mOpenedPositions.get(getFirstVisiblePosition() + i), false);
        }
    }

    /**
     * Open moves the front view by the back view's width, away from the side the back view is on.
     */
    private void moveFrontView(View row, boolean open, boolean animate) {
        if (!(row instanceof FrameLayout) || ((FrameLayout) row).getChildCount() != 2) {
            return;
        }
        View back = ((FrameLayout) row).getChildAt(0);
        View front = ((FrameLayout) row).getChildAt(1);
        float translationX = 0;
        if (open) {
            // The back view counts as on the right when its centre lies past the row's centre. A
            // 100 px back view at left 300 in a 400 px row has its centre at 350, which is past
            // 200, so the front moves to -100.
            boolean backOnRight = back.getLeft() + back.getWidth() / 2 > row.getWidth() / 2;
            translationX = backOnRight ? -back.getWidth() : back.getWidth();
        }
        if (animate) {
            front.animate().translationX(translationX);
        } else {
            // Cancels any running animation so it cannot overwrite the offset set here.
            front.animate().cancel();
            front.setTranslationX(translationX);
        }
    }
}
