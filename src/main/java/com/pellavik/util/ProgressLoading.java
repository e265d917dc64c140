/*
 * Builds its only content in the constructor: an indeterminate ProgressBar sized to wrap its
 * content and centred in the frame. Callers show or hide this frame, not the bar.
 */
package com.pellavik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Loading indicator: an indeterminate spinner centred in the view. Screens only show and hide it.
 */
public class ProgressLoading extends FrameLayout {

    public ProgressLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
