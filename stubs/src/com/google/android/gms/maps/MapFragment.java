/*
 * Stand-in for Google Maps' MapFragment (a map view in a platform fragment). The stand-in map draws
 * nothing; the fragment shows an empty area and its GoogleMap is ready at once.
 */
package com.google.android.gms.maps;

import android.app.Fragment;

public class MapFragment extends Fragment {

	private GoogleMap mMap;

	public static MapFragment newInstance(GoogleMapOptions options) {
		MapFragment fragment = new MapFragment();
		fragment.mMap = new GoogleMap(options.mCamera);
		return fragment;
	}

	/**
	 * Ready at once, where the SDK's is null before its view exists.
	 */
	public GoogleMap getMap() {
		return mMap;
	}
}
