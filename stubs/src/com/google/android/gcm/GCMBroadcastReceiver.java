/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (receives GCM's registration and push
 * broadcasts). It hands each one to the app's service that declares the same action in the manifest
 * (com.google.gcm.GCMService, a GCMBaseIntentService).
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Resolved by action, with no wake lock; the library starts the app's GCMIntentService
		// class by name.
		Intent service = new Intent(intent);
		service.setComponent(null);
		service.setPackage(context.getPackageName());
		context.startService(service);
	}
}
