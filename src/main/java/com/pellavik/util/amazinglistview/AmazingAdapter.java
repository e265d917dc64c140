/*
 * Wraps the subclass's row views. getView is final: it asks getAmazingView for the row, then calls
 * bindSectionHeader with whether that row opens its section. Both decisions rest on the
 * SectionIndexer methods the subclass supplies. A row opens its section when getPositionForSection
 * maps its section back to that row. getPinnedHeaderState compares a row with the start of the
 * next section to tell the list how to draw the pinned header.
 */
package com.pellavik.util.amazinglistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter for AmazingListView: rows grouped in sections, where the first row of a section shows
 * the section header and the list pins the current section's header at its top.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Returned for a row outside the adapter, so no header is drawn.
     */
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    /**
     * The last row of a section is at the top, so the next section pushes the header up.
     */
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    public AmazingAdapter() {
        super();
    }

    /**
     * Paging hook for adapters that load more rows a page at a time. The list itself never asks
     * for more pages.
     */
    protected abstract void onNextPageRequested(int page);

    /**
     * Shows or hides the section header inside the row view.
     */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /**
     * Fills the pinned header for the row at the top of the list; alpha is 0-255.
     */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        // With sections starting at rows 0 and 5, row 5 maps to section 1, whose first row is 5,
        // so it shows its header. Row 6 maps to 5 as well, so it does not.
        bindSectionHeader(view, position, position == getPositionForSection(getSectionForPosition(position)));
        return view;
    }

    public int getPinnedHeaderState(int position) {
        if (position < 0 || position >= getCount()) {
            return PINNED_HEADER_GONE;
        }
        // A -1 from getPositionForSection counts as no next section, and the state is then
        // VISIBLE. With the next section at row 5, row 4 is PUSHED_UP.
        int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }
}
