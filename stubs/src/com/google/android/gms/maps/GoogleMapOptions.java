/* Stand-in for Google Maps' GoogleMapOptions (the starting camera of a map). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {

	CameraPosition mCamera;

	/**
	 * The only option here.
	 */
	public GoogleMapOptions camera(CameraPosition camera) {
		mCamera = camera;
		return this;
	}
}
