/* Stand-in for Google Maps' MarkerOptions (what a new marker holds); see com.google.android.gms.maps.GoogleMap. */
package com.google.android.gms.maps.model;

/**
 * Unlike the Maps class, it keeps just position, snippet and icon.
 */
public final class MarkerOptions {

	private LatLng mPosition;
	private String mSnippet;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
