/* Stand-in for Google Maps' UiSettings (which map controls show); the stand-in map only keeps them. */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean mMyLocationButtonEnabled = true;
	private boolean mCompassEnabled = true;

	/**
	 * Flags are only kept and have no getters here.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}
}
