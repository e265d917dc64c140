/*
 * Builds grid cells that each show one route number string. The TextView the grid hands back is
 * reused, and a centred, padded one is created only when none is given.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolor.base.BaseListAdapter;

/**
 * Grid cells of bus route numbers; each item is the route number string.
 */
public class RelatedBusRoutesAdapter extends BaseListAdapter<String> {

    public RelatedBusRoutesAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView routeTextView = (TextView) convertView;
        if (routeTextView == null) {
            routeTextView = new TextView(getContext());
            routeTextView.setGravity(Gravity.CENTER);
            // Converts 8 dp to pixels, so at density 2.0 the top and bottom padding is 16 px each;
            // the int cast drops any fraction.
            int padding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
            routeTextView.setPadding(0, padding, 0, padding);
        }
        routeTextView.setText(getItem(position));
        return routeTextView;
    }
}
