/*
 * Shows restaurant search results for criteria read from the fragment arguments, running either a
 * keyword-and-filter search or a nearby search by coordinates as an async task framed by a loading
 * spinner and a reload view. A successful result is kept whole in mResult and shown ten rows at a
 * time. Each pull-up starts a DelayTask that waits one second and then widens the shown slice,
 * until every row is shown and pulling is disabled. Tapping a restaurant row opens the detail
 * activity. Search tasks still held are cancelled in onDestroy.
 */
package com.pellavik.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pellavik.R;
import com.pellavik.actionbubble.BaseSearchResultFragment;
import com.pellavik.adapters.FoodSearchResultAdapter;
import com.pellavik.apis.ConnectionManager.GetNearbyRestaurantsByLocationTask;
import com.pellavik.apis.ConnectionManager.GetRestaurantsByCriteriasTask;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.apis.DataObjectManager.FoodCriterias;
import com.pellavik.apis.DataObjectManager.Restaurant;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

import java.util.ArrayList;

public class FoodSearchResultFragment extends BaseSearchResultFragment {

	/**
	 * Page size: the number of rows shown first and the number added by each pull-up.
	 */
	public static final int SEPERATED_POST_LENGTH = 10;

	/**
	 * Sent with a start of 0 as the last two arguments of the nearby task.
	 */
	private static final int MAX_NEARBY_RESTAURANTS = 30;

	private PullToRefreshListView mPullToRefreshListView;

	private ProgressLoading mProgressLoading;

	private Reload mReload;

	private ListView mSearchResultListView;

	private FoodSearchResultAdapter mFoodSearchResultAdapter;

	private PublisherAdRequest adRequest;

	private PublisherAdView mAdView;
	
	private RelativeLayout mNoResultLayout;

	private DataObjectManager.FoodCriterias mSearchCriterias;

	/**
	 * Full list from the last search that reached setSearchResult. DelayTask slices it, so it
	 * stays null until such a result arrives.
	 */
	private ArrayList<Restaurant> mResult;

	/**
	 * The paging task for the latest pull-up. A new pull-up cancels and replaces it.
	 */
	protected DelayTask mDelayTask;

	/**
	 * Number of rows from mResult now handed to the adapter. Only the paging branches update it.
	 */
	public int currentLength;

	private GetRestaurantsByCriteriasTask mGetRestaurantsByCriteriasTask;

