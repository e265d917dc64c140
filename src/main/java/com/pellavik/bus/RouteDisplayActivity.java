/*
 * Shows a bus route result as a list or as a Google map with numbered bus-stop pins, nearby
 * restaurant pins and a bottom panel that details whatever pin was tapped. onCreate binds the
 * views and checks Play services, then GetRouteDetailTask fetches the full route; success puts a
 * RouteListFragment in the container, failure shows the Reload view. The list and map fragments
 * call back into onMapRouteViewClick and onListRouteViewClick, which swap fragments and build or
 * tear down the map. Route data is shared through one BusRouteResult, and pin snippets carry JSON
 * that the marker click handler parses back into a bus stop or restaurants.
 */
package com.pellavik.bus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvolor.AppApplication;
import com.fenvolor.Cache;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseAsyncTask;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager.GetNearbyRestaurantsByLocationTask;
import com.pellavik.apis.ConnectionManager.GetRouteDetailTask;
import com.pellavik.apis.DataObjectManager.BusRoute;
import com.pellavik.apis.DataObjectManager.BusRouteResult;
import com.pellavik.apis.DataObjectManager.BusStopItem;
import com.pellavik.apis.DataObjectManager.MapMarkerItem;
import com.pellavik.apis.DataObjectManager.Restaurant;
import com.pellavik.food.RestaurantDetailActivity;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;
import com.pellavik.util.RouteMapBottom;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteDisplayActivity extends FragmentActivity implements RouteListFragment.ChangeToMapRouteViewListener,
		RouteMapFragment.ChangeToListRouteViewListener {

	/**
	 * setMap compares this with BusRouteResult.type; type 2 first fits the camera to the first
	 * route's stops and only then draws the markers.
	 */
	private static final int DISPLAY_BUS = 2;
	/**
	 * Compared with BusRoute.bound: bound 1, or a result of type 1, selects busStopsArray, and
	 * anything else selects busStopsArray2. showMapDetail, getBusStatus, getBusStopArray and the
	 * marker task each repeat this rule, so a change has to be made in all of them.
	 */
	private static final int DISTANCE_1 = 1;

	private Reload mReload;
	private RouteMapBottom mBusRouteMapBottom;

	/**
	 * The fragment last put in fragment_container by startFragment, or the one found again after
	 * recreation; clearMainFragment removes it.
	 */
	private Fragment mMainFragment;
	/**
	 * Built once by getArgumentsForFragment and then handed unchanged to every list and map
	 * fragment.
	 */
	private Bundle mArgumentsForFragment;
	/**
	 * Intent extras, read once by getArguments.
	 */
	private Bundle mRouteBundle;

	/**
	 * Written by SetBusAreaOnMapTask on its background thread and read in that task's
	 * onPostExecute.
	 */
	private LatLngBounds mLatLngBounds;
	// Bus data
	private BusRouteResult mBusRouteResult;

	private Button mRouteCloseButton;
	private View.OnClickListener mCloseActivityListener;
	private ProgressLoading mProgressLoading;

	private RelativeLayout mRouteBottomLayout;
	private boolean isButtomShown;
	private Button mMapLocationButton;
	private Button mMapRestaurantButton;
	// GET ROUTE DETAILS
	private GetRouteDetailTask mGetRouteDetailTask;

	private MapFragment mMapFragment;
	private GoogleMap mGoogleMap; // might be null if Google Play services APK is not available.

	// Google Map Marker Set
	private boolean isRestaurantShown = true;

	private RelativeLayout mMapContainerLayout;
	private RouteListFragment mRouteListFragment;

	private RouteMapFragment mRouteMapFragment;

	/**
	 * Options for each bus-stop pin added by GetGoogleMapMarkerTask; setMap empties it whenever it
	 * clears the map.
	 */
	private ArrayList<MarkerOptions> mMarkerOptions = new ArrayList<MarkerOptions>();
	private ArrayList<Marker> mRestaurantMarkers = new ArrayList<Marker>();
	private SetMapTask mSetMapTask;

	private GetNearbyRestaurantsByLocationTask mGetNearbyRestaurantsTask;
	/**
	 * The restaurant pin groups now on the map. setRestaurantsMap reconciles it with each nearby
	 * query, and removeAllRestaurantsPins and setMap(true) empty it.
	 */
	private HashSet<MapMarkerItem> mMarkerSet = new HashSet<MapMarkerItem>();
	/**
	 * The nearby restaurant query runs only at this zoom or closer. For example, zoom 16 starts a
	 * query and zoom 12.5 removes every restaurant pin.
	 */
	private float MIN_MAP_ZOOM = 15;
	/**
	 * The single pin for the restaurant passed in the intent, added by setOnlyRestaurantIcon.
	 */
	private Marker mRestaurantMarker;
	private Restaurant mRestaurant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);

		// Setup connect views
		connectViews();

		// Setup listener
		setListener();

		// setup main fragment
		setMainFragment(savedInstanceState);

		// Hides the map container until setMap(true) and prepares the maps library, or shows the
		// Play services error dialog.
		setInit();

		// Get route detail
		getRouteDetail();

		// mCloseActivityListener is created in setListener, so this line has to stay after that
		// call or it would attach null.
		mRouteCloseButton.setOnClickListener(mCloseActivityListener);

		GRTrackingManager.logEvent(this, "Bus Search- Bus Routes Selected", null);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume this is the first path that reaches getGoogleMap, so it can also
		// create the MapFragment; any exception along the way is caught inside setMapRestaurant.
		setMapRestaurant();
		// If the bottom panel has nothing to show, it is hidden so it takes no space.
		if (!mBusRouteMapBottom.hasContent()) {
			showBottomContainer(false);
		}
		
		// Flurry tracking
		GRTrackingManager.startTrackingSession(this);
	}

	@Override
	protected void onPause() {

		// Flurry tracking
		GRTrackingManager.stopTrackingSession(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancels the route detail task and the delayed map task before the activity is torn down.
		terminateTasks();
		super.onDestroy();
	}

	/**
	 * Has to run right after setContentView, because every later step uses these fields.
	 */
	private void connectViews() {
		mRouteCloseButton = (Button) findViewById(R.id.btn_route_close);
		mMapContainerLayout = (RelativeLayout) findViewById(R.id.map_container);
		mRouteBottomLayout = (RelativeLayout) findViewById(R.id.route_bottom_container);
		mBusRouteMapBottom = (RouteMapBottom) findViewById(R.id.route_map_bottom_bus);
		mMapLocationButton = (Button) findViewById(R.id.btn_map_location);
		mMapRestaurantButton = (Button) findViewById(R.id.btn_map_restaurant);

		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_route_display);
		mReload = (Reload) findViewById(R.id.reload_route_display);
	}

	private void setListener() {
		mCloseActivityListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		};

		mMapLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMapLocation();
			}
		});

		mMapRestaurantButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag first so that setMapRestaurant either fetches pins or removes
				// them.
				isRestaurantShown = !isRestaurantShown;
				setMapRestaurant();
			}
		});

		// Tapping a restaurant in the bottom panel opens its detail screen.
		mBusRouteMapBottom.setOnRestaurantItemClicked(new RouteMapBottom.OnRestaurantItemClicked() {

			@Override
			public void onRestaurantClicked(Restaurant restaurant, View view) {
				toRestaurant(restaurant);
			}
		});
	}

	/**
	 * Passes the Restaurant as the "restaurant" extra. A failure to start the activity is printed
	 * and does not crash the tap.
	 */
	protected void toRestaurant(Restaurant restaurant) {
		Intent restaurantIntent = new Intent(RouteDisplayActivity.this, RestaurantDetailActivity.class);
		restaurantIntent.putExtra("restaurant", restaurant);

		restaurantIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		try {
			startActivity(restaurantIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Centres on the current fix at zoom 15 over 300 ms. Nothing happens while the map has no
	 * location fix, because getMyLocation returns null then.
	 */
	protected void showMapLocation() {
		Location myLocation = getGoogleMap().getMyLocation();
		if (myLocation != null) {
			CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 15);
			getGoogleMap().animateCamera(center, 300, null);
		}
	}

	/**
	 * When shown, this queries restaurants around the camera target. An exception, for example
	 * while the map is still null, is caught before the button is switched on. When hidden, it
	 * removes all restaurant pins.
	 */
	protected void setMapRestaurant() {
		if (isRestaurantShown) {
			try {
				setRestaurantMarker(getGoogleMap().getCameraPosition());

				// set button set restaurant to ON
				mMapRestaurantButton.setBackgroundResource(R.drawable.btn_restaurant_on);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			removeAllRestaurantsPins();
			// The bottom panel stays when it shows a bus stop and is hidden only when it shows
			// restaurants.
			if (!mBusRouteMapBottom.getIsBus()) {
				showBottomContainer(false);
			}
			mMapRestaurantButton.setBackgroundResource(R.drawable.btn_restaurant_off);
		}
	}

	protected void closeActivity() {
		finish();
	}

	/**
	 * Returns null when the activity was started without extras.
	 */
	public Bundle getArguments() {
		if (mRouteBundle == null) {
			mRouteBundle = getIntent().getExtras();
		}
		return mRouteBundle;
	}

	/**
	 * Lazily taken from the "bus_route" extra. setRouteDetail later replaces it with the fetched
	 * result, and all later calls see that one. Returns null when the extras or the key are
	 * missing.
	 */
	public BusRouteResult getBusRouteResult() {
		if (mBusRouteResult == null) {
			if (getArguments() != null) {
				mBusRouteResult = (BusRouteResult) getArguments().getSerializable("bus_route");
			}
		}
		return mBusRouteResult;
	}

	public Restaurant getRestaurant() {
		if (mRestaurant == null) {
			if (getArguments() != null) {
				mRestaurant = (Restaurant) getArguments().getSerializable("restaurant");
			}
		}
		return mRestaurant;
	}

	/**
	 * A null result is ignored and the current view stays as it is.
	 */
	private void setRouteDetail(BusRouteResult busRouteResult) {
		if (busRouteResult != null) {
			mBusRouteResult = busRouteResult;
			startFragment(getRouteListFragment());
		}
	}

	/**
	 * Starts from the intent's route result and cancels any earlier request, so only the latest
	 * response is applied. The Reload button calls this method again to retry.
	 */
	private void getRouteDetail() {
		BusRouteResult busRouteResult = getBusRouteResult();
		if (mGetRouteDetailTask != null) {
			mGetRouteDetailTask.cancelTask();
			mGetRouteDetailTask = null;
		}
		mGetRouteDetailTask = new GetRouteDetailTask(busRouteResult) {

			@Override
			protected void onPreExecute() {
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(BusRouteResult result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				// A null result is the failure case: the spinner is already hidden, and the retry
				// view is wired and shown.
				if (result != null) {
					setRouteDetail(result);
				} else {
					mReload.setReloadClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getRouteDetail();
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mGetRouteDetailTask.startTask();
	}

	/**
	 * On a fresh launch mMainFragment stays null until the route detail arrives.
	 */
	private void setMainFragment(Bundle savedInstanceState) {
		// If activity is recreated and has not outlived the fragment then the fragment will still be there
		if (savedInstanceState != null) {
			mMainFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		}
	}

	/**
	 * replace leaves exactly one of the list or map fragments in the container; null is ignored.
	 */
	public void startFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			mMainFragment = fragment;
			fragmentTransaction.replace(R.id.fragment_container, mMainFragment);

			fragmentTransaction.commit();
		}
	}

	public void clearMainFragment() {
		if (mMainFragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(mMainFragment);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Runs before any map call, so that the maps library is set up first.
	 */
	private void setInit() {
		mMapContainerLayout.setVisibility(View.INVISIBLE);

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			MapsInitializer.initialize(this);
		} else {
			GooglePlayServicesUtil.showErrorDialogFragment(resultCode, this, 9000);
		}
	}

	/**
	 * Null while there is no bus route result. Once built it holds the intent restaurant, possibly
	 * null, and the bus route, and it is reused for every fragment.
	 */
	private Bundle getArgumentsForFragment() {
		if (mArgumentsForFragment == null) {
			if (getBusRouteResult() != null) {
				mArgumentsForFragment = new Bundle();
				mArgumentsForFragment.putSerializable("restaurant", getRestaurant());
				mArgumentsForFragment.putSerializable("bus_route", mBusRouteResult);
			}
		}
		return mArgumentsForFragment;
	}

	/**
	 * Setting the field to null first makes the check always pass, so each call builds a new list
	 * fragment.
	 */
	private RouteListFragment getRouteListFragment() {
		mRouteListFragment = null;
		if(mRouteListFragment == null) {
			mRouteListFragment = new RouteListFragment();
			mRouteListFragment.setArguments(getArgumentsForFragment());
		}
		// Restores the expanded state that getRouteMapFragment saved into the shared result when
		// the map was opened.
		mRouteListFragment.isExpanded = getBusRouteResult().isExpanded;
		return mRouteListFragment;
	}

	/**
	 * Always builds a new map fragment. Before that it copies the list fragment's location_seq and
	 * isExpanded into the shared result, which the map code reads. This needs mRouteListFragment
	 * to be set, so the list must have been shown first.
	 */
	private RouteMapFragment getRouteMapFragment() {
		mRouteMapFragment = null;
		if(mRouteMapFragment == null) {
			// copy the list fragment state to the bus route result
			getBusRouteResult().location_seq = mRouteListFragment.location_seq;
			getBusRouteResult().isExpanded = mRouteListFragment.isExpanded;
			mRouteMapFragment = new RouteMapFragment();
			mRouteMapFragment.setArguments(getArgumentsForFragment());
		}
		return mRouteMapFragment;
	}
	
	/**
	 * Order matters here: swap in the map fragment, make sure the MapFragment exists, fill the
	 * bottom panel, then restart the delayed SetMapTask that draws the pins. Cancelling the
	 * earlier task stops repeated taps from stacking draws.
	 */
	@Override
	public void onMapRouteViewClick(View v) {
		if (getBusRouteResult() != null) {
			startFragment(getRouteMapFragment());
			getMapFragment();
			setMapBottomDetail();
			if (mSetMapTask != null) {
				mSetMapTask.cancelTask();
				mSetMapTask = null;
			}
			mSetMapTask = new SetMapTask();
			mSetMapTask.startTask();
		}
	}

	/**
	 * If a restaurant came in the intent, the nearby lookup is switched off for good and its
	 * button hidden. Otherwise the query runs at the camera target, passed as strings, only when
	 * zoom is at least MIN_MAP_ZOOM.
	 */
	private void setRestaurantMarker(CameraPosition cameraPosition) {

		if (getRestaurant() != null) {
			isRestaurantShown = false;
			mMapRestaurantButton.setVisibility(View.GONE);
		} else {
			mMapRestaurantButton.setVisibility(View.VISIBLE);
		}

		if (isRestaurantShown) {
			LatLng middleLatLng = cameraPosition.target;
			float currentMapZoom = cameraPosition.zoom;

			String latString = String.valueOf(middleLatLng.latitude);
			String longString = String.valueOf(middleLatLng.longitude);
			if (currentMapZoom >= MIN_MAP_ZOOM) {
				getNearbyRestaurants(latString, longString);
			} else {
				if (mRestaurantMarkers != null) {
					removeAllRestaurantsPins();
				}
			}
		}
	}

	/**
	 * Adds one pin for the intent restaurant. Its snippet is a one-element JSON array in the same
	 * shape setRestaurantsMap uses, so the click handler reads it the same way. The pin is also
	 * shown in the bottom panel. Latitude and longitude must be numeric strings, or parseDouble
	 * throws.
	 */
	private void setOnlyRestaurantIcon() {
		Restaurant restaurant = getRestaurant();
		if (restaurant != null) {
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
				e.printStackTrace();
				jObject = null;
			}
			// If building the JSON fails, the snippet becomes "[]", and a tap on that pin then
			// finds no restaurants and shows nothing.
			if (jObject != null)
				jArray.put(jObject);

			boolean isFeatured;

			double lat = Double.parseDouble(restaurant.latitude);
			double lng = Double.parseDouble(restaurant.longitude);
			LatLng latlng = new LatLng(lat, lng);
			isFeatured = restaurant.isFeatured;

			// Featured restaurants get the alternate pin drawable.
			int resourceId = isFeatured ? R.drawable.restaurant_100_pin : R.drawable.restaurant_pin;
			mRestaurantMarker = getGoogleMap().addMarker(new MarkerOptions().position(latlng).snippet(jArray.toString())
					.icon(BitmapDescriptorFactory.fromResource(resourceId)));

			showBottomContainer(true);
			ArrayList<Restaurant> tempRestaurants = new ArrayList<Restaurant>();
			tempRestaurants.add(restaurant);
			showMapDetail(tempRestaurants);
		}
	}

	/**
	 * A location_seq of 0 or more is a flat index across all routes' stop lists.
	 * getSectionForPosition maps it to a route, whose first start stop, or else first stop,
	 * supplies only route_no. The stop shown is location_seq + 1; for example, 3 in the first
	 * route shows element 3 of its list.
	 */
	private void setMapBottomDetail() {
		if (getBusRouteResult() != null) {
			if (getBusRouteResult().location_seq >= 0) {
				BusStopItem busStopItem;
				if (!mBusRouteResult.busRoutes.get(getSectionForPosition(getBusRouteResult().location_seq)).startBusStop.isEmpty()) {
					busStopItem = mBusRouteResult.busRoutes.get(getSectionForPosition(getBusRouteResult().location_seq))
							.startBusStop.get(0);
				} else {
					busStopItem = getBusStopArray(getSectionForPosition(getBusRouteResult().location_seq)).get(0);
				}
				if (busStopItem != null) {
					showMapDetail(busStopItem.route_no, getBusRouteResult().location_seq + 1);
				}
			} else {
				// With no location index, the panel shows the first route's first start stop, or
				// its first listed stop, by that stop's own stop_seq.
				BusStopItem busStopItem;
				if (!mBusRouteResult.busRoutes.get(0).startBusStop.isEmpty()) {
					busStopItem = mBusRouteResult.busRoutes.get(0).startBusStop.get(0);
				} else {
					busStopItem = getBusStopArray(0).get(0);
				}
				if (busStopItem != null) {
					showMapDetail(busStopItem.route_no, busStopItem.stop_seq);
				}
			}
		}
	}

	/**
	 * Clearing the map also removes every restaurant marker, so mMarkerSet is emptied with it;
	 * otherwise its items would point at removed markers. The false branch cancels the pending
	 * draw and hides the map and the panel.
	 */
	private void setMap(boolean isMap) {
		if (isMap) {
			if (getGoogleMap() != null) {
				mMarkerOptions.clear();
				getGoogleMap().clear();
				mMarkerSet.clear();
			}
			mMapContainerLayout.setVisibility(View.VISIBLE);
			// Type 2 draws markers only after the bounds animation calls back through
			// mMapCallback; other types draw at once.
			if (getBusRouteResult().type == DISPLAY_BUS) {
				new SetBusAreaOnMapTask().startTask();
			} else {
				setMapMarker();
			}
		} else {
			showBottomContainer(false);
			if (mSetMapTask != null) {
				mSetMapTask.cancelTask();
				mSetMapTask = null;
			}
			if (getGoogleMap() != null) {
				mMarkerOptions.clear();
				getGoogleMap().clear();
				System.gc();
			}
			mMapContainerLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The camera listener makes every camera move run setRestaurantMarker, and through it a new
	 * nearby query.
	 */
	private void setMapMarker() {
		new SetGoogleMapMarkerTask(new WeakReference<GoogleMap>(getGoogleMap())).startTask();
		setMarkerOnClick();
		getGoogleMap().setOnCameraChangeListener(mMapCameraListener);
	}

	/**
	 * Both finish and cancel draw the markers, so the pins appear even if the bounds animation is
	 * interrupted.
	 */
	GoogleMap.CancelableCallback mMapCallback = new GoogleMap.CancelableCallback() {

		@Override
		public void onFinish() {
			setMapMarker();
		}

		@Override
		public void onCancel() {
			setMapMarker();
		}
	};

	GoogleMap.OnCameraChangeListener mMapCameraListener = new GoogleMap.OnCameraChangeListener() {

		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			setRestaurantMarker(cameraPosition);
		}
	};

	/**
	 * Cancels any earlier query so that only the latest camera position's results are drawn. A
	 * null result leaves the current pins as they are.
	 */
	private void getNearbyRestaurants(String lat, String lng) {
		if (mGetNearbyRestaurantsTask != null) {
			mGetNearbyRestaurantsTask.cancelTask();
			mGetNearbyRestaurantsTask = null;
		}
		mGetNearbyRestaurantsTask = new GetNearbyRestaurantsByLocationTask(lat, lng, 0, 30) {
			@Override
			protected void onPostExecute(ArrayList<Restaurant> result) {
				super.onPostExecute(result);
				if (result != null) {
					setRestaurantsMap(result);
				}
			}
		};
		mGetNearbyRestaurantsTask.startTask();
	}

	/**
	 * Before the pass, every existing item is marked with status 1, and each restaurant is offered
	 * to the existing items, then to the items created in this pass, then gets a new pinned item.
	 * Items still at status 1 afterwards are removed with their marker. For example, a non-null
	 * empty result removes every restaurant pin.
	 */
	private void setRestaurantsMap(ArrayList<Restaurant> restaurants) {

		ArrayList<MapMarkerItem> tempItems = new ArrayList<MapMarkerItem>();

		// change all status to 1 for removing marker not in restaurants list
		for (MapMarkerItem item : mMarkerSet) {
			item.setStatus(1);
		}

		boolean hasAdd = false;
		// check if restaurant already in set
		for (Restaurant restaurant : restaurants) {

			// Reset for each restaurant, so a match for one restaurant does not carry over to the
			// next.
			hasAdd = false;
			// find having restaurant marker in mapSets
			for (MapMarkerItem mapMarkerItem : mMarkerSet) {
				hasAdd = mapMarkerItem.tryAdd(restaurant);
				if (hasAdd)
					break;
			}

			// check if set temp adds the restaurant
			if (!hasAdd)
			for (MapMarkerItem mapMarkerItem : tempItems) {
				hasAdd = mapMarkerItem.tryAdd(restaurant);
				if (hasAdd)
					break;
			}

			// create pin when item is not found.
			if (!hasAdd) {
				MapMarkerItem item = new MapMarkerItem();
				// Status 0 keeps the new item out of the removal loop below.
				item.setStatus(0);
				item.restaurants.add(restaurant);

				// The snippet has the same array shape as setOnlyRestaurantIcon and is parsed by
				// the second branch of the marker click handler.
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
					e.printStackTrace();
					jObject = null;
				}
				if (jObject != null)
					jArray.put(jObject);

				boolean isFeatured;

				double lat = Double.parseDouble(restaurant.latitude);
				double lng = Double.parseDouble(restaurant.longitude);
				LatLng latlng = new LatLng(lat, lng);
				isFeatured = restaurant.isFeatured;

				int resourceId = isFeatured ? R.drawable.restaurant_100_pin : R.drawable.restaurant_pin;
				item.marker = getGoogleMap().addMarker(
						new MarkerOptions().position(latlng).snippet(jArray.toString())
								.icon(BitmapDescriptorFactory.fromResource(resourceId)));
				tempItems.add(item);
			}
		}

		// remove not found marker
		for (Iterator<MapMarkerItem> iter = mMarkerSet.iterator(); iter.hasNext();) {
			MapMarkerItem item = iter.next();
			if (item.getStatus() == 1) {
				item.marker.remove();
				iter.remove();
			}
		}

		// put temp list to hashset
		for (MapMarkerItem mapMarkerItem : tempItems) {
			mMarkerSet.add(mapMarkerItem);
		}

		// clean list
		tempItems.clear();
	}

	/**
	 * Each marker is removed from the map before the set is emptied, so no pin is left orphaned.
	 */
	private void removeAllRestaurantsPins() {
		if (mMarkerSet != null) {
			for (MapMarkerItem item : mMarkerSet) {
				item.marker.remove();
			}
			mMarkerSet.clear();
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden panel takes no layout space.
	 */
	private void showBottomContainer(boolean isShow) {
		isButtomShown = isShow;
		if (isButtomShown) {
			mRouteBottomLayout.setVisibility(View.VISIBLE);
		} else {
			mRouteBottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * stop_seq is a 1-based position in the route's selected stop list; stop_seq 5 reads element
	 * 4. An unknown route_no gives index -1, and then nothing is shown.
	 */
	private void showMapDetail(String route_no, int stop_seq) {

		if (getRouteIndex(route_no) >= 0) {

			int index = getRouteIndex(route_no);

			ArrayList<BusStopItem> busStopItems;

			if (getBusRouteResult().busRoutes.get(index).bound == DISTANCE_1 || getBusRouteResult().type == 1)
				busStopItems = getBusRouteResult().busRoutes.get(index).busStopsArray;
			else
				busStopItems = getBusRouteResult().busRoutes.get(index).busStopsArray2;

			BusStopItem busStopItem = busStopItems.get(stop_seq - 1);

			showBottomContainer(true);

			// set bus status
			busStopItem.status = getBusStatus(stop_seq - 1, index);

			// set isLocation value
			if (getBusRouteResult().location_seq >= 0) {
				// location_seq is a flat index across routes; getItem resolves it, and the stop
				// counts as the user's location only when both route_no and stop_seq match.
				BusStopItem locationItem = getItem(getBusRouteResult().location_seq);
				if (locationItem.route_no.equals(route_no) && locationItem.stop_seq == stop_seq) {
					busStopItem.isLocation = true;
				} else {
					busStopItem.isLocation = false;
				}
			}

			mBusRouteMapBottom.setBusStopItem(busStopItem);
		}
	}

	/**
	 * An empty list leaves the panel unchanged.
	 */
	private void showMapDetail(ArrayList<Restaurant> restaurants) {

		if (!restaurants.isEmpty()) {
			showBottomContainer(true);
			mBusRouteMapBottom.setRestaurants(restaurants);
		}
	}

	/**
	 * Bus pins carry a JSON object {route_no, stop_seq} and restaurant pins a JSON array. Each
	 * snippet makes one of the two parsers throw: an array snippet fails the object parse, which
	 * is caught, and is then read as restaurants, returning true. An object snippet shows its stop
	 * and then fails the array parse, returning false, which leaves the map's default click
	 * handling in place.
	 */
	private void setMarkerOnClick() {
		if (getGoogleMap() != null) {
			getGoogleMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					String markerString = marker.getSnippet();
					Utility.Log("On Marker Clicked: " + markerString);
					try {
						JSONObject jObject = new JSONObject(markerString);
						String route_no = jObject.optString("route_no");
						int stop_seq = jObject.optInt("stop_seq");

						showMapDetail(route_no, stop_seq);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						JSONArray jArray = new JSONArray(markerString);
						String featureString = null;
						ArrayList<Restaurant> tempRestaurants = new ArrayList<Restaurant>();
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject tempObject = jArray.getJSONObject(i);
							Restaurant tempRestaurant = new Restaurant();
							tempRestaurant.id = tempObject.optString("id");
							tempRestaurant.name = tempObject.optString("name");
							tempRestaurant.address = tempObject.optString("address");
							tempRestaurant.thumbnail = tempObject.optString("thumbnail");
							tempRestaurant.isFeatured = tempObject.optBoolean("isFeatured", false);
							tempRestaurant.latitude = tempObject.optString("latitude");
							tempRestaurant.longitude = tempObject.optString("longitude");
							tempRestaurants.add(tempRestaurant);

							// remember the first featured restaurant
							if (tempRestaurant.isFeatured && featureString == null)
								featureString = tempRestaurant.name;
						}

						// At most one event is logged per tap, named after the first featured
						// restaurant.
						if (featureString != null) {
							GRTrackingManager.logEvent(RouteDisplayActivity.this, "Bus Search- 100 Restaurants Selected",
									GRTrackingManager.getFlurryMap("Restaurant", featureString));
						}

						showMapDetail(tempRestaurants);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					return true;

				}
			});
		}
	}

	/**
	 * Linear search for the first route with an equal route_no; returns -1 when none matches.
	 */
	private int getRouteIndex(String route_no) {
		for (int i = 0; i < getBusRouteResult().busRoutes.size(); i++) {
			BusRoute busRoute = getBusRouteResult().busRoutes.get(i);
			if (busRoute.route_no.equals(route_no)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The stop's coordinates are strings, parsed here.
	 */
	private LatLng getLatLngfromBusStopItem(BusStopItem busStopItem) {
		double lat = Double.valueOf(busStopItem.latitude);
		double lng = Double.valueOf(busStopItem.longitude);
		return new LatLng(lat, lng);
	}

	/**
	 * Centre priority is the app-wide location place when location_seq is at least -1 and a place
	 * is set, then the intent restaurant, then the first route's first start stop or first stop.
	 * Returns null when there is no bus route result.
	 */
	private LatLng getLatLng() {
		if (getBusRouteResult() != null) {
			if (getBusRouteResult().location_seq >= -1 && AppApplication.sLocationPlace != null) {
				double lat = Double.valueOf(AppApplication.sLocationPlace.latitude);
				double lng = Double.valueOf(AppApplication.sLocationPlace.longitude);
				return new LatLng(lat, lng);
			} else if (getRestaurant() != null) {
				double lat = Double.valueOf(getRestaurant().latitude);
				double lng = Double.valueOf(getRestaurant().longitude);
				return new LatLng(lat, lng);
			} else {
				BusStopItem busStopItem;
				if (!mBusRouteResult.busRoutes.get(0).startBusStop.isEmpty()) {
					busStopItem = mBusRouteResult.busRoutes.get(0).startBusStop.get(0);
				} else {
					busStopItem = getBusStopArray(0).get(0);
				}
				if (busStopItem != null) {
					return getLatLngfromBusStopItem(busStopItem);
				}
			}
		}
		return null;
	}

	/**
	 * The map opens already positioned, because the camera is set in the options the MapFragment
	 * is created with.
	 */
	private GoogleMapOptions setMapCenterInit(LatLng latlng, float zoom) {
		CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(latlng, zoom);
		GoogleMapOptions options = new GoogleMapOptions().camera(cameraPosition);

		return options;
	}

	/**
	 * Cache key for a pin bitmap. For example, route 0, status 0, stop_seq 7 gives
	 * "route_map_pin_red_7", and route 1 with status 3 gives "route_map_pin_green_change".
	 * isLocation replaces the name but keeps the colour. Any change to getMarkerView needs a
	 * matching key change, or cached images are reused.
	 */
	private String getMarkerName(int i, int j, BusStopItem busStopItem) {
		String name, bgName;
		if (i == 0) {
			bgName = "red";
		} else {
			bgName = "blue";
		}

		switch (busStopItem.status) {
			case 1:
				name = "start";
				break;
			case 2:
				name = "end";
				break;
			case 3:
				bgName = "green";
				name = "change";
				break;
			default:
				name = String.valueOf(busStopItem.stop_seq);
				break;
		}
		if (busStopItem.isLocation) {
			name = "location";
		}

		return "route_map_pin_" + bgName + "_" + name;
	}

	/**
	 * Inflated without a parent, for rendering to a bitmap. The background depends on whether this
	 * is the first route; the status picks either an icon or the sequence number; the location
	 * overlay hides both.
	 */
	private View getMarkerView(int i, int j, BusStopItem busStopItem) {
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.marker_route_bus, null);
		TextView busSeqTextView = (TextView) view.findViewById(R.id.bus_seq);
		ImageView busPinBgView = (ImageView) view.findViewById(R.id.bg_marker);
		ImageView busPinIconView = (ImageView) view.findViewById(R.id.bus_status);
		ImageView busLocationView = (ImageView) view.findViewById(R.id.bus_location);

		if (i == 0) {
			// set bg pin marker
			busPinBgView.setImageResource(R.drawable.pin_bus_stop);
		} else { // bus route
			// set bg pin marker
			busPinBgView.setImageResource(R.drawable.bus_pin_blue);
		}

		// set bus Number, icon start/end/change
		switch (busStopItem.status) {
			case 1:// Start bus stop
				// set view
				busSeqTextView.setVisibility(View.INVISIBLE);
				busPinIconView.setImageResource(R.drawable.icn_on_bus_route_s);
				busPinIconView.setVisibility(View.VISIBLE);
				break;
			case 2:// End bus stop
				busSeqTextView.setVisibility(View.INVISIBLE);
				busPinIconView.setImageResource(R.drawable.icn_off_bus_route_s);
				busPinIconView.setVisibility(View.VISIBLE);
				break;
			case 3:// Change bus stop
				busSeqTextView.setVisibility(View.INVISIBLE);
				busPinBgView.setImageResource(R.drawable.bus_pin_green);
				busPinIconView.setImageResource(R.drawable.icn_bus_change_stop_s);
				busPinIconView.setVisibility(View.VISIBLE);
				break;
			default: // normal stops
				busSeqTextView.setVisibility(View.VISIBLE);
				busSeqTextView.setText(String.valueOf(busStopItem.stop_seq));
				busPinIconView.setVisibility(View.INVISIBLE);
				break;
		}

		if (busStopItem.isLocation) { // location stops
			busSeqTextView.setVisibility(View.INVISIBLE);
			busPinIconView.setVisibility(View.INVISIBLE);
			busLocationView.setVisibility(View.VISIBLE);
		} else {
			busLocationView.setVisibility(View.INVISIBLE);
		}

		return view;

	}

	/**
	 * position indexes the route's selected stop list. Matching against startBusStop and
	 * endBusStop is by stop_seq, and start wins. On a transit result, the second route's start or
	 * the first route's end becomes 3. For example, with isTransit, index 0 and an end match give
	 * 3; without transit they give 2.
	 */
	private int getBusStatus(int position, int index) {
		int status = 0; // 0: default
		// 1: start
		// 2: end
		// 3: change bus stop

		BusRoute currentBusRoute = mBusRouteResult.busRoutes.get(index);
		Utility.Log("getBusStatus bound: " + currentBusRoute.bound);
		ArrayList<BusStopItem> busStopItems;
		if (currentBusRoute.bound == DISTANCE_1 || getBusRouteResult().type == 1)
			busStopItems = currentBusRoute.busStopsArray;
		else
			busStopItems = currentBusRoute.busStopsArray2;

		BusStopItem busStopItem = busStopItems.get(position);

		if (status == 0) {
			for (int i = 0; i < currentBusRoute.startBusStop.size(); i++)
				if (busStopItem.stop_seq == currentBusRoute.startBusStop.get(i).stop_seq) {
					status = 1;
					break;
				}
		}
		if (status == 0) {
			for (int i = 0; i < currentBusRoute.endBusStop.size(); i++)
				if (busStopItem.stop_seq == currentBusRoute.endBusStop.get(i).stop_seq) {
					status = 2;
					break;
				}
		}

		if ((status == 1 && index == 1 && mBusRouteResult.isTransit) || (status == 2 && index == 0 && mBusRouteResult.isTransit)) {
			status = 3;
		}
		return status;
	}

	/**
	 * Created once, with its camera centred on getLatLng at zoom 15. It is added to R.id.map
	 * through the platform fragment manager, separate from the support manager that swaps the list
	 * and map fragments.
	 */
	private MapFragment getMapFragment() {
		if (mMapFragment == null) {
			mMapFragment = MapFragment.newInstance(setMapCenterInit(getLatLng(), 15));
			android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.map, mMapFragment);
			fragmentTransaction.commit();
		}
		return mMapFragment;
	}

	/**
	 * If getMap returns null, the settings calls throw and are caught, and the field stays null,
	 * so the next call tries again. Enabling my-location can also throw without location
	 * permission.
	 */
	private GoogleMap getGoogleMap() {
		if (mGoogleMap == null) {
			// Try to obtain the map from the MapFragment.
			mGoogleMap = getMapFragment().getMap();
			try {
				mGoogleMap.setMyLocationEnabled(true);
				mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
				mGoogleMap.getUiSettings().setCompassEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mGoogleMap;
	}

	/**
	 * The map is torn down first, then the list is swapped back in.
	 */
	@Override
	public void onListRouteViewClick(View v) {
		if (getBusRouteResult() != null) {
			setMap(false);
			startFragment(getRouteListFragment());
		}
	}

	/**
	 * Lays the view out at screen size and draws it into an ARGB_8888 bitmap of its measured size.
	 * A zero measured size makes createBitmap throw, and GetGoogleMapMarkerTask catches that.
	 */
	public Bitmap createDrawableFromView(View view) {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.measure(metrics.widthPixels, metrics.heightPixels);
		view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	/**
	 * Same list selection rule as the DISTANCE_1 checks, written with the literal 1.
	 */
	private ArrayList<BusStopItem> getBusStopArray(int index) {
		Utility.Log("getBusStopArray bound: " + getBusRouteResult().busRoutes.get(index).bound);
		if (getBusRouteResult().busRoutes.get(index).bound == 1 || getBusRouteResult().type == 1) {
			return getBusRouteResult().busRoutes.get(index).busStopsArray;
		} else {
			return getBusRouteResult().busRoutes.get(index).busStopsArray2;
		}
	}

	/**
	 * Walks the routes' stop lists as one flat sequence. With list sizes 5 and 8, position 7 gives
	 * route 1, item 2, and a position of 13 or more gives null.
	 */
	public BusStopItem getItem(int position) {
		int c = 0;
		for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
			if (position >= c && position < c + getBusStopArray(i).size()) {
				return getBusStopArray(i).get(position - c);
			}
			c += getBusStopArray(i).size();
		}
		return null;
	}

	/**
	 * Same walk as getItem, but an out-of-range position returns 0, the first route, instead of a
	 * failure value. With sizes 5 and 8, 12 gives 1 and 13 gives 0.
	 */
	public int getSectionForPosition(int position) {
		int c = 0;
		for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
			if (position >= c && position < c + getBusStopArray(i).size()) {
				return i;
			}
			c += getBusStopArray(i).size();
		}
		return 0;
	}

	/**
	 * Fits the camera to the first route's stops only, with 150 px padding over 300 ms;
	 * mMapCallback then draws the markers. The first route needs at least one stop, or building
	 * the bounds throws.
	 */
	class SetBusAreaOnMapTask extends BaseAsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			LatLngBounds.Builder newbuilder = new LatLngBounds.Builder();

			for (BusStopItem busStopItem : getBusStopArray(0)) {
				double lat = Double.parseDouble(busStopItem.latitude);
				double lng = Double.parseDouble(busStopItem.longitude);
				newbuilder.include(new LatLng(lat, lng));
			}

			mLatLngBounds = newbuilder.build();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			CameraUpdate update = CameraUpdateFactory.newLatLngBounds(mLatLngBounds, 150);
			getGoogleMap().animateCamera(update, 300, mMapCallback);
		}

	}

	/**
	 * doInBackground only collects each stop's data and sets its status and isLocation.
	 * onPostExecute starts one GetGoogleMapMarkerTask per stop, then adds the intent restaurant
	 * pin and starts the nearby restaurant query.
	 */
	class SetGoogleMapMarkerTask extends BaseAsyncTask<Void, Void, Void> {

		private WeakReference<GoogleMap> mMapReference;

		private ArrayList<GetViewData> mMapMarkerTasks = new ArrayList<GetViewData>();

		public SetGoogleMapMarkerTask(WeakReference<GoogleMap> mapReference) {
			mMapReference = mapReference;
		}

		@Override
		protected Void doInBackground(Void... params) {
			setMapMarker();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!mMapMarkerTasks.isEmpty())
				for (GetViewData getViewData : mMapMarkerTasks) {
					ArrayList<BusStopItem> busStopArray = getViewData.busStopArray;
					if (busStopArray != null && !busStopArray.isEmpty()) {
						new GetGoogleMapMarkerTask(getViewData.i, getViewData.j, busStopArray.get(getViewData.j), mMapReference,
								RouteDisplayActivity.this).startTask();
					}
				}
			// This runs right after the per-stop tasks are started, not after they finish.
			setOnlyRestaurantIcon();

			setRestaurantMarker(getGoogleMap().getCameraPosition());
		}

		/**
		 * This method shadows the activity's setMapMarker; inside this task the name refers to
		 * this one.
		 */
		private void setMapMarker() {
			if (getGoogleMap() != null) {
				for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
					BusRoute busRoute = mBusRouteResult.busRoutes.get(i);
					Utility.Log("setMapMarker busRoute.bound: " + busRoute.bound);

					ArrayList<BusStopItem> busStopItems;

					if (busRoute.bound == DISTANCE_1 || getBusRouteResult().type == 1) {
						busStopItems = busRoute.busStopsArray;
					} else {
						busStopItems = busRoute.busStopsArray2;
					}

					for (int j = 0; j < busStopItems.size(); j++) {
						GetViewData getViewData = new GetViewData();
						getViewData.i = i;
						getViewData.j = j;
						getViewData.busStopArray = busStopItems;
						// Status has to be set before GetGoogleMapMarkerTask is built, because its
						// constructor derives the cache key from it.
						getViewData.busStopArray.get(j).status = getBusStatus(j, i);

						// mark the stop at the user's location
						if ((mBusRouteResult.location_seq + 1) == getViewData.busStopArray.get(j).stop_seq) {
							getViewData.busStopArray.get(j).isLocation = true;
						} else {
							getViewData.busStopArray.get(j).isLocation = false;
						}

						mMapMarkerTasks.add(getViewData);
					}
				}
			}
		}

		/**
		 * i is the route index, j the stop index, and busStopArray the same list the stop belongs
		 * to.
		 */
		private class GetViewData {
			ArrayList<BusStopItem> busStopArray;
			int i;
			int j;
		}
	}

	/**
	 * Gets a pin bitmap from the cache by its name, or renders and caches it, then adds the marker
	 * with a JSON {route_no, stop_seq} snippet for the click handler. The map and the context are
	 * held through weak references.
	 */
	private class GetGoogleMapMarkerTask extends BaseAsyncTask<Void, Void, Bitmap> {

		private String mImageName;
		private WeakReference<GoogleMap> mMap;
		private BusStopItem mBusStopItem;
		private WeakReference<Context> mContext;
		private View mView;

		private int i, j;

		public GetGoogleMapMarkerTask(int i, int j, BusStopItem busStopItem, WeakReference<GoogleMap> mapReference, Context context) {
			this.i = i;
			this.j = j;
			mBusStopItem = busStopItem;
			mMap = mapReference;
			mContext = new WeakReference<Context>(context);
			// The key is computed at construction, from the stop's status and isLocation at that
			// moment.
			mImageName = getMarkerName(i, j, busStopItem);
		}

		private Context getContext() {
			return mContext != null ? mContext.get() : null;
		}

		private GoogleMap getMyMap() {
			return mMap != null ? mMap.get() : null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				LatLng latlng = new LatLng(Double.valueOf(mBusStopItem.latitude), Double.valueOf(mBusStopItem.longitude));
				JSONObject jObject = new JSONObject();
				try {
					jObject.put("route_no", mBusStopItem.route_no);
					jObject.put("stop_seq", mBusStopItem.stop_seq);
					MarkerOptions marker = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromBitmap(result))
							.snippet(jObject.toString());

					mMarkerOptions.add(marker);

					// The marker is also kept in mMarkerOptions, which setMap empties when it
					// clears the map.
					getMyMap().addMarker(marker);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		public View getPinView() {
			if (mView == null) {
				mView = getMarkerView(i, j, mBusStopItem);
			}
			return mView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bmp = null;
			try {
				if (getContext() != null && Cache.isImageCached(getContext(), mImageName)) {
					bmp = Cache.getImage(getContext(), mImageName);
				}
				if (bmp == null) {
					bmp = createDrawableFromView(getPinView());
					// A bitmap with zero width is not cached, so a bad render is not reused later.
					if (bmp != null && bmp.getWidth() > 0) {
						Cache.saveImage(getContext(), mImageName, bmp);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Utility.Error("Error in GetThumbnailTask!");
			}
			return bmp;
		}
	}

	/**
	 * Waits 500 ms and then calls setMap(true). onMapRouteViewClick, setMap(false) and
	 * terminateTasks cancel it through mSetMapTask.
	 */
	class SetMapTask extends BaseAsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... unused) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			setMap(true);
		}
	}

	/**
	 * Only the route detail task and the delayed map task are tracked here.
	 */
	private void terminateTasks() {
		if (mGetRouteDetailTask != null) {
			mGetRouteDetailTask.cancelTask();
			mGetRouteDetailTask = null;
		}
		if (mSetMapTask != null) {
			mSetMapTask.cancelTask();
			mSetMapTask = null;
		}
	}

}
