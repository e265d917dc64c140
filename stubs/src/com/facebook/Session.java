/*
 * Stand-in for the Facebook SDK 3.x Session (Facebook's sign-in service), which needs Facebook's servers.
 * No Facebook server here: a session opens at once for one local user, whose token the backend stand-in
 * (stubs/server) accepts for Facebook registration. The token is cached in this app's preferences.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session {

	/** The local Facebook user and friends (the backend stand-in seeds the same ones). */
	public static final String ACCESS_TOKEN = "local-facebook-token";
	public static final String USER_ID = "100001";
	public static final String USER_NAME = "陳大文";
	public static final String[][] FRIENDS = { { "100002", "李小明" }, { "100003", "黃美玲" } };

	private static final String CACHE = "com.facebook.Session";
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	private static Session sActiveSession;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private List<String> mPermissions;
		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions;
			return this;
		}

		/**
		 * Ignored here, while the SDK uses it to choose between the Facebook app and a web dialog
		 * for login.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}

		/**
		 * Ignored here, while the SDK sends the audience with the login request.
		 */
		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private List<String> mPermissions;
		private StatusCallback mCallback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}

	private final SharedPreferences mCache;
	private SessionState mState;
	private Date mExpirationDate;
	private final List<String> mPermissions = new ArrayList<String>();

	public Session(Context context) {
		mCache = context.getApplicationContext().getSharedPreferences(CACHE, Context.MODE_PRIVATE);
		mState = mCache.contains("token") ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/** Nothing of a session is kept in a saved state, so there is none to restore. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		return null;
	}

	/** Opens without any login UI, only from a cached token; null when none is cached. */
	public static Session openActiveSessionFromCache(Context context) {
		Session session = new Session(context);
		if (session.getState() != SessionState.CREATED_TOKEN_LOADED) {
			return null;
		}
		session.open(null);
		return session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		if (session.getState() != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI) {
			return null;
		}
		session.open(callback);
		return session;
	}

	public void openForRead(OpenRequest openRequest) {
		if (openRequest.mPermissions != null) {
			mPermissions.addAll(openRequest.mPermissions);
		}
		open(openRequest.mCallback);
	}

	/** The local user signs in at once: the session becomes the active one and the callback follows. */
	private void open(StatusCallback callback) {
		mState = SessionState.OPENED;
		mExpirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME);
		mCache.edit().putString("token", ACCESS_TOKEN).commit();
		sActiveSession = this;
		notify(callback);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		// Every requested permission is granted at once, with no dialog and no check that the
		// session is open, while the SDK shows a dialog and throws when the session is not open.
		mPermissions.addAll(newPermissionsRequest.mPermissions);
		notify(newPermissionsRequest.mCallback);
	}

	private void notify(final StatusCallback callback) {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, mState, null);
				}
			});
		}
	}

	public void closeAndClearTokenInformation() {
		mState = SessionState.CLOSED;
		mCache.edit().clear().commit();
	}

	/** There is no login activity, so no result belongs to a session. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public boolean isClosed() {
		return mState.isClosed();
	}

	public SessionState getState() {
		return mState;
	}

	public String getAccessToken() {
		return isOpened() ? ACCESS_TOKEN : null;
	}

	public Date getExpirationDate() {
		return mExpirationDate;
	}

	public List<String> getPermissions() {
		return mPermissions;
	}

	@Override
	public String toString() {
		return "{Session state:" + mState + ", token:" + getAccessToken() + ", permissions:" + mPermissions + "}";
	}
}