	private GetNearbyRestaurantsByLocationTask mGetNearbyRestaurantsByLocationTask;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_food_search_result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Listeners are attached before the search starts, so the first page can already be tapped
		// and pulled. With no criteria nothing is searched, but the banner still loads.
		if (this.getSearchCriterias() != null) {
			this.initialSearchResultList();
			this.searchByCriterias(this.getSearchCriterias());
		}
		this.initialBannerAd();
	}

	@Override
	public void onDestroy() {
		// Cancel and drop any search tasks still held before the fragment is destroyed.
		if (mGetRestaurantsByCriteriasTask != null) {
			mGetRestaurantsByCriteriasTask.cancelTask();
			mGetRestaurantsByCriteriasTask = null;
		}
		if (mGetNearbyRestaurantsByLocationTask != null) {
			mGetNearbyRestaurantsByLocationTask.cancelTask();
			mGetNearbyRestaurantsByLocationTask = null;
		}
		super.onDestroy();
	}

	@Override
	protected void connectViews() {
		super.connectViews();

		mNoResultLayout = (RelativeLayout) findViewById(R.id.layout_food_search_no_result);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_food_search_result);
		// Adapter and item clicks go on the inner ListView that the pull-to-refresh wrapper hosts.
		mSearchResultListView = mPullToRefreshListView.getRefreshableView();

		mAdView = (PublisherAdView) findViewById(R.id.foodsearch_result_banenr_ad);

		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_food_search);
		mReload = (Reload) findViewById(R.id.reload_food_search);
	}

	private void initialSearchResultList() {
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Any earlier delay is cancelled, so a run of quick pulls yields only one
						// page step.
						if (mDelayTask != null) {
							mDelayTask.cancelTask();
							mDelayTask = null;
						}
						mDelayTask = new DelayTask();
						mDelayTask.startTask();
					}

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		mSearchResultListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item comes from the parent's adapter. Anything that is not a
						// Restaurant, including null, is ignored.
						Object item = parent.getAdapter().getItem(position);

						if (item instanceof Restaurant) {
							toRestaurantDetail((Restaurant) item);
						}
					}
				});
	}

	private void initialBannerAd() {
		adRequest = new PublisherAdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	private void searchByCriterias(FoodCriterias criterias) {
		// Null criteria, or a type other than 0 or 1, start no search.
		if (criterias != null) {
			// type 0: keyword search, type 1: nearby search
			if (criterias.type == 0) {
				searchByCriteriasTypeKeywords(criterias);
			} else if (criterias.type == 1) {
				searchByCriteriasTypeNearby(criterias);
			}
		}
	}

	private void searchByCriteriasTypeKeywords(FoodCriterias criterias) {
		if (criterias != null) {
			String criteriasName = criterias.getAllCriteriasName();
			setSearchKeys(criteriasName);

			// The keyword goes as is, and each filter goes as an ID string built by FoodCriterias.
			String keyword = criterias.keyword;
			String priceIds = criterias.getPricesCriteriasId();
			String cuisineIds = criterias.getCuisinesCriteriasId();
			String dishIds = criterias.getDishsCriteriasId();
			String districtIds = criterias.getDistrictsCriteriasId();
			String specialChoiceIds = criterias.getSpecialChoicesCriteriasId();

			Utility.Log("keyword: " + keyword);
			Utility.Log("priceIds: " + priceIds);
			Utility.Log("cuisineIds: " + cuisineIds);
			Utility.Log("dishIds: " + dishIds);
			Utility.Log("districtIds: " + districtIds);
			Utility.Log("specialChoiceIds: " + specialChoiceIds);

			getRestaurantsByCriterias(keyword, priceIds, cuisineIds, dishIds,
					districtIds, specialChoiceIds);
		}
	}

	private void getRestaurantsByCriterias(final String keyword,
			final String price, final String cuisine, final String dish,
			final String district, final String specialChoice) {
		// A running criteria search is cancelled first, so a retry or a new search leaves only one
		// task delivering results.
		if (mGetRestaurantsByCriteriasTask != null) {
			mGetRestaurantsByCriteriasTask.cancelTask();
			mGetRestaurantsByCriteriasTask = null;
		}
		mGetRestaurantsByCriteriasTask = new GetRestaurantsByCriteriasTask(
				keyword, price, cuisine, dish, district, specialChoice) {
			@Override
			protected void onPreExecute() {
				// The reload view hides and the spinner shows before the request runs.
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(ArrayList<Restaurant> result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);

				// Only null counts as failure here. An empty list goes to setSearchResult, which
				// shows the no-result layout. Reload then calls this method again with the same
				// captured arguments, which cancels the failed task and starts a fresh one.
				if (result != null) {
					setSearchResult(result);

				} else {
					mReload.setReloadClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							getRestaurantsByCriterias(keyword, price, cuisine,
									dish, district, specialChoice);
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mGetRestaurantsByCriteriasTask.startTask();
	}

	private void searchByCriteriasTypeNearby(FoodCriterias criterias) {
		// The location string serves as the search keys, and the latitude and longitude strings go
		// to the request.
		setSearchKeys(criterias.locationString);
		getRestaurantsByLocation(criterias.latitude, criterias.longitude);
	}

	private void getRestaurantsByLocation(final String latitude,
			final String longitude) {
		if (mGetNearbyRestaurantsByLocationTask != null) {
			mGetNearbyRestaurantsByLocationTask.cancelTask();
			mGetNearbyRestaurantsByLocationTask = null;
		}
		mGetNearbyRestaurantsByLocationTask = new GetNearbyRestaurantsByLocationTask(
				latitude, longitude, 0, MAX_NEARBY_RESTAURANTS) {
			@Override
			protected void onPreExecute() {
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(ArrayList<Restaurant> result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				// Unlike the keyword search, an empty nearby result is handled like a failure: it
				// shows reload instead of the no-result layout.
				if (result != null && !result.isEmpty()) {
					setSearchResult(result);
				} else {
					mReload.setReloadClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							getRestaurantsByLocation(latitude, longitude);
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mGetNearbyRestaurantsByLocationTask.startTask();
	}

	private void setSearchResult(ArrayList<Restaurant> result) {
		// The full list is kept so DelayTask can page through it later.
		mResult = result;
		if (result.size() > 0) {
			if (mFoodSearchResultAdapter == null) {
				mFoodSearchResultAdapter = new FoodSearchResultAdapter(
						getActivity());
				mSearchResultListView.setAdapter(mFoodSearchResultAdapter);
			}
			int length = 0;
			// Example: 25 results show rows 0–9 with currentLength 10 and pull-up left on. 7
			// results show all 7, and pulling is disabled.
			if (result.size() > SEPERATED_POST_LENGTH) {
				length = SEPERATED_POST_LENGTH;
				currentLength = length;
			} else {
				length = result.size();
				mPullToRefreshListView.setMode(Mode.DISABLED);
			}
			// The sublist is copied into a new ArrayList, so the adapter's list is not a view
			// backed by mResult.
			mFoodSearchResultAdapter.setDataList(new ArrayList<Restaurant>(
					result.subList(0, length)));
			mFoodSearchResultAdapter.notifyDataSetChanged();
			
			mSearchResultListView.setVisibility(View.VISIBLE);
			mNoResultLayout.setVisibility(View.INVISIBLE);
		} else {
			// With no results, paging is reset and disabled, and the no-result layout replaces the
			// list.
			currentLength = 0;
			mPullToRefreshListView.setMode(Mode.DISABLED);
			mSearchResultListView.setVisibility(View.INVISIBLE);
			mNoResultLayout.setVisibility(View.VISIBLE);
		}
	}

	private void toRestaurantDetail(Restaurant restaurant) {
		// An analytics event carrying the restaurant name is logged before the detail screen
		// opens.
		GRTrackingManager.logEvent(getActivity(),
				"Food Search- Restaurant from Search Result Selected", GRTrackingManager
						.getFlurryMap("Restaurant", restaurant.name));

		Bundle bundle = new Bundle();
		// The restaurant travels as a Serializable extra under "restaurant", which the detail
		// activity reads.
		bundle.putSerializable("restaurant", restaurant);

		Intent intent = new Intent();
		intent.setClass(getActivity(), RestaurantDetailActivity.class);
		intent.putExtras(bundle);

		// Any exception from starting the activity is printed rather than thrown.
		try {
			getActivity().startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class OnBackClickedListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			backToSearch();
		}
	}

	/**
	 * Waits a second off the main thread. Then, on the main thread, it ends the refresh animation
	 * and shows SEPERATED_POST_LENGTH more rows of mResult.
	 */
	protected class DelayTask extends BaseAsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// An interrupted sleep is ignored, and the page still advances.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mPullToRefreshListView.onRefreshComplete();

			int length = 0;
			// Example with 25 results: from currentLength 10, 20 < 25 so 20 rows show. From 20, 30
			// >= 25 so all 25 show and pull-up is disabled.
			if (currentLength + SEPERATED_POST_LENGTH >= mResult.size()) {
				length = mResult.size();
				currentLength = length;
				mPullToRefreshListView.setMode(Mode.DISABLED);
			} else {
				length = currentLength + SEPERATED_POST_LENGTH;
				currentLength = length;
			}

			mFoodSearchResultAdapter.setDataList(new ArrayList<Restaurant>(
					mResult.subList(0, length)));
			mFoodSearchResultAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Criteria are read once from the "food_search_criterias" argument and cached. Later calls
	 * return the cached value.
	 */
	private FoodCriterias getSearchCriterias() {
		if (mSearchCriterias == null) {
			mSearchCriterias = (FoodCriterias) getArguments()
					.getSerializable("food_search_criterias");
		}
		return mSearchCriterias;
	}
}
