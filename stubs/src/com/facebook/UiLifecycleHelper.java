/*
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper (ties the sign-in service and its dialogs to an
 * activity). The local session needs no lifecycle work; a tracked share dialog call completes through
 * onActivityResult when its result comes back (see FacebookDialog.present).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private FacebookDialog.PendingCall mPendingCall;

	/**
	 * Both arguments are ignored and the lifecycle methods are empty, unlike the SDK, whose helper
	 * reports session changes to the callback.
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		mPendingCall = pendingCall;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback) {
		if (mPendingCall != null && requestCode == mPendingCall.getRequestCode()) {
			FacebookDialog.PendingCall pendingCall = mPendingCall;
			mPendingCall = null;
			facebookDialogCallback.onComplete(pendingCall, data.getExtras());
		}
	}
}
