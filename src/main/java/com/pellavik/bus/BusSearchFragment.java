/*
 * A bus search screen offering three searches: point-to-point between two chosen stops or areas,
 * stops near the device location, and a bus route number. Tapping a start or destination field
 * opens a list chooser that shares one adapter with both lists. The chooser, the reset button and
 * search taps all funnel through closeOverlayChooser and checkP2PEnable, which keep the
 * point-to-point button enabled only while both fields have a place name. Each search button
 * builds one reused criteria object and passes it in a Bundle to toSearchResult; the device
 * location and bus stop data come from static fields on AppApplication.
 */
package com.pellavik.bus;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.R;
import com.pellavik.actionbubble.BaseSearchFragment;
import com.pellavik.adapters.BusSearchAreaAdapter;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.BusSearchLocation;

public class BusSearchFragment extends BaseSearchFragment {

	/**
	 * The start and destination pickers; their chosen areas' place names and coordinates feed both
	 * checkP2PEnable and the point-to-point criteria.
	 */
	private BusSearchLocation mStartBusSearchLocation, mDestBusSearchLocation;
	/**
	 * One adapter is set on both chooser lists, so whichever chooser is open decides which
	 * location view it writes its selection into.
	 */
	private BusSearchAreaAdapter mListViewAdapter;
	private ListView mStartListView, mDestListView;
	private ScrollView mBusSearchScrollView;
	private EditText mRouteNumberText;
	private TextView mNearbySearchButton, mRouteSearchButton, mP2PSearchButton, mRouteReset;
	/**
	 * Created on first search and reused after that, so fields set by an earlier search type stay
	 * on it unless the current type overwrites them.
	 */
	private DataObjectManager.BusSearchCriterias mBusSearchCriterias;
	private RelativeLayout mP2PStartCriteriaLayout, mP2PDestCriteriaLayout;
	/**
	 * Which chooser overlay is open; at most one is true, because showOverlayChooser sets one and
	 * clears the other, and closeOverlayChooser clears both.
	 */
	private boolean isStartChooserShown = false, isDestChooserShown = false;
	private PublisherAdRequest adRequest;
	private PublisherAdView mAdView;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_bus_search;
	}

	/**
	 * Relies on connectViews having already assigned every view field, since it attaches listeners
	 * to them straight away.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mP2PSearchButton.setOnClickListener(mP2PSearchClickListener);
		mNearbySearchButton.setOnClickListener(mNearbySearchClickListener);
		mRouteSearchButton.setOnClickListener(mRouteNumberSearchClickListener);

		initialSearchChooser();
		initialP2PSearch();
		initialLocationSearch();
		initialRouteNumberSearch();
	}

	/**
	 * Recomputes the point-to-point button in case the chosen areas changed while paused, then
	 * requests a fresh banner ad each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		checkP2PEnable();
		resume();
	}

	public void resume() {
		initialBannerAd();
	}

	public void pause() {
		reset();
	}

	/**
	 * closeOverlayChooser already calls checkP2PEnable, but before the locations are cleared, so
	 * it is called again once both are emptied.
	 */
	public void reset() {
		closeOverlayChooser();
		mStartBusSearchLocation.clear();
		mDestBusSearchLocation.clear();
		checkP2PEnable();
		mRouteNumberText.setText(null);
		hideKeyboard();
	}

	@Override
	protected void connectViews() {
		mBusSearchScrollView = (ScrollView) findViewById(R.id.scrollview_bus_search);
		mNearbySearchButton = (TextView) findViewById(R.id.btn_bus_stop_search_near_by);
		mRouteSearchButton = (TextView) findViewById(R.id.btn_bus_search_route_number);
		mP2PSearchButton = (TextView) findViewById(R.id.btn_bus_search_p2p);
		mRouteNumberText = (EditText) findViewById(R.id.edittext_bus_search_route_number);
		mStartBusSearchLocation = (BusSearchLocation) findViewById(R.id.bus_search_start_location);
		mDestBusSearchLocation = (BusSearchLocation) findViewById(R.id.bus_search_dest_location);
		mP2PStartCriteriaLayout = (RelativeLayout) findViewById(R.id.rl_start_location_overlay_chooser);
		mP2PDestCriteriaLayout = (RelativeLayout) findViewById(R.id.rl_dest_location_overlay_chooser);
		mStartListView = (ListView) findViewById(R.id.lv_start_location_overlay_chooser);
		mDestListView = (ListView) findViewById(R.id.lv_dest_location_overlay_chooser);
		mAdView = (PublisherAdView) findViewById(R.id.bus_search_banenr_ad);
		mRouteReset = (TextView) findViewById(R.id.btn_bus_search_reset);
	}

	private void hideKeyboard() {
		Utility.hideKeyboard(getActivity(), mRouteNumberText);
	}

	private void initialSearchChooser() {
		// Stops the outer ScrollView from taking over a drag that starts on the list, so the list
		// can scroll inside it; returning false leaves the touch to the ListView's own handling.
		mStartListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent mv) {
				mBusSearchScrollView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		mDestListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent mv) {
				mBusSearchScrollView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	private void initialBannerAd() {
		PublisherAdRequest.Builder publisherAdRequestBuilder = new PublisherAdRequest.Builder();
		adRequest = publisherAdRequestBuilder.build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * Closes both overlays first so each chooser starts hidden and both flags start false before
	 * any click listener reads them.
	 */
	private void initialP2PSearch() {
		closeOverlayChooser();
		setLocationP2PSearch();

		// Each field toggles its own chooser: a tap while it is open closes it, otherwise it opens
		// it and hides the other one.
		mStartBusSearchLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				if (isStartChooserShown) {
					closeOverlayChooser();
				} else {
					showOverlayChooser(true);
				}
			}
		});

		mDestBusSearchLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				if (isDestChooserShown) {
					closeOverlayChooser();
				} else {
					showOverlayChooser(false);
				}
			}
		});

		mRouteReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
			}
		});

		/**
		 *  Point to Point, toggle "your location" as start
		 */
		mStartBusSearchLocation.setOnLocationItemClickedListener(new BusSearchLocation.OnCurrentLocationIconClick() {
			@Override
			public void onLocationIconClick(View v) {
				DataObjectManager.BusChoosedArea busChoosedArea = mStartBusSearchLocation.getBusChoosedArea();
				boolean isLocation = false;

				// Toggles the start area between the device location and empty: when it is not yet
				// the location it becomes the location, otherwise it is cleared.
				if (!busChoosedArea.isLocation) {
					isLocation = true;
				} else {
					isLocation = false;
				}

				if (isLocation) {
					closeOverlayChooser();
					// If no location or address is known yet, nothing is copied and isLocation
					// stays false, so the same tap can later succeed once a location arrives.
					if (AppApplication.sLocationPlace != null && AppApplication.sLocationPlace.address != null) {
						busChoosedArea.place.name = AppApplication.sLocationPlace.address;
						busChoosedArea.place.latitude = AppApplication.sLocationPlace.latitude;
						busChoosedArea.place.longitude = AppApplication.sLocationPlace.longitude;
						busChoosedArea.isLocation = isLocation;
					}
				}else{
					// Clearing the place name also means checkP2PEnable will find no start name,
					// so the point-to-point button turns off.
					busChoosedArea.name = "";
					busChoosedArea.place.name = "";
					busChoosedArea.place.latitude = null;
					busChoosedArea.place.longitude = null;
					busChoosedArea.isLocation = isLocation;
				}

				mStartBusSearchLocation.setBusChoosedArea(busChoosedArea);
			}
		});

		// Loads whatever stop data is already held; when it is null the two location fields are
		// made unclickable until setBusStops delivers data.
		setBusStopAdapter(AppApplication.sBusStops);
	}

	private void initialLocationSearch() {
		setNearByLocation();
	}

	/**
	 * The nearby button is enabled only while a device location is known, because the nearby
	 * search reads its coordinates and address.
	 */
	public void setNearByLocation() {
		if (AppApplication.sLocationPlace != null) {
			mNearbySearchButton.setEnabled(true);
			mNearbySearchButton.setClickable(true);
		} else {
			mNearbySearchButton.setEnabled(false);
			mNearbySearchButton.setClickable(true);
		}
	}

	/**
	 * Only the start field may use the current location: its location button is clickable only
	 * when a location is known, while the destination never shows or allows it.
	 */
	public void setLocationP2PSearch() {
		if (AppApplication.sLocationPlace != null) {
			mStartBusSearchLocation.setLocationButtonClickable(true);
			mStartBusSearchLocation.setIsLocationDisplay(mStartBusSearchLocation.getIsLocation(), true);
			mDestBusSearchLocation.setIsLocationDisplay(false, false);
			mDestBusSearchLocation.setLocationButtonClickable(false);
		} else {
			mStartBusSearchLocation.setIsLocationDisplay(mStartBusSearchLocation.getIsLocation(), true);
			mDestBusSearchLocation.setIsLocationDisplay(false, false);
			mStartBusSearchLocation.setLocationButtonClickable(false);
			mDestBusSearchLocation.setLocationButtonClickable(false);
		}
	}

	public void initialRouteNumberSearch() {
		// Sets the route button state for any text already present before the watcher is attached,
		// so it is right from the start.
		if (mRouteNumberText != null && mRouteNumberText.getText() != null && !mRouteNumberText.getText().toString().trim().equals(""))
			setRouteNumberSearchButtonStatus(true);
		else
			setRouteNumberSearchButtonStatus(false);

		mRouteNumberText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = true;

				// The search key fires once: a key event must be its ACTION_UP, and a null event
				// is also accepted, for input methods that send the action with no key event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH && (event == null || event.getAction() == KeyEvent.ACTION_UP)) {
					mRouteSearchButton.performClick();
				} else
					result = false;

				return result;
			}
		});

		mRouteNumberText.addTextChangedListener(watcher);
	}

	private void setRouteNumberSearchButtonStatus(boolean isEnable) {
		mRouteSearchButton.setEnabled(isEnable);
		mRouteSearchButton.setClickable(isEnable);
	}

	/**
	 * Creates the shared adapter only when none exists and puts it on both lists, then refreshes
	 * clickability and the list data in every case.
	 */
	private void setBusStopAdapter(DataObjectManager.BusStops busStops) {
		if (mListViewAdapter == null) {
			mListViewAdapter = new BusSearchAreaAdapter(getActivity(), this);
			mStartListView.setAdapter(mListViewAdapter);
			mDestListView.setAdapter(mListViewAdapter);
		}
		updateBusStopsData(busStops);
		mListViewAdapter.setDataList(busStops);
		mListViewAdapter.notifyDataSetChanged();
	}

	private void closeOverlayChooser() {
		mP2PStartCriteriaLayout.setVisibility(View.GONE);
		mP2PDestCriteriaLayout.setVisibility(View.GONE);
		isStartChooserShown = false;
		isDestChooserShown = false;
		checkP2PEnable();
	}

	private void showOverlayChooser(boolean isStart) {
		// Discarding the adapter forces setBusStopAdapter to build a new one for both lists, so
		// each opening starts without the previous chooser's location view or listener.
		mListViewAdapter = null;
		setBusStopAdapter(AppApplication.sBusStops);

		if (isStart) {
			mP2PStartCriteriaLayout.setVisibility(View.VISIBLE);
			mP2PDestCriteriaLayout.setVisibility(View.GONE);
			mListViewAdapter.setBusSearchLocationView(mStartBusSearchLocation);
			isStartChooserShown = true;
			isDestChooserShown = false;
		} else {
			mP2PStartCriteriaLayout.setVisibility(View.GONE);
			mP2PDestCriteriaLayout.setVisibility(View.VISIBLE);
			mListViewAdapter.setBusSearchLocationView(mDestBusSearchLocation);
			isStartChooserShown = false;
			isDestChooserShown = true;
		}
		// Starts with nothing selected; once the user picks an entry the listener closes the
		// overlay, which also rechecks the point-to-point button.
		mListViewAdapter.setSelectedArea(-1);
		mListViewAdapter.setOnSelectedChangedListener(new BusSearchAreaAdapter.OnSelectedChangedListener() {
			@Override
			public void hasSelectedChanged() {
				closeOverlayChooser();
			}
		});
	}

	/**
	 * When a GPS fix arrives, refreshes both the nearby button and the start field's location
	 * button, since each depends on whether a location is known.
	 */
	@Override
	protected void onGPSLocationObtained() {
		setNearByLocation();
		setLocationP2PSearch();
	}

	private void checkP2PEnable() {
		String startString = null;
		String destString = null;
		DataObjectManager.BusChoosedArea busChoosedArea = mStartBusSearchLocation.getBusChoosedArea();

		// Both names are read only when the start area and its place exist; otherwise both stay
		// null and the button is turned off.
		if (busChoosedArea != null && busChoosedArea.place != null) {
			startString = mStartBusSearchLocation.getBusChoosedArea().place.name;
			destString = mDestBusSearchLocation.getBusChoosedArea().place.name;
		}

		// Enabled only when both names are non-null and non-empty: for example, a start of
		// "Central" with an empty destination disables it.
		if (startString != null && !startString.equals("") && destString != null && !destString.equals("")) {
			mP2PSearchButton.setEnabled(true);
		} else {
			mP2PSearchButton.setEnabled(false);
		}
	}

	/*
		enable or disable the start & dest choosers depending on whether bus stop data is available
	*/
	private void updateBusStopsData(DataObjectManager.BusStops busStops) {
		if (busStops != null) {
			mStartBusSearchLocation.setClickable(true);
			mDestBusSearchLocation.setClickable(true);
			checkP2PEnable();
		} else {
			mStartBusSearchLocation.setClickable(false);
			mDestBusSearchLocation.setClickable(false);
			mP2PSearchButton.setEnabled(false);
		}
	}

	/**
	 * Public way to hand in newly loaded stop data; it reuses the existing adapter if there is
	 * one.
	 */
	public void setBusStops(DataObjectManager.BusStops busStops) {
		setBusStopAdapter(busStops);
	}

	/**
	 * All three callbacks apply the same non-blank test; afterTextChanged runs last for each edit,
	 * so its result is the state that stands, e.g. typing "  " leaves the route button disabled.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mRouteNumberText != null && mRouteNumberText.getText() != null && !mRouteNumberText.getText().toString().trim().equals(""))
				setRouteNumberSearchButtonStatus(true);
			else
				setRouteNumberSearchButtonStatus(false);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (mRouteNumberText != null && mRouteNumberText.getText() != null && !mRouteNumberText.getText().toString().trim().equals(""))
				setRouteNumberSearchButtonStatus(true);
			else
				setRouteNumberSearchButtonStatus(false);
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mRouteNumberText != null && mRouteNumberText.getText() != null && !mRouteNumberText.getText().toString().trim().equals(""))
				setRouteNumberSearchButtonStatus(true);
			else
				setRouteNumberSearchButtonStatus(false);
		}
	};

	/**
	 * Each of the three search listeners logs the chosen method and then asks for criteria with
	 * its own type code.
	 */
	View.OnClickListener mP2PSearchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GRTrackingManager.logEvent(getActivity(), "Bus Search- Search Method Selected", GRTrackingManager.getFlurryMap("Search Methods", "Point-to-Point"));
			onSearchButtonClick(getBusSearchCriterias(0));
		}
	};

	View.OnClickListener mNearbySearchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GRTrackingManager.logEvent(getActivity(), "Bus Search- Search Method Selected", GRTrackingManager.getFlurryMap("Search Methods", "Nearby Stops"));
			onSearchButtonClick(getBusSearchCriterias(1));
		}
	};

	View.OnClickListener mRouteNumberSearchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GRTrackingManager.logEvent(getActivity(), "Bus Search- Search Method Selected", GRTrackingManager.getFlurryMap("Search Methods", "Bus Route"));
			onSearchButtonClick(getBusSearchCriterias(2));
		}
	};

	// type: 0 = point-to-point, 1 = nearby stops, 2 = route number
	private DataObjectManager.BusSearchCriterias getBusSearchCriterias(int type) {
		// isLocation first reflects whether any device location is known, then each case below
		// replaces it with the value that search needs.
		if (mBusSearchCriterias == null) {
			mBusSearchCriterias = new DataObjectManager.BusSearchCriterias();
		}
		mBusSearchCriterias.type = type;
		if (AppApplication.sLocationPlace != null) {
			mBusSearchCriterias.isLocation = true;
		} else {
			mBusSearchCriterias.isLocation = false;
		}
		switch (type) {
			case 0:
				// Point-to-point copies the start coordinates into latitude/longitude and the
				// destination into latitude2/longitude2, and isLocation comes from whether the
				// start field uses the device location.
				DataObjectManager.BusChoosedArea busChoosedArea = mStartBusSearchLocation.getBusChoosedArea();
				DataObjectManager.BusChoosedArea busChoosedArea2 = mDestBusSearchLocation.getBusChoosedArea();
				mBusSearchCriterias.longitude = busChoosedArea.place.longitude;
				mBusSearchCriterias.latitude = busChoosedArea.place.latitude;
				mBusSearchCriterias.longitude2 = busChoosedArea2.place.longitude;
				mBusSearchCriterias.latitude2 = busChoosedArea2.place.latitude;
				mBusSearchCriterias.isLocation = mStartBusSearchLocation.getIsLocation();

				// When both pairs compare equal, a toast is shown and null is returned, which
				// onSearchButtonClick treats as no search.
				if (mBusSearchCriterias.longitude == mBusSearchCriterias.longitude2 && mBusSearchCriterias.latitude == mBusSearchCriterias.latitude2) {
					Toast.makeText(getActivity(), getString(R.string.bus_p2p_same_location), Toast.LENGTH_SHORT).show();
					return null;
				}
				break;

			case 1:
				// Reads the device location directly; this search's button is enabled only while
				// that location is non-null.
				mBusSearchCriterias.longitude = AppApplication.sLocationPlace.longitude;
				mBusSearchCriterias.latitude = AppApplication.sLocationPlace.latitude;
				mBusSearchCriterias.locationString = AppApplication.sLocationPlace.address;
				mBusSearchCriterias.isLocation = true;
				break;

			case 2:
				// Stores the raw text without trimming; the route button is enabled only when the
				// trimmed text is non-blank.
				mBusSearchCriterias.route_no = mRouteNumberText.getText().toString();
				mBusSearchCriterias.isLocation = false;
				break;
		}
		return mBusSearchCriterias;
	}

	private void onSearchButtonClick(DataObjectManager.BusSearchCriterias busSearchCriterias) {
		// A null value, such as the same-location case, leaves the screen as it is; otherwise
		// overlays and keyboard are closed before moving on, with the criteria under the key
		// "bus_search_criterias".
		if (busSearchCriterias != null) {
			closeOverlayChooser();
			hideKeyboard();
			Bundle bundle = new Bundle();
			bundle.putSerializable("bus_search_criterias", busSearchCriterias);
			toSearchResult(bundle, getActivity().getResources().getString(R.string.bottom_bar_bus_map));

		}
	}
}
