/*
 * Stand-in for the GCM client library's GCMRegistrar (registration with Google Cloud Messaging). No GCM
 * server: register gives a local id ("local-" + UUID) and broadcasts it to this app as GCM would, so that
 * GCMBroadcastReceiver hands it to the app's service (GCMBaseIntentService.onRegistered).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public final class GCMRegistrar {

	private static final String TAG = "GCMRegistrar";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** The local GCM is always there. */
	public static void checkDevice(Context context) {
	}

	/** Nothing to check: the local GCM needs no permissions. */
	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		Log.i(TAG, "Registering with senders " + Arrays.toString(senderIds));
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		// The id is made here and broadcast straight to the app; the library asks the GCM service,
		// which answers with this broadcast.
		intent.putExtra(EXTRA_REGISTRATION_ID, "local-" + UUID.randomUUID());
		context.sendBroadcast(intent);
	}

	/** "" when not registered. */
	public static String getRegistrationId(Context context) {
		// No app-version check: the library returns "" after an app update so that the app
		// registers again.
		return getGCMPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getGCMPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getGCMPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	private static SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
