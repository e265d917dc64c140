/*
 * Adds a fixed blank row below a list's last item, sized in dp so it keeps the same physical
 * height at every screen density.
 */
package com.pellavik.util;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * Empty list footer: 50dp of blank space below the last row, so it can scroll clear of the
 * screen's bottom bar.
 */
public class ListViewDumpFooter extends View {

    public ListViewDumpFooter(Context context) {
        super(context);
        // 50 dp becomes 100 px at density 2.0. The list's own LayoutParams type is used because
        // the view is a list child.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) (50 * context.getResources().getDisplayMetrics().density)));
    }
}
