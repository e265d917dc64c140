/*
 * A Gallery subclass built only from layout attributes; scrolling, centring and selection
 * reporting are all Gallery's own behaviour.
 */
package com.pellavik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal gallery with the selected item centred. Gallery already reports the selection to
 * the listener after new data and setSelection, which the screens rely on to fill their texts.
 */
public class Coverflow extends Gallery {

    public Coverflow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
