/*
 * Stand-in for the Facebook SDK 3.x FacebookDialog (the share dialog of the Facebook app). No Facebook
 * app or server: a presented share is kept in SHARED and comes back to the activity at once as posted,
 * through its onActivityResult as from the real dialog.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FacebookDialog {

	/** Every share presented, as its fields. */
	public static final List<Bundle> SHARED = new ArrayList<Bundle>();

	private static final int REQUEST_CODE = 0xface;
	private static final String DID_COMPLETE = "didComplete";
	private static final String COMPLETION_GESTURE = "completionGesture";
	private static final String POST_ID = "postId";

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
		private final int mRequestCode;

		PendingCall(int requestCode) {
			mRequestCode = requestCode;
		}

		public int getRequestCode() {
			return mRequestCode;
		}
	}

	public static class ShareDialogBuilder {
		private final Activity mActivity;
		private final Bundle mFields = new Bundle();

		public ShareDialogBuilder(Activity activity) {
			mActivity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			mFields.putString("link", link);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			mFields.putString("description", description);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			mFields.putString("picture", picture);
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			mFields.putString("caption", caption);
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			mFields.putString("name", name);
			return this;
		}

		public ShareDialogBuilder setApplicationName(String applicationName) {
			mFields.putString("applicationName", applicationName);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(mActivity, mFields);
		}
	}

	private final Activity mActivity;
	private final Bundle mFields;

	private FacebookDialog(Activity activity, Bundle fields) {
		mActivity = activity;
		mFields = fields;
	}

	/** The local share dialog is always there. */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return true;
	}

	/**
	 * Nothing is shown: the fields are stored and the activity's onActivityResult is invoked later
	 * on the main thread with RESULT_OK and the fixed request code, where the SDK starts the
	 * Facebook app's share activity.
	 */
	public PendingCall present() {
		SHARED.add(mFields);
		final Intent data = new Intent().putExtra(DID_COMPLETE, true).putExtra(COMPLETION_GESTURE, "post")
				.putExtra(POST_ID, Session.USER_ID + "_" + System.currentTimeMillis());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(mActivity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return new PendingCall(REQUEST_CODE);
	}

	public static boolean getNativeDialogDidComplete(Bundle result) {
		return result.getBoolean(DID_COMPLETE);
	}

	public static String getNativeDialogCompletionGesture(Bundle result) {
		return result.getString(COMPLETION_GESTURE);
	}

	public static String getNativeDialogPostId(Bundle result) {
		return result.getString(POST_ID);
	}
}
