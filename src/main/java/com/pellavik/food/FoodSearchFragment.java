/*
 * Drives a food search screen with two ways to search. The keyword search combines free text, a
 * price range from a range bar and four criteria groups (cuisine, dish, district, special choice),
 * each picked in a shared overlay chooser. The nearby search uses the app-wide location in
 * AppApplication.sLocationPlace. Each path packs a FoodCriterias (type 0 for keyword, 1 for
 * nearby) into a Bundle under "food_search_criterias" and hands it to toSearchResult. Two fields
 * track which chooser is open, the string key mCurrentSearchCriteria and the enum currCriteria;
 * showOverlayChooser sets both and closeOverlayChooser clears both. Views must be connected before
 * onActivityCreated wires their listeners.
 */
package com.pellavik.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.R;
import com.pellavik.actionbubble.BaseSearchFragment;
import com.pellavik.adapters.FoodSearchCriteriasAdapter;
import com.pellavik.adapters.FoodSearchCriteriasAdapter.OnSearchItemClick;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.apis.DataObjectManager.FoodCriteria;
import com.pellavik.apis.DataObjectManager.FoodCriterias;
import com.pellavik.apis.DataObjectManager.FoodPrice;
import com.pellavik.util.FoodSearchCriteria;
import com.pellavik.util.rangeseekbar.RangeBar;
import com.pellavik.util.rangeseekbar.RangeBar.OnRangeBarChangeListener;

import java.util.ArrayList;

public class FoodSearchFragment extends BaseSearchFragment {
	/**
	 * Holds the open chooser's key ("food_cuisine", "food_dish", "food_districts" or
	 * "food_choice"), or null when no chooser is open; getCurrentFoodSearchCriteria maps it to a
	 * criteria group.
	 */
	private String mCurrentSearchCriteria;

	private EditText mKeyWordEditText;

	private FoodSearchCriteria mDistrictCriteria;
	private FoodSearchCriteria mCuisineCriteria;
	private FoodSearchCriteria mDishCriteria;
	private FoodSearchCriteria mSpecialChoiceCriteria;

	private GridView mChooserGridView;
	private ListView mChooserListView;
	private Button mCloseOverlayButton;
	private RelativeLayout mOverlayChooserRelativeLayout;

	private RangeBar mPricesRangeSeekBar;
	private TextView mPriceRangeTextView;

	private TextView mResetButton;
	private TextView mKeyWordSearchButton;
	private TextView mNearBySearchButton;

	private TextView text_food_search_no_gps;
	private TextView text_food_search_near_by;

	/**
	 * One adapter serves whichever of the grid or list is showing; showOverlayChooser drops it so
	 * the next setFoodCriterias call builds a fresh one.
	 */
	private FoodSearchCriteriasAdapter mFoodSearchCriteriasAdapter;

	private PublisherAdView mAdView;
	private PublisherAdRequest adRequest;
	/**
	 * Mirrors mCurrentSearchCriteria so closeOverlayChooser knows which header to unhighlight;
	 * NONE means no chooser is open.
	 */
	private enum FOODCRITERIAS{
		DISTRICT,
		CUISINE,
		DISH,
		SPECIALCHOICE,
		NONE
	};

    FOODCRITERIAS currCriteria;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_food_search;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Starts with no chooser open, so the first closeOverlayChooser unhighlights nothing.
        currCriteria = FOODCRITERIAS.NONE;
		Utility.Log("FoodSearchFragment onActivityCreated");

		// These use the views found in connectViews, so those fields must already be set here.
		initialKeyWordSearch();
		initialLocationSearch();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the banner ad on every resume, then clears all inputs, so each return to this
		// screen shows a blank form.
		this.resume();
		Utility.Log("FoodSearchFragment onResume");
		this.mKeyWordEditText.clearFocus();
		Utility.hideKeyboard(this.getActivity(), this.mKeyWordEditText);

