/* Stand-in for Google Maps' Marker (a marker kept on a map); see com.google.android.gms.maps.GoogleMap. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> mMarkers;
	private final LatLng mPosition;
	private String mSnippet;
	private BitmapDescriptor mIcon;

	/** Kept in markers, the map's list, until removed. */
	public Marker(MarkerOptions options, List<Marker> markers) {
		mMarkers = markers;
		mPosition = options.getPosition();
		mSnippet = options.getSnippet();
		mIcon = options.getIcon();
		markers.add(this);
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		// The icon is only stored and never drawn, whereas Google Maps redraws the marker with it.
		mIcon = icon;
	}

	public void remove() {
		mMarkers.remove(this);
	}
}
