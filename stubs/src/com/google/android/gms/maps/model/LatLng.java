/* Stand-in for Google Maps' LatLng (a value class: latitude clamped to [-90, 90], longitude wrapped to [-180, 180)). */
package com.google.android.gms.maps.model;

/**
 * Unlike the Maps LatLng, this is not Parcelable, so it cannot travel in a Bundle.
 */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
		this.longitude = -180.0 <= longitude && longitude < 180.0 ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LatLng && Double.compare(latitude, ((LatLng) o).latitude) == 0
				&& Double.compare(longitude, ((LatLng) o).longitude) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
