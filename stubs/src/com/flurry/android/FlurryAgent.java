/* Stand-in for the Flurry analytics SDK's FlurryAgent (sends events to Flurry's servers). No server: it logs each call. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Every method only writes to the log; nothing is sent to Flurry and timed events are not
 * measured.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static final class Builder {

		/** The stand-in always logs. */
		public Builder withLogEnabled(boolean logEnabled) {
			return this;
		}

		public void build(Context context, String apiKey) {
			Log.i(TAG, "init " + apiKey);
		}
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "start session " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Log.i(TAG, (timed ? "timed event " : "event ") + eventId + " " + parameters);
	}

	public static void endTimedEvent(String eventId) {
		Log.i(TAG, "end timed event " + eventId);
	}
}
