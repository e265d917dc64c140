/*
 * Stand-in for Google Maps' GoogleMap (the map renderer of Play services). It draws nothing: it keeps
 * the camera, the markers and the listeners. A camera animation ends at once, on the main thread: the
 * camera change listener hears the new position, then the callback finishes.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private CameraPosition mCameraPosition;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private boolean mMyLocationEnabled;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMarkerClickListener mOnMarkerClickListener;

	GoogleMap(CameraPosition cameraPosition) {
		mCameraPosition = cameraPosition;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	/** The device's last known fix while the my-location layer is on; null without one. */
	public Location getMyLocation() {
		if (!mMyLocationEnabled || MapsInitializer.sContext == null) {
			return null;
		}
		LocationManager locationManager = (LocationManager) MapsInitializer.sContext.getSystemService(Context.LOCATION_SERVICE);
		// Read straight from LocationManager, GPS first then network; the SDK's layer uses its own
		// location source.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options, mMarkers);
	}

	public void clear() {
		mMarkers.clear();
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/**
	 * durationMs is ignored and onCancel is never called; the SDK animates over that time and
	 * cancels on a newer camera move.
	 */
	public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCameraPosition = update.apply();
				if (mOnCameraChangeListener != null) {
					mOnCameraChangeListener.onCameraChange(mCameraPosition);
				}
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	/**
	 * Kept but never called, since nothing is drawn or clicked.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}
}
