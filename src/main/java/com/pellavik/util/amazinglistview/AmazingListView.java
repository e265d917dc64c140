/*
 * Keeps one header view outside the list's children, measures and lays it out itself, and draws it
 * after the rows so it sits on top. Every scroll and every layout calls configureHeaderView with
 * the first visible position. That method asks the adapter for the pinned state, lets the adapter
 * fill the header, moves the header and sets mHeaderViewVisible, which dispatchDraw reads. The
 * adapter must be an AmazingAdapter, and both an adapter and a header view must be set before
 * anything is pinned.
 */
package com.pellavik.util.amazinglistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a pinned section header over its top row. The header shows the section of
 * the first visible row and is pushed up by the next section's first row.
 */
public class AmazingListView extends ListView {
    /**
     * Never added as a child. The list only measures, lays out and draws it.
     */
    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private AmazingAdapter mAdapter;

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnScrollListener call replaces this listener, and the header then updates
        // only on layout.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                configureHeaderView(firstVisibleItem);
            }
        });
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // A layout pass is requested so onMeasure sizes the new header before it is drawn.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cast throws ClassCastException for any adapter that is not an AmazingAdapter.
        mAdapter = (AmazingAdapter) adapter;
        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured with the list's own specs, so it can be as wide as the list.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // Applies the pinned state again after each layout, since rows may have moved without
            // a scroll event.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    private void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        switch (mAdapter.getPinnedHeaderState(position)) {
            case AmazingAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configurePinnedHeader(mHeaderView, position, 255);
                // The header is laid out again only when it is not already at the top, for example
                // after being pushed up. A header that stays in place costs no layout.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case AmazingAdapter.PINNED_HEADER_PUSHED_UP:
                // The header moves up with the bottom of the section's last row and fades as it
                // goes.
                View firstView = getChildAt(0);
                int y = 0;
                // The header moves only when the first row's bottom is above the header's bottom.
                // y is then negative.
                if (firstView != null && firstView.getBottom() < mHeaderViewHeight) {
                    y = firstView.getBottom() - mHeaderViewHeight;
                }
                // For a 60 px header with the first row's bottom at 45, y is -15 and alpha is 255
                // * 45 / 60 = 191. For a zero-height header the division is skipped and alpha
                // stays 255.
                int alpha = mHeaderViewHeight > 0 ? 255 * (mHeaderViewHeight + y) / mHeaderViewHeight : 255;
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            default:
                mHeaderViewVisible = false;
                break;
        }
        // Redraws so dispatchDraw picks up the new position or visibility.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the rows so the header covers them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
