/*
 * Stand-in for the Facebook SDK 3.x WebDialog (Facebook's web feed dialog). No Facebook server: a shown
 * feed dialog is kept in FacebookDialog.SHARED and completes at once on the main thread as posted.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Bundle mParameters;
		private OnCompleteListener mListener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			mParameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mParameters, mListener);
		}
	}

	private final Bundle mParameters;
	private final OnCompleteListener mListener;

	private WebDialog(Bundle parameters, OnCompleteListener listener) {
		mParameters = parameters;
		mListener = listener;
	}

	/**
	 * Shows nothing: the parameters are stored and the listener gets a local post_id on the main
	 * thread, never an error or a cancel.
	 */
	public void show() {
		FacebookDialog.SHARED.add(mParameters);
		final Bundle values = new Bundle();
		values.putString("post_id", Session.USER_ID + "_" + System.currentTimeMillis());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onComplete(values, null);
				}
			}
		});
	}
}
