/*
 * Overrides measuring so the grid reports the full height of all its rows instead of scrolling
 * inside a bounded height.
 */
package com.pellavik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView of route numbers that measures to the full height of its rows, so the enclosing layout
 * decides how much shows (collapsed or expanded).
 */
public class RelatedBusRoutesGridView extends GridView {

    public RelatedBusRoutesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits, so AT_MOST with it never cuts
        // the rows short.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
