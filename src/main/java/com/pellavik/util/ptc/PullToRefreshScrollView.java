/*
 * Gives the library a vertical CustomScrollView as the refreshable view and sets the mode to
 * pulling from the end. Before a drag becomes a pull, the library asks isReadyForPullStart and
 * isReadyForPullEnd whether the content sits at its top or bottom edge. The inner view also passes
 * its overscroll to the library, so a fling past either end can become a pull.
 */
package com.pellavik.util.ptc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.pellavik.util.CustomScrollView;

/**
 * Pull-to-close scroll view: the page is pulled up past its end to close it. The scrolling view is
 * a CustomScrollView, so screens can follow its scroll and scroll-stop events.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the end pull is enabled, so dragging down at the top is an ordinary scroll.
        setMode(Mode.PULL_FROM_END);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new InternalCustomScrollView(context, attrs);
        scrollView.setId(com.handmark.pulltorefresh.library.R.id.scrollview);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View scrollViewChild = getRefreshableView().getChildAt(0);
        if (scrollViewChild != null) {
            // Content 1500 px tall in a 600 px frame is at its end once scrollY reaches 900.
            return getRefreshableView().getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }
        // With no content there is nothing to pull.
        return false;
    }

    /**
     * Hands over-scrolling at either end to the library, which turns it into a pull.
     */
    private final class InternalCustomScrollView extends CustomScrollView {

        public InternalCustomScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            // Runs after the normal overscroll handling. The scroll view's own result is what is
            // returned.
            OverscrollHelper.overScrollBy(PullToRefreshScrollView.this, deltaX, scrollX, deltaY, scrollY,
                    getScrollRange(), isTouchEvent);
            return returnValue;
        }

        private int getScrollRange() {
            int scrollRange = 0;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // The range leaves out vertical padding. Content 1500 px tall in a 640 px view
                // with 20 px padding at top and bottom gives 1500 - 600 = 900. Shorter content
                // gives 0.
                scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
            }
            return scrollRange;
        }
    }
}
