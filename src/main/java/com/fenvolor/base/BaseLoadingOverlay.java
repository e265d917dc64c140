/*
 * Layout that shows a spinner over its area and swallows touches. Both constructors call init,
 * which makes the overlay its own touch listener and adds a progress bar sized from a 35 dip value
 * passed through Dips.dipToPx.
 */
package com.fenvolor.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenvolor.Dips;

public class BaseLoadingOverlay extends RelativeLayout implements View.OnTouchListener{
	
	public BaseLoadingOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public BaseLoadingOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnTouchListener(this);
		mProgressBar = new ProgressBar(getContext());
		int px = (int) Dips.dipToPx(getContext(), 35);
		LayoutParams layoutParams = new LayoutParams(px, px);
		layoutParams.addRule(CENTER_IN_PARENT);
		// Square layout params with CENTER_IN_PARENT keep the spinner centred at any overlay size.
		addView(mProgressBar, layoutParams);
	}
	
	private ProgressBar mProgressBar;
	
	
	/** Consumes all touches so views beneath the overlay cannot be used. */
	@Override
	public boolean onTouch(View v, MotionEvent event) { return true; }
}
