/*
 * Reveals and copies a stored UDID after a long press. Pressing this view starts a five-second
 * timer. Releasing after the timer fires shows the UDID in a separate TextView, if one was set,
 * and copies it to the clipboard.
 */
package com.fenvolor.util;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class UDIDTextView extends TextView implements View.OnTouchListener {

	private String mUDID;
	private Timer mTimer;
	private TextView mTextView;
	/**
	 * Hold time in milliseconds before a release counts as a reveal.
	 */
	private final int TIME = 5000;
	private boolean showID = false;

	public UDIDTextView(Context context) {
		super(context);
		init();
	}

	public UDIDTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UDIDTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setUDID(String udid) {
		mUDID = udid;
	}

	public void setShowUDUDTextView(TextView textView) {
		mTextView = textView;
	}

	private void init() {
		setOnTouchListener(this);
	}

	/**
	 * A cancelled Timer cannot schedule again, so the field is cleared and the next ACTION_DOWN
	 * creates a fresh one.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void copyUDID() {
		// API levels below 11 use the older text-only clipboard; later ones store a plain-text
		// ClipData labelled "UDID".
		if (Build.VERSION.SDK_INT < 11) {
			ClipboardManager clipboard = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(mUDID);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData
					.newPlainText("UDID", mUDID);
			clipboard.setPrimaryClip(clip);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stops the parent from intercepting the gesture, so a scrolling container cannot take the
		// ACTION_UP that ends the press.
		getParent().requestDisallowInterceptTouchEvent(true);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (mTimer == null) {
				mTimer = new Timer();
			}
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					showID = true;
				}
			}, TIME);
			break;
		case MotionEvent.ACTION_UP:
			try {
				stopTimer();
				// Releasing before five seconds cancels the pending task, so showID is not set by
				// that press.
				if (showID) {
					if (mTextView != null) {
						mTextView.setText(mUDID);
						mTextView.setVisibility(View.VISIBLE);
					}
					copyUDID();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		return true;
	}

}
