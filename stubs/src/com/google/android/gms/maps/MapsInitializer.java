/* Stand-in for Google Maps' MapsInitializer; it keeps the application context for the map's my-location layer. */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

	static Context sContext;

	public static int initialize(Context context) {
		// The SDK's also readies CameraUpdateFactory and BitmapDescriptorFactory; here it only
		// keeps the context.
		sContext = context.getApplicationContext();
		return ConnectionResult.SUCCESS;
	}
}
