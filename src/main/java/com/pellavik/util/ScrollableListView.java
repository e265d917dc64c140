/*
 * Replaces the height limit with an unbounded AT_MOST, so the list measures to the total height of
 * its rows and a parent ScrollView scrolls the whole list as one block.
 */
package com.pellavik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for use inside a ScrollView: it measures to the full height of its rows and leaves the
 * scrolling to the outer view.
 */
public class ScrollableListView extends ListView {

    public ScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size lets the list measure every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