		this.mKeyWordEditText.setText(null);
		this.mPricesRangeSeekBar.reset();
		this.mCuisineCriteria.cleraCriteria();
		this.mDishCriteria.cleraCriteria();
		this.mDistrictCriteria.cleraCriteria();
		this.mSpecialChoiceCriteria.cleraCriteria();
		this.closeOverlayChooser();
	}

	@Override
	public void onPause() {
		Utility.Log("FoodSearchFragment onPause");
		this.mKeyWordEditText.clearFocus();
		Utility.hideKeyboard(this.getActivity(), this.mKeyWordEditText);
		// The chooser and keyboard are dismissed before super.onPause so nothing is left open when
		// the fragment comes back.
		this.closeOverlayChooser();

		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		Utility.Log("FoodSearchFragment onDestroy");
		super.onDestroy();
	}

	public void resume() {
		initialBannerAd();
	}

	/**
	 * Public entry for callers outside the fragment; it clears the form the same way the reset
	 * button does.
	 */
	public void pause() {
		this.reset();
	}

	public void reset() {
		this.onReset();
	}

	@Override
	protected void onGPSLocationObtained() {
		// Refreshes the nearby section once the base class reports a location, switching the
		// button from opening settings to running a nearby search.
		this.setNearByLocation();
	}

	@Override
	protected void connectViews() {
		mKeyWordEditText = (EditText) findViewById(R.id.edittext_food_search_name);

		// Each header layout is wrapped with its own number; the click listeners and names are
		// attached later in initialKeyWordSearch.
		mCuisineCriteria = new FoodSearchCriteria((RelativeLayout) this
				.findViewById(R.id.rl_food_search_cuisine),
				1);
		mDishCriteria = new FoodSearchCriteria((RelativeLayout) this
				.findViewById(R.id.rl_food_search_dish),
				2);
		mDistrictCriteria = new FoodSearchCriteria((RelativeLayout) this
				.findViewById(R.id.rl_food_search_place),
				3);
		mSpecialChoiceCriteria = new FoodSearchCriteria((RelativeLayout) this
				.findViewById(R.id.rl_food_search_special),
				4);

		mOverlayChooserRelativeLayout = (RelativeLayout) findViewById(R.id.rl_food_search_overlay_chooser);
		// Draws the overlay above its siblings so the open chooser covers the form beneath it.
		mOverlayChooserRelativeLayout.bringToFront();
		mChooserGridView = (GridView) findViewById(R.id.gridview_overlay_chooser);
		mChooserListView = (ListView) findViewById(R.id.listview_overlay_chooser);
		mCloseOverlayButton = (Button) findViewById(R.id.btn_food_search_criterias_overlay_close);

		mPricesRangeSeekBar = (RangeBar) findViewById(R.id.seekbar_food_search_prices);
		mPriceRangeTextView = (TextView) findViewById(R.id.text_food_search_price_range);

		mKeyWordSearchButton = (TextView) findViewById(R.id.btn_food_search_key_word);
		mResetButton = (TextView) findViewById(R.id.btn_food_search_reset);
		mNearBySearchButton = (TextView) findViewById(R.id.btn_food_search_near_by);

		text_food_search_no_gps = (TextView) findViewById(R.id.text_food_search_no_gps);
		text_food_search_near_by = (TextView) findViewById(R.id.text_food_search_near_by);
		
		mAdView  = (PublisherAdView)findViewById(R.id.foodsearch_banenr_ad);
	}

	private void initialKeyWordSearch() {
		mKeyWordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Typing and choosing are kept apart: when the text field gains focus, any open
				// chooser closes.
				if (hasFocus) {
					FoodSearchFragment.this.closeOverlayChooser();
				}
			}
		});

		mCuisineCriteria.setCriteriaName(this.getString(R.string.cuisine));
		mCuisineCriteria.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FoodSearchFragment.this
						.onKeyWoradChooserClicked("food_cuisine");
			}
		});

		mDishCriteria.setCriteriaName(this.getString(R.string.dish));
		mDishCriteria.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FoodSearchFragment.this
						.onKeyWoradChooserClicked("food_dish");
			}
		});

		mDistrictCriteria.setCriteriaName(this.getString(R.string.place));
		mDistrictCriteria.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FoodSearchFragment.this
						.onKeyWoradChooserClicked("food_districts");
			}
		});

		mSpecialChoiceCriteria.setCriteriaName(this
				.getString(R.string.special_choice));
		mSpecialChoiceCriteria.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FoodSearchFragment.this
						.onKeyWoradChooserClicked("food_choice");
			}
		});

		mCloseOverlayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FoodSearchFragment.this.closeOverlayChooser();
			}
		});

		// Two ticks is only a starting value; setFoodCriterias at the end of this method raises it
		// to one tick per band boundary when at least two price bands are loaded.
		mPricesRangeSeekBar.setTickCount(2);
		mPricesRangeSeekBar.setTickHeight(0);
		mPricesRangeSeekBar.setBarColor(getResources().getColor(
				R.color.seekbar_inactive));
		mPricesRangeSeekBar.setConnectingLineColor(getResources().getColor(
				R.color.seekbar_active));
		mPricesRangeSeekBar.setOnRangeBarChangeListener(new OnRangeBarChangeListener() {

			@Override
			public void onIndexChangeListener(RangeBar rangeBar,
					int leftThumbIndex, int rightThumbIndex) {
				Utility.Log("onIndexChangeListener leftThumbIndex: "
						+ leftThumbIndex);
				Utility.Log("onIndexChangeListener rightThumbIndex: "
						+ rightThumbIndex);

				// Thumb indices are band boundaries, so the label is rebuilt from the shared price
				// list each time a thumb moves.
				setPriceRange(getPriceRangeName(leftThumbIndex, rightThumbIndex));
				
				// With the thumbs at 0 and 6 the connecting line takes the inactive bar color, so
				// the full span looks unselected; any other pair shows the active color.
				if (leftThumbIndex == 0 && rightThumbIndex == 6){
					mPricesRangeSeekBar.setConnectingLineColor(getResources()
							.getColor(R.color.seekbar_inactive));
				}
				else{
					mPricesRangeSeekBar.setConnectingLineColor(getResources()
							.getColor(R.color.seekbar_active));
				}
			}
		});

		mResetButton.setEnabled(true);
		mResetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FoodSearchFragment.this.onReset();
			}
		});

		mKeyWordSearchButton.setEnabled(true);
		mKeyWordSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GRTrackingManager.logEvent(getActivity(), "Food Search- Number of total search", null);
				FoodSearchFragment.this.onKeyWordSearch();
			}
		});

		// Passes the app-wide criteria lists so the price tick count can follow the number of
		// price bands.
		this.setFoodCriterias(AppApplication.sFoodCriterias);
	}

	private void initialLocationSearch() {
		this.setNearByLocation();
	}

	private void initialBannerAd(){
        // A new request is built on each call, so every resume asks for a fresh ad.
        adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);
	}
	private void onKeyWoradChooserClicked(String key) {
		Utility.Log("onKeyWoradChooserClicked");
		if (key != null) {
			// Tapping the header of the chooser that is already open closes it, so a header acts
			// as a toggle.
			if (this.isOverlayChooserShow()
					&& key.equals(mCurrentSearchCriteria)) {
				this.closeOverlayChooser();
			} else {
				// Focus leaves the text field before the chooser opens; the keyboard is hidden in
				// both branches.
				mKeyWordEditText.clearFocus();
				this.showOverlayChooser(key);
			}
			Utility.hideKeyboard(this.getActivity(), this.mKeyWordEditText);
		}
	}

	private void onCriteriaSelected(FoodCriteria criteria, View v) {
		FoodSearchCriteria foodSearchCriteria = this
				.getCurrentFoodSearchCriteria();
		// Null when no chooser is open (the key was cleared by closeOverlayChooser), in which case
		// a tap changes nothing.
		if (foodSearchCriteria != null) {
			// Toggles the tapped item: it is added if absent and removed if present, so a second
			// tap undoes the first.
			boolean selected = !foodSearchCriteria.containCriteria(criteria);
			if (selected) {
				foodSearchCriteria.addCriteria(criteria);
			} else {
				foodSearchCriteria.removeCriteria(criteria);
			}

			// Sends the updated selection and the current key to the adapter so the open chooser
			// redraws its marks.
			this.setFoodCriterias(AppApplication.sFoodCriterias,
					foodSearchCriteria.getCriterias(),mCurrentSearchCriteria);
		}
	}

	private void onKeyWordSearch() {
		Utility.Log("onKeyWordSearch");

		FoodCriterias searchCriterias = new FoodCriterias();
		// Type 0 marks a keyword search; onNearbySearch uses 1 and sends coordinates instead.
		searchCriterias.type = 0;

		
		
		String keyword = mKeyWordEditText.getText().toString().trim();
		// An empty or blank entry leaves the keyword unset; a non-empty one logs two criteria
		// events.
		if(keyword!=null && !keyword.equals("")){
			searchCriterias.keyword = keyword;
			GRTrackingManager.logEvent(getActivity(), "Food Search- Search Criteria Selected",
					GRTrackingManager.getFlurryMap("Search Criteria", "Restaurant Name")); 
			GRTrackingManager.logEvent(getActivity(), "Food Search- Search Criteria Selected",
					GRTrackingManager.getFlurryMap("Search Criteria", "Keyword Search")); 
		}
				

		// The copy matters: for the full range getPriceRangeCriteria returns the shared price list
		// itself, so set(0, ...) below touches only this copy.
		searchCriterias.prices = new ArrayList<FoodCriteria>(this.getPriceRangeCriteria(
				mPricesRangeSeekBar.getLeftIndex(),
				mPricesRangeSeekBar.getRightIndex()));
		// The list is empty only when no price bands are loaded; the full range still yields every
		// band.
		if(searchCriterias.prices.size() > 0){
			GRTrackingManager.logEvent(getActivity(), "Food Search- Search Criteria Selected",
					GRTrackingManager.getFlurryMap("Search Criteria", "Price Range")); 
			String rangeName = getPriceRangeName(mPricesRangeSeekBar.getLeftIndex(),
				mPricesRangeSeekBar.getRightIndex());
			// The name goes on a new band with the first selected band's id, so the shared price
			// list keeps its own names. The search reads only the bands' ids and the first name.
			FoodCriteria band = new FoodCriteria();
			band.id = searchCriterias.prices.get(0).id;
			searchCriterias.prices.set(0, band);
			if(rangeName.equals(this.getString(R.string.price_any)))
				searchCriterias.prices.get(0).name=this.getString(R.string.price_any);
			else
				searchCriterias.prices.get(0).name=rangeName;
			GRTrackingManager.logEvent(getActivity(), "Food Search- Price Range Selected",
					GRTrackingManager.getFlurryMap("Price Range", rangeName)); 
		}

		// Each group logs one "criteria selected" event when it has any selection, then one event
		// per selected item, while copying the items into the request.
		ArrayList<FoodCriteria> tempCriterias = mCuisineCriteria.getCriterias();
		if(tempCriterias.size() > 0)
			GRTrackingManager.logEvent(getActivity(), "Food Search- Search Criteria Selected",
					GRTrackingManager.getFlurryMap("Search Criteria", "Cuisine,")); 
		for (int i = 0; i < tempCriterias.size(); i++) {
			FoodCriteria tempCriteria = tempCriterias.get(i);
			searchCriterias.cuisines.add(tempCriteria);
			GRTrackingManager.logEvent(getActivity(), "Food Search- Cuisine Selected",
					GRTrackingManager.getFlurryMap("Cuisine", tempCriteria.name)); 
		}

		tempCriterias = mDishCriteria.getCriterias();
		if(tempCriterias.size() > 0)
			GRTrackingManager.logEvent(getActivity(), "Food Search- Search Criteria Selected",
					GRTrackingManager.getFlurryMap("Search Criteria", "Food Type")); 
		for (int i = 0; i < tempCriterias.size(); i++) {
			FoodCriteria tempCriteria = tempCriterias.get(i);
			searchCriterias.dishs.add(tempCriteria);
			GRTrackingManager.logEvent(getActivity(), "Food Search- Food Type Selected",
					GRTrackingManager.getFlurryMap("Food Type", tempCriteria.name)); 
		}

		tempCriterias = mDistrictCriteria.getCriterias();
		if(tempCriterias.size() > 0)
			GRTrackingManager.logEvent(getActivity(), "Food Search- Search Criteria Selected",
					GRTrackingManager.getFlurryMap("Search Criteria", "District")); 
		for (int i = 0; i < tempCriterias.size(); i++) {
			FoodCriteria tempCriteria = tempCriterias.get(i);
			searchCriterias.districts.add(tempCriteria);
			GRTrackingManager.logEvent(getActivity(), "Food Search- District Selected",
					GRTrackingManager.getFlurryMap("District", tempCriteria.name)); 
		}

		tempCriterias = mSpecialChoiceCriteria.getCriterias();
		if(tempCriterias.size() > 0)
			GRTrackingManager.logEvent(getActivity(), "Food Search- Search Criteria Selected",
					GRTrackingManager.getFlurryMap("Search Criteria", "Special Recommendation")); 
		for (int i = 0; i < tempCriterias.size(); i++) {
			FoodCriteria tempCriteria = tempCriterias.get(i);
			searchCriterias.specialChoices.add(tempCriteria);
			GRTrackingManager.logEvent(getActivity(), "Food Search- Editorial Recommendation Selected",
					GRTrackingManager.getFlurryMap("Special Recommendation", tempCriteria.name)); 
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("food_search_criterias",
				searchCriterias);
		// The title shown on the results screen is the keyword-search string; the nearby path
		// passes its own title.
		this.toSearchResult(bundle, this.getActivity().getResources()
				.getString(R.string.food_search_key_word));
	}

	private void onNearbySearch() {
		FoodCriterias searchCriterias = new FoodCriterias();
		searchCriterias.type = 1;

		// Reads the shared location without a null check; this handler is wired only in the branch
		// of setNearByLocation where that location was present.
		searchCriterias.longitude = AppApplication.sLocationPlace.longitude;
		searchCriterias.latitude = AppApplication.sLocationPlace.latitude;
		searchCriterias.locationString = AppApplication.sLocationPlace.address;
		
		GRTrackingManager.logEvent(getActivity(), "Food Search- Search Criteria Selected",
				GRTrackingManager.getFlurryMap("Search Criteria", "Nearby Restaurants")); 

		Bundle bundle = new Bundle();
		bundle.putSerializable("food_search_criterias",
				searchCriterias);
		this.toSearchResult(bundle, this.getActivity().getResources()
				.getString(R.string.search_result_title_near_restaurant));
	}

	/**
	 * Same clearing as onResume, without reloading the ad.
	 */
	private void onReset() {
		mKeyWordEditText.clearFocus();
		mKeyWordEditText.setText(null);
		Utility.hideKeyboard(this.getActivity(), this.mKeyWordEditText);

		mPricesRangeSeekBar.reset();
		mCuisineCriteria.cleraCriteria();
		mDishCriteria.cleraCriteria();
		mDistrictCriteria.cleraCriteria();
		mSpecialChoiceCriteria.cleraCriteria();
		this.closeOverlayChooser();
	}

	private FoodSearchCriteria getCurrentFoodSearchCriteria() {
		FoodSearchCriteria foodSearchCriteria = null;

		// The constant is written first, so a null key falls through every branch and returns
		// null.
		if ("food_cuisine".equals(mCurrentSearchCriteria)) {
			foodSearchCriteria = mCuisineCriteria;
		} else if ("food_dish".equals(mCurrentSearchCriteria)) {
			foodSearchCriteria = mDishCriteria;
		} else if ("food_districts".equals(mCurrentSearchCriteria)) {
			foodSearchCriteria = mDistrictCriteria;
		} else if ("food_choice".equals(mCurrentSearchCriteria)) {
			foodSearchCriteria = mSpecialChoiceCriteria;
		}

		return foodSearchCriteria;
	}

	public boolean isOverlayChooserShow() {
		return mOverlayChooserRelativeLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Unhighlights only the header recorded in currCriteria, then clears both trackers so later
	 * item taps are ignored until a chooser opens again.
	 */
	public void closeOverlayChooser() {
		mOverlayChooserRelativeLayout.setVisibility(View.GONE);
		if (currCriteria == FOODCRITERIAS.CUISINE){
			mCuisineCriteria.setSelected(false);
		}
		else if (currCriteria == FOODCRITERIAS.DISH){
			mDishCriteria.setSelected(false);
		}
		else if (currCriteria == FOODCRITERIAS.DISTRICT){
			mDistrictCriteria.setSelected(false);
		}
		else if (currCriteria == FOODCRITERIAS.SPECIALCHOICE){
			mSpecialChoiceCriteria.setSelected(false);
		}

		currCriteria = FOODCRITERIAS.NONE;
		this.mCurrentSearchCriteria = null;
	}

	private void showOverlayChooser(String key) {
		Utility.Log("showOverlayChooser");
		// The previous header is looked up before the key is overwritten, so its highlight can be
		// removed when the user switches directly from one chooser to another.
		FoodSearchCriteria lastSearchCriteria = this
				.getCurrentFoodSearchCriteria();
		if (lastSearchCriteria != null) {
			lastSearchCriteria.setSelected(false);
		}

		this.mCurrentSearchCriteria = key;

		// Dropping the adapter forces setFoodCriterias below to build a new one and attach it to
		// whichever view is visible at that moment; this is why visibility is set before that
		// call.
		if (mFoodSearchCriteriasAdapter != null) {
			mFoodSearchCriteriasAdapter = null;
		}

		FoodSearchCriteria currentSearchCriteria = this
				.getCurrentFoodSearchCriteria();
		if (currentSearchCriteria != null) {
			mOverlayChooserRelativeLayout.setVisibility(View.VISIBLE);

			Utility.Log("mOverlayChooserRelativeLayout.setVisibility(View.VISIBLE)");
			// Cuisine and dish items show in the grid, districts and special choices in the list.
			if ("food_cuisine".equals(key)
					|| "food_dish".equals(key)) {
				mChooserGridView.setVisibility(View.VISIBLE);
				mChooserListView.setVisibility(View.INVISIBLE);
				if ("food_cuisine".equals(key)){
					currCriteria = FOODCRITERIAS.CUISINE;
				}
				else{
					currCriteria = FOODCRITERIAS.DISH;
				}

			} else if ("food_choice".equals(key)
					|| "food_districts".equals(key)) {
				mChooserGridView.setVisibility(View.INVISIBLE);
				mChooserListView.setVisibility(View.VISIBLE);
				if ("food_choice".equals(key)){
					currCriteria = FOODCRITERIAS.SPECIALCHOICE;
				}
				else{
					currCriteria = FOODCRITERIAS.DISTRICT;
				}


			} else {
				// A key with a group but no known layout hides both views.
				mChooserGridView.setVisibility(View.INVISIBLE);
				mChooserListView.setVisibility(View.INVISIBLE);
			}

			currentSearchCriteria.setSelected(true);

			this.setFoodCriterias(AppApplication.sFoodCriterias,
					currentSearchCriteria.getCriterias(),key);
		} else {
			// An unknown key has no criteria group, so the chooser is closed and both trackers
			// reset.
			this.closeOverlayChooser();
		}
	}

	public void setFoodCriterias(FoodCriterias foodCriterias) {
		this.setFoodCriterias(foodCriterias, null);
		try{
			// One more tick than bands gives a boundary at each end; with 6 bands there are 7
			// ticks, indices 0 to 6. Fewer than two bands, or an exception here, keeps the earlier
			// tick count.
			if(foodCriterias.prices.size()>=2)
				mPricesRangeSeekBar.setTickCount(foodCriterias.prices.size()+1);
		}
		catch(Exception e){
			
		}
	}

	public void setFoodCriterias(FoodCriterias criterias, String type) {
	}

	public void setFoodCriterias(FoodCriterias criterias,
			ArrayList<FoodCriteria> selectedCriterias, String type) {
		// The adapter is built only when missing; it is attached only to a view that is visible
		// right now, and its data list is set only at creation.
		if (mFoodSearchCriteriasAdapter == null) {
			mFoodSearchCriteriasAdapter = new FoodSearchCriteriasAdapter(
					this.getActivity());
			if (mChooserGridView.getVisibility() == View.VISIBLE)
				mChooserGridView.setAdapter(mFoodSearchCriteriasAdapter);
			if (mChooserListView.getVisibility() == View.VISIBLE)
				mChooserListView.setAdapter(mFoodSearchCriteriasAdapter);
			mFoodSearchCriteriasAdapter.setDataList(criterias);
			mFoodSearchCriteriasAdapter
					.setOnDistrictItemClickListener(new OnSearchItemClick() {

						@Override
						public void onItemClick(FoodCriteria foodCriteria,
								View v) {
							FoodSearchFragment.this.onCriteriaSelected(
									foodCriteria, v);
						}
					});
		}

		// The type and the selection are updated on every call, even when the adapter already
		// existed.
		if (type != null) {
			mFoodSearchCriteriasAdapter.setCriteriaType(type);
		}

		if (selectedCriterias != null) {
			mFoodSearchCriteriasAdapter.setSelectedCriterias(selectedCriterias);
		}
	}

	/**
	 * Builds the label for the bands between two boundary indices: the left index is the first
	 * band and right minus 1 is the last. With 6 bands, thumbs 0 and 6 give the "any" string; 0
	 * and 3 give "$" plus band 2's maxValue plus the "or below" string; 2 and 6 give "$" plus band
	 * 2's minValue plus "or above"; 2 and 4 give "$" plus band 2's minValue, " - ", band 3's
	 * maxValue. Returns null when no bands are loaded.
	 */
	private String getPriceRangeName(int leftThumbIndex, int rightThumbIndex) {
		String priceRange  = null;

		ArrayList<FoodCriteria> selectedFoodPrices = new ArrayList<DataObjectManager.FoodCriteria>();

		ArrayList<FoodCriteria> foodPrices = AppApplication.sFoodCriterias.prices;

		if (foodPrices.size() > 0) {
			// The shared price items are cast to FoodPrice to reach their minValue and maxValue.
			FoodPrice minPrice = (FoodPrice) foodPrices.get(leftThumbIndex);
			FoodPrice maxPrice = (FoodPrice) foodPrices.get(rightThumbIndex - 1);

			if (leftThumbIndex == 0 && rightThumbIndex == foodPrices.size()) {
				// Any
				priceRange = this.getString(R.string.price_any);
			}
			else if (leftThumbIndex == 0) {
				priceRange = "$"+maxPrice.maxValue
						+ getResources().getString(R.string.price_or_below);
			} else if (rightThumbIndex == foodPrices.size()) {
				priceRange = "$"+minPrice.minValue
						+ getResources().getString(R.string.price_or_above);
			} else {
				priceRange = "$"+minPrice.minValue + " - "
						+ maxPrice.maxValue ;
			}
		}

		return priceRange;
	}

	/**
	 * Returns the bands from leftThumbIndex up to but not including rightThumbIndex; with 6 bands,
	 * thumbs 1 and 4 give bands 1, 2 and 3. For the full range it returns the shared list itself
	 * rather than a copy, and an empty list when no bands are loaded.
	 */
	private ArrayList<FoodCriteria> getPriceRangeCriteria(int leftThumbIndex,
			int rightThumbIndex) {
		ArrayList<FoodCriteria> selectedFoodPrices = new ArrayList<DataObjectManager.FoodCriteria>();

		ArrayList<FoodCriteria> foodPrices = AppApplication.sFoodCriterias.prices;

		if (foodPrices.size() > 0) {
			if (leftThumbIndex == 0 && rightThumbIndex == foodPrices.size()) {
				// Any
				selectedFoodPrices = foodPrices;
			} else if (leftThumbIndex == 0) {
				for (int i = 0; i < rightThumbIndex; i++) {
					selectedFoodPrices.add(foodPrices.get(i));
				}
			} else if (rightThumbIndex == foodPrices.size()) {
				for (int i = leftThumbIndex; i < rightThumbIndex; i++) {
					selectedFoodPrices.add(foodPrices.get(i));
				}
			} else {
				for (int i = leftThumbIndex; i < rightThumbIndex; i++) {
					selectedFoodPrices.add(foodPrices.get(i));
				}
			}
		}

		return selectedFoodPrices;
	}

	private void setPriceRange(String range) {
		mPriceRangeTextView.setText(range);
	}

	/**
	 * Sets up one of two states: with a location it shows the address with a pin icon and the
	 * button runs a nearby search; without one it shows the no-GPS text and the button opens the
	 * system location settings.
	 */
	public void setNearByLocation() {
		if (AppApplication.sLocationPlace != null) {
			text_food_search_no_gps
					.setText(AppApplication.sLocationPlace.address);
			text_food_search_no_gps.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icn_pin_bus_search_neadby, 0, 0, 0);
			mNearBySearchButton.setText(this.getActivity().getResources()
					.getString(R.string.search_near_restaurant));
			text_food_search_near_by.setVisibility(View.GONE);

			// The click listener is replaced on every call, so the button's action always matches
			// the most recent location state.
			mNearBySearchButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FoodSearchFragment.this.onNearbySearch();
				}
			});
		} else {
			text_food_search_no_gps.setText(this.getActivity().getResources()
					.getString(R.string.no_gps));
			// Zero resource ids remove the pin icon left over from the state with a location.
			text_food_search_no_gps.setCompoundDrawablesWithIntrinsicBounds(0,
					0, 0, 0);

			mNearBySearchButton.setText(this.getActivity().getResources()
					.getString(R.string.open_gps));
			text_food_search_near_by.setVisibility(View.VISIBLE);

			mNearBySearchButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FoodSearchFragment.this
							.startActivity(new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			});
		}
	}
}
