/*
 * Shows one restaurant's position on a Google map with a custom pin. onCreate adds a MapFragment
 * that opens at a fixed position. Each onResume adds the pin at the restaurant's coordinates,
 * animates the camera to it and turns on the my-location layer. The restaurant comes from the
 * "restaurant" extra, and the GoogleMap is fetched lazily from the fragment.
 */
package com.pellavik.food;

import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.Restaurant;

public class RestaurantLocationActivity extends FragmentActivity {
	
	private Button mCloseButton;
	private TextView mHeaderTextView;
	private MapFragment mMapFragment;
	private GoogleMap mGoogleMap;
	private Restaurant mRestaurant;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restaurant_location);
		
		// finish() does not return, so the views, header and map fragment are still set up below.
		if (getRestaurant() == null) {
			finish();
		}
		
		connectViews();
		
		mCloseButton.setOnClickListener(new CloseOnClickListener());
		
		setHeader();
		setMapFragment();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		GRTrackingManager.startTrackingSession(this);
		// Runs on every resume rather than in onCreate, after the map fragment has been committed
		// there.
		setMap();
	}
	
	@Override
	protected void onPause() {
		GRTrackingManager.stopTrackingSession(this);
		super.onPause();
	}

	protected void connectViews() {
		mCloseButton = (Button) findViewById(R.id.btn_restaurant_close);
		mHeaderTextView = (TextView) findViewById(R.id.text_header_large);
	}

	private void setHeader() {
		mHeaderTextView.setText(R.string.restaurant_location);
	}

	private void setMapFragment() {
		if (mMapFragment == null) {
			// Called before any options or factories are used, since the Maps factory classes
			// require initialization.
			MapsInitializer.initialize(this);
			// Start position at zoom 15, which setMap replaces with a zoom-18 animation to the
			// restaurant.
			CameraPosition Hongkong = CameraPosition.fromLatLngZoom(
					new LatLng(22.308791, 114.161682), 15);
			GoogleMapOptions options = new GoogleMapOptions().camera(Hongkong);
			mMapFragment = MapFragment.newInstance(options);

			// Uses the framework FragmentManager because MapFragment is an android.app fragment,
			// not a support one.
			FragmentTransaction t = getFragmentManager().beginTransaction();
			t.add(R.id.fl_restaurant_location_map_container, mMapFragment);
			t.commit();
		}
	}

	private void setMap() {
		// Double.valueOf builds the coordinates. If the fields are strings, non-numeric text
		// throws NumberFormatException.
		LatLng latLng = new LatLng(Double.valueOf(getRestaurant().latitude), Double
				.valueOf(getRestaurant().longitude));
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.pin_restaurant);
		
		// The pin and the camera move happen only when the drawable decodes and the map is
		// available; otherwise the view stays at the start position.
		if(bmp!=null) {
			BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bmp);
			
			if(getGoogleMap() != null) {
				getGoogleMap().addMarker(new MarkerOptions()
						.position(latLng)
						.icon(icon)
						);
				
		
				// Zoom 18, animated over 500 ms with no completion callback.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);
				getGoogleMap().animateCamera(cameraUpdate, 500, null);
			}
		}
		
		// Enable MyLocation Layer of Google Map
		if(getGoogleMap() != null) {
			// The my-location dot is drawn, but its button is hidden and the compass is shown.
			getGoogleMap().setMyLocationEnabled(true);
			getGoogleMap().getUiSettings().setMyLocationButtonEnabled(false);
			getGoogleMap().getUiSettings().setCompassEnabled(true);
		}
	}
	
	private GoogleMap getGoogleMap() {
		if(mGoogleMap == null) {
			// getMap can return null before the map is ready. The field then stays null, and the
			// lookup is retried on the next call.
			mGoogleMap = mMapFragment.getMap();
		}
		return mGoogleMap;
	}
	
	private Restaurant getRestaurant() {
		if(mRestaurant == null) {
			// Cached after the first read of the "restaurant" extra.
			mRestaurant = (Restaurant) getArguments().getSerializable("restaurant");
		}
		return mRestaurant;
	}
	
	private Bundle getArguments() {
		return getIntent().getExtras();
	}
	
	private class CloseOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_restaurant_close :
				finish();
			break;
			}
		}
		
	}
}
