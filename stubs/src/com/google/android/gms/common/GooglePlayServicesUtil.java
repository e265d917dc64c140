/* Stand-in for Google Play services' GooglePlayServicesUtil: the local stand-ins (maps, ads, GCM) are always available. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS, without checking the installed Play services app.
		return ConnectionResult.SUCCESS;
	}

	/** Services are never missing, so there is no error to show. */
	public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode) {
		return false;
	}
}
