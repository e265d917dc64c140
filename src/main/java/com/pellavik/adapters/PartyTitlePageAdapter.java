/*
 * Each pager page shows one title string. getView reuses the view it is handed, and otherwise
 * builds a centred TextView, then sets the text for that position.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenvolor.base.BasePagerListAdapter;

/**
 * Pager adapter that shows one party list title per page.
 */
public class PartyTitlePageAdapter extends BasePagerListAdapter<String> {

    public PartyTitlePageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(View view, int position, View container) {
        // The cast assumes that any view handed back was built by this method, so it is a
        // TextView.
        TextView titleTextView = (TextView) view;
        if (titleTextView == null) {
            titleTextView = new TextView(getContext());
            titleTextView.setGravity(Gravity.CENTER);
        }
        titleTextView.setText(getItem(position));
        return titleTextView;
    }
}
