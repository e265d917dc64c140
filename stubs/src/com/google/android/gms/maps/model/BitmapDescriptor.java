/* Stand-in for Google Maps' BitmapDescriptor (a marker image); the stand-in map draws nothing, so it only keeps it. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	final int mResourceId;
	final Bitmap mBitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		mResourceId = resourceId;
		mBitmap = bitmap;
	}
}
