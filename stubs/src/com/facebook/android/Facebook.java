/*
 * Stand-in for the old Facebook Android SDK 2.x client (com.facebook.android.Facebook, still shipped in
 * SDK 3.x) that talks to Facebook's servers. No Facebook server: authorize signs the local user of
 * com.facebook.Session in at once, "me" is answered locally and a feed dialog completes as posted.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.widget.FacebookDialog;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class Facebook {

	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	/** The local token does not need extending. */
	public boolean extendAccessTokenIfNeeded(Context context, Object serviceListener) {
		return false;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/**
	 * Shows no login: it sets a local token good for 60 days and completes at once on the caller's
	 * thread.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		mAccessToken = Session.ACCESS_TOKEN;
		mAccessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}

	/** Only "me" has an answer. */
	public String request(String graphPath) throws MalformedURLException, IOException {
		if (!"me".equals(graphPath)) {
			throw new IOException("no local answer for " + graphPath);
		}
		return "{\"id\":" + JSONObject.quote(Session.USER_ID) + ",\"name\":" + JSONObject.quote(Session.USER_NAME) + "}";
	}

	/**
	 * Shows no dialog and ignores action: the parameters are stored and the listener completes at
	 * once with a local post_id.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		FacebookDialog.SHARED.add(parameters);
		Bundle values = new Bundle();
		values.putString("post_id", Session.USER_ID + "_" + System.currentTimeMillis());
		listener.onComplete(values);
	}
}
