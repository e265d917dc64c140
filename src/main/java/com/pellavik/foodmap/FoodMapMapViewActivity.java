/*
 * Shows a food map: a list of restaurants passed in the launching intent is drawn as map markers,
 * and a bottom panel lists the restaurants behind the selected marker. onCreate ends the activity
 * if the intent carries no restaurants; otherwise it fills the header, adds a MapFragment centred
 * on the first restaurant, and starts SetMapTask. After a 500 ms background wait, setMap clears
 * the map, fits the camera to every restaurant when there are several, and then setMapMarker
 * builds the markers, wires clicks and preselects one marker. mType, read from the extras, picks
 * the analytics labels and whether markers are highlighted.
 */
package com.pellavik.foodmap;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseAsyncTask;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.apis.DataObjectManager.MapMarkerItem;
import com.pellavik.apis.DataObjectManager.Restaurant;
import com.pellavik.food.RestaurantDetailActivity;
import com.pellavik.util.RouteMapBottom;
import com.pellavik.util.RouteMapBottom.OnRestaurantItemClicked;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodMapMapViewActivity extends FragmentActivity {

	/**
	 * Values of the "foodmap_type" extra; mType keeps its default of 0 (SELF) when that extra is
	 * missing or negative.
	 */
	public static final int FOODMAP_VIEW_TYPE_SELF = 0;
	public static final int FOODMAP_VIEW_TYPE_FRIEND = 1;
	public static final int FOODMAP_VIEW_TYPE_STAR = 2;

	private MapFragment mMapFragment;
	private GoogleMap mGoogleMap;

	private ImageView mHeaderImageView;
	private TextView mHeaderTextView;
	private TextView mHeaderSmallTextView;
	private Button mCloseButton;
	private RouteMapBottom mRestaurantMapBottom;

	/**
	 * Loaded lazily by getRestaurant from the "restaurant" extra; every later step reads the list
	 * from here.
	 */
	private DataObjectManager.RestaurantBottomArray mRestaurants;

	private ArrayList<MarkerOptions> mMarkerOptions = new ArrayList<MarkerOptions>();
	/**
	 * Marker groups currently on the map, each holding a Marker and the restaurants behind it;
	 * setRestaurantsMap rebuilds it and the click and highlight code read it.
	 */
	private HashSet<DataObjectManager.MapMarkerItem> mMarkerSet = new HashSet<DataObjectManager.MapMarkerItem>();
	/**
	 * Written by SetRestaurantsAreaOnMapTask on its background thread and read in its
	 * onPostExecute.
	 */
	private LatLngBounds mLatLngBounds;

	private int mType;

	/**
	 * Zoom of the initial camera, which is centred on a single point.
	 */
	private float MIN_MAP_ZOOM = 15;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_map_view);

		// Serves as the guard for every later step, because getLatLng, setMap and setMapMarker all
		// read mRestaurants without a null check.
		if (getRestaurant() == null) {
			// no data
			finish();
			return;
		}

		connectViews();

		mCloseButton.setOnClickListener(new CloseOnClickListener());

		setHeader();
		setMapFragment();

		new SetMapTask().startTask();
	}

	protected void onResume() {
		super.onResume();
		GRTrackingManager.startTrackingSession(this);
	}

	protected void onPause() {
		GRTrackingManager.stopTrackingSession(this);
		super.onPause();
	}

	protected void connectViews() {
		mCloseButton = (Button) findViewById(R.id.btn_restaurant_close);

		mHeaderImageView = (ImageView) findViewById(R.id.img_coupon_header_bg);
		mHeaderTextView = (TextView) findViewById(R.id.text_header_large);
		mHeaderSmallTextView = (TextView) findViewById(R.id.text_header_small);
		mRestaurantMapBottom = (RouteMapBottom) findViewById(R.id.restaurant_map_bottom_bus);
		mRestaurantMapBottom.setIsFoodMap(true);
		mRestaurantMapBottom.setOnRestaurantItemClicked(new OnRestaurantItemClicked() {

			@Override
			public void onRestaurantClicked(Restaurant aRestaurant, View aView) {
				toRestaurantDetail(aRestaurant);
			}
		});
		mRestaurantMapBottom.setVisibility(View.GONE);
	}

	/**
	 * Logs a type-specific analytics event and then opens the detail screen for the restaurant.
	 * SELF logs without parameters; the other types attach a "Restaurants" value, which is the
	 * small title for STAR and null for FRIEND.
	 */
	protected void toRestaurantDetail(Restaurant aRestaurant) {
		String event = null;
		String valueKey = null;
		switch (mType) {
		case FOODMAP_VIEW_TYPE_SELF:
			// My Foodmaps- No. of Restaurants selected
			event = "My Foodmaps- No. of Restaurants selected";
			break;
		case FOODMAP_VIEW_TYPE_FRIEND:
			// My Food Friends- No. of Friends, Foodmaps & Restaurants Selected
			event = "My Food Friends- No. of Friends, Foodmaps & Restaurants Selected";
			break;
		case FOODMAP_VIEW_TYPE_STAR:
			// Stars' Foodmaps- Bloggers/ Foodmaps/ Restaurants Selected
			event = "Stars' Foodmaps- Bloggers/ Foodmaps/ Restaurants Selected";
			valueKey = getArguments().getString("foodmap_title_small", null);
			break;
		default:
			break;
		}
		if (mType == FOODMAP_VIEW_TYPE_SELF)
			GRTrackingManager.logEvent(this, event, null);
		else
			GRTrackingManager.logEvent(this, event,
					GRTrackingManager.getFlurryMap("Restaurants", valueKey));
		Intent tResDetailIntent = new Intent(this,
				RestaurantDetailActivity.class);
		tResDetailIntent.putExtra("restaurant",
				aRestaurant);
		tResDetailIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		// A failure to launch is printed and ignored, so the map stays on screen.
		try {
			startActivity(tResDetailIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each read sits in its own try block, so missing extras leave that value at null or -1. A
	 * blank or whitespace-only title falls back to the string resource, and a blank small title
	 * hides its view. For example, with no "foodmap_type" extra, getInt returns -1, mType stays 0,
	 * and the screen is logged and styled as My Foodmaps.
	 */
	private void setHeader() {
		String title = null;
		try {
			title = getArguments().getString("foodmap_title");
		} catch (Exception e) {
		}
		String smallTitle = null;
		try {
			smallTitle = getArguments().getString("foodmap_title_small");
		} catch (Exception e) {
		}
		int type = -1;
		try {
			type = getArguments().getInt("foodmap_type", -1);
		} catch (Exception e) {
		}

		if (title != null && !title.trim().isEmpty()) {
			mHeaderTextView.setText(title);
		} else {
			mHeaderTextView.setText(R.string.restaurant_location);
		}

		if (smallTitle != null && !smallTitle.trim().isEmpty()) {
			mHeaderSmallTextView.setText(smallTitle);
			mHeaderSmallTextView.setVisibility(View.VISIBLE);
		} else {
			mHeaderSmallTextView.setVisibility(View.GONE);
		}
		if (type >= 0) {
			mType = type;
		}
		setTypeView();
	}

	/**
	 * Logs the map view under the label for mType; only STAR also changes the layout.
	 */
	private void setTypeView() {
		switch (mType) {
		case FOODMAP_VIEW_TYPE_SELF:
			GRTrackingManager.logEvent(this, "Map View",
					GRTrackingManager.getFlurryMap("Types of Foodmaps",
							"My Foodmaps"));
			break;
		case FOODMAP_VIEW_TYPE_FRIEND:
			GRTrackingManager.logEvent(this, "Map View",
					GRTrackingManager.getFlurryMap("Types of Foodmaps",
							"My Food Friends"));
			break;
		case FOODMAP_VIEW_TYPE_STAR:
			changeLayoutForStarView();
			GRTrackingManager.logEvent(this, "Map View",
					GRTrackingManager.getFlurryMap("Types of Foodmaps",
							"Stars' Foodmaps"));
			break;
		default:
			break;
		}
	}

	private void changeLayoutForStarView() {
		mHeaderImageView.setImageResource(R.drawable.icn_header_food);
		mRestaurantMapBottom.setIsStar(true);
	}

	/**
	 * Creates the fragment only once and gives it its starting camera through GoogleMapOptions, so
	 * the first frame is already centred before any markers exist.
	 */
	private void setMapFragment() {
		if (mMapFragment == null) {
			MapsInitializer.initialize(this);
			CameraPosition camera = CameraPosition.fromLatLngZoom(getLatLng(),
					MIN_MAP_ZOOM);
			GoogleMapOptions options = new GoogleMapOptions().camera(camera);
			mMapFragment = MapFragment.newInstance(options);
			FragmentTransaction t = getFragmentManager().beginTransaction();
			t.add(R.id.fl_restaurant_location_map_container, mMapFragment);
			t.commit();
		}
	}

	/**
	 * Parses the first restaurant's coordinates, which must be numeric strings or parseDouble
	 * throws. onCreate has already loaded mRestaurants, so the null result is not reached from
	 * there.
	 */
	private LatLng getLatLng() {
		LatLng ll = null;
		if (mRestaurants != null) {
			if (mRestaurants.restaurants.size() > 0) {
				double lat = Double
						.parseDouble(mRestaurants.restaurants.get(0).latitude);
				double lng = Double
						.parseDouble(mRestaurants.restaurants.get(0).longitude);
				ll = new LatLng(lat, lng);
			} else {
				// default HK location
				ll = new LatLng(22.308791, 114.161682);
			}
		}
		return ll;
	}

	/**
	 * Does nothing if the map is not available yet. With two or more restaurants, the camera is
	 * fitted first and the markers are added from mMapCallback once the animation ends. With zero
	 * or one restaurant, the markers are added at once on the starting camera.
	 */
	private void setMap() {
		if (getGoogleMap() != null) {
			mMarkerOptions.clear();
			getGoogleMap().clear();
		} else {
			return;
		}

		if (mRestaurants.restaurants.size() > 1) {
			new SetRestaurantsAreaOnMapTask().startTask();
		} else {
			setMapMarker();
		}
	}

	/**
	 * Markers are added both when the animation finishes and when it is cancelled, so an
	 * interrupted animation still leaves a populated map.
	 */
	CancelableCallback mMapCallback = new CancelableCallback() {

		@Override
		public void onFinish() {
			setMapMarker();
		}

		@Override
		public void onCancel() {
			setMapMarker();
		}
	};

	/**
	 * Fetches the map from the fragment on first use and configures it once: the my-location layer
	 * is on, its button is hidden and the compass is shown. The result stays null until the
	 * fragment can provide a map.
	 */
	private GoogleMap getGoogleMap() {
		if (mGoogleMap == null) {
			mGoogleMap = mMapFragment.getMap();
			if (mGoogleMap != null) {
				mGoogleMap.setMyLocationEnabled(true);
				mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
				mGoogleMap.getUiSettings().setCompassEnabled(true);
			}
		}

		return mGoogleMap;
	}

	class SetRestaurantsAreaOnMapTask extends BaseAsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			// Pads the bounds by 150 pixels on each side and animates over 300 ms.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
					mLatLngBounds, 150);
			getGoogleMap().animateCamera(cu, 300, mMapCallback);
		}

		@Override
		protected Void doInBackground(Void... params) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (DataObjectManager.Restaurant res : getRestaurant().restaurants) {
				double lat = Double.parseDouble(res.latitude);
				double lng = Double.parseDouble(res.longitude);
				builder.include(new LatLng(lat, lng));
			}
			mLatLngBounds = builder.build();
			return null;
		}
	}

	/**
	 * Its only work is a 500 ms sleep off the UI thread, after which setMap runs on the UI thread.
	 */
	class SetMapTask extends BaseAsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			setMap();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// sleep is interrupted..
				e.printStackTrace();
			}
			return null;
		}
	}

	protected void setMapMarker() {
		if (getRestaurant() != null) {
			setRestaurantsMap(getRestaurant().restaurants);
			setMarkerOnClick();
			clickRondomMarker();
		}
	}

	/**
	 * HashSet iteration order is unspecified, so which group gets preselected and shown in the
	 * panel is arbitrary; an empty set leaves the panel hidden.
	 */
	private void clickRondomMarker() {
		Iterator<MapMarkerItem> iter = mMarkerSet.iterator();
		if (iter.hasNext()) {
			DataObjectManager.MapMarkerItem markerItem = iter.next();
			showMapDetail(markerItem.restaurants);
			changeMarkerUI(markerItem.marker);
		}
	}

	private void setMarkerOnClick() {
		if (getGoogleMap() != null) {
			getGoogleMap().setOnMarkerClickListener(
					new OnMarkerClickListener() {

						@Override
						public boolean onMarkerClick(Marker marker) {
							boolean result = false;
							changeMarkerUI(marker);
							String snippet = marker.getSnippet();
							Utility.Log("On Marker Clicked: " + snippet);
							try {
								JSONArray jArray = new JSONArray(snippet);
								ArrayList<Restaurant> tempRestaurants = new ArrayList<Restaurant>();
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject jObj = jArray.getJSONObject(i);
									Restaurant r = new Restaurant();
									r.id = jObj.optString("id");
									r.name = jObj.optString("name");
									r.address = jObj.optString("address");
									r.thumbnail = jObj.optString("thumbnail");
									r.isFeatured = jObj.optBoolean(
											"isFeatured", false);
									r.latitude = jObj.optString("latitude");
									r.longitude = jObj.optString("longitude");
									tempRestaurants.add(r);
								}
								showMapDetail(tempRestaurants);
								result = true;
							} catch (Exception e) {
								e.printStackTrace();
							}

							return result;
						}
					});
		}

	}

	/**
	 * STAR maps keep their pin icon unchanged. Other types reset every group to the off icon and
	 * then set the given marker to on, so at most one marker is lit.
	 */
	protected void changeMarkerUI(Marker marker) {
		if (mType != FOODMAP_VIEW_TYPE_STAR) {
			for (DataObjectManager.MapMarkerItem mapMarkerItem : mMarkerSet) {
				mapMarkerItem.marker.setIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_restaurant_off));
			}

			marker.setIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.icon_restaurant_on));
		}
	}

	/**
	 * An empty list leaves the panel as it was.
	 */
	protected void showMapDetail(ArrayList<Restaurant> tempRestaurants) {
		if (!tempRestaurants.isEmpty()) {
			mRestaurantMapBottom.setRestaurants(tempRestaurants);
			mRestaurantMapBottom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reconciles mMarkerSet with the given list. Every existing group is first set to status 1,
	 * and each restaurant is offered through tryAdd to existing groups and then to groups created
	 * in this pass. A restaurant that no group accepts gets its own status-0 group and marker.
	 * Groups still at status 1 at the end lose their marker and leave the set.
	 */
	private void setRestaurantsMap(ArrayList<Restaurant> restaurants) {
		ArrayList<MapMarkerItem> tempItems = new ArrayList<MapMarkerItem>();
		// mark every existing marker as old (1)
		for (MapMarkerItem markerItem : mMarkerSet) {
			markerItem.setStatus(1);
		}

		boolean hasAdd = false;
		for (Restaurant restaurant : restaurants) {
			hasAdd = false;
			for (MapMarkerItem mapMarkerItem : mMarkerSet) {
				hasAdd = mapMarkerItem.tryAdd(restaurant);
				if (hasAdd)
					break;
			}
			if (!hasAdd)
			for (MapMarkerItem mapMarkerItem : tempItems) {
				hasAdd = mapMarkerItem.tryAdd(restaurant);
				if (hasAdd)
					break;
			}

			if (!hasAdd) {
				MapMarkerItem mi = new MapMarkerItem();
				// new marker (0)
				mi.setStatus(0);
				mi.restaurants.add(restaurant);
				// The snippet carries the creating restaurant's fields as a one-element JSON
				// array; if put fails, the array stays empty and a click on that marker shows
				// nothing.
				JSONArray jArray = new JSONArray();
				JSONObject jObject = new JSONObject();

				try {
					jObject.put("id", restaurant.id);
					jObject.put("name", restaurant.name);
					jObject.put("address", restaurant.address);
					jObject.put("latitude", restaurant.latitude);
					jObject.put("longitude", restaurant.longitude);
					jObject.put("thumbnail", restaurant.thumbnail);
					jObject.put("isFeatured", restaurant.isFeatured);
				} catch (JSONException e) {
					jObject = null;
					e.printStackTrace();
				}

				if (jObject != null) {
					jArray.put(jObject);
				}

				double lat = Double.parseDouble(restaurant.latitude);
				double lng = Double.parseDouble(restaurant.longitude);

				LatLng ll = new LatLng(lat, lng);

				int icon_restaurant = R.drawable.icon_restaurant_off;
				if (mType == FOODMAP_VIEW_TYPE_STAR) {
					icon_restaurant = R.drawable.restaurant_pin;
				}
				mi.marker = getGoogleMap()
						.addMarker(
								new MarkerOptions()
										.position(ll)
										.snippet(jArray.toString())
										.icon(BitmapDescriptorFactory
												.fromResource(icon_restaurant)));

				// New groups are kept apart from mMarkerSet until the removal pass below has
				// finished, and later restaurants in this same pass can still join them.
				tempItems.add(mi);
			}
		}

		// drop markers that are still marked as old
		Iterator<MapMarkerItem> iter = mMarkerSet.iterator();
		while (iter.hasNext()) {
			MapMarkerItem mi = iter.next();
			if (mi.getStatus() == 1) {
				mi.marker.remove();
				iter.remove();
			}
		}

		Iterator<MapMarkerItem> iterTemp = tempItems.iterator();
		while (iterTemp.hasNext()) {
			MapMarkerItem mi = iterTemp.next();
			mMarkerSet.add(mi);
		}
		tempItems.clear();
	}

	private class CloseOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	/*************** Get setting ******************/
	private Bundle getArguments() {
		return getIntent().getExtras();
	}

	/**
	 * Caches the deserialized list, so the extras are read only once. It assumes the intent has
	 * extras, because getArguments can return null.
	 */
	private DataObjectManager.RestaurantBottomArray getRestaurant() {
		if (mRestaurants == null) {
			mRestaurants = (DataObjectManager.RestaurantBottomArray) getArguments()
					.getSerializable("restaurant");
		}
		return mRestaurants;
	}

}
