/*
 * Stand-in for Google Maps' CameraUpdate (a camera move). The stand-in map has no view size, so an area
 * is fitted into a nominal 480 x 800 px view, with the zoom of the Web Mercator map (256 px world at zoom 0).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private static final int VIEW_WIDTH = 480;
	private static final int VIEW_HEIGHT = 800;
	private static final float MAX_ZOOM = 21f;

	private final LatLng mTarget;
	private final float mZoom;
	private final LatLngBounds mBounds;
	private final int mPadding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		mTarget = target;
		mZoom = zoom;
		mBounds = bounds;
		mPadding = padding;
	}

	CameraPosition apply() {
		if (mBounds == null) {
			return CameraPosition.fromLatLngZoom(mTarget, mZoom);
		}
		double lngFraction = (mBounds.northeast.longitude - mBounds.southwest.longitude) / 360;
		double latFraction = (mercatorY(mBounds.northeast.latitude) - mercatorY(mBounds.southwest.latitude)) / (2 * Math.PI);
		double scale = Math.min((VIEW_WIDTH - 2 * mPadding) / (256 * lngFraction), (VIEW_HEIGHT - 2 * mPadding) / (256 * latFraction));
		// Only capped above at 21; the real map also keeps zoom at or above its minimum zoom
		// level.
		float zoom = (float) Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2));
		return CameraPosition.fromLatLngZoom(mBounds.getCenter(), zoom);
	}

	private static double mercatorY(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}
}
