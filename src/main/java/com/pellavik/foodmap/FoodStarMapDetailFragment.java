/*
 * Shows one star's food map: the owner and map names, a cover image and a swipe list of its
 * restaurants, with a button that opens them on a map. getFoodMapDetailPost lazily reads the
 * FoodMapDetailPost passed in the arguments under posts, and that object then serves as shared
 * state that the restaurant request updates. When toggleFacebookLogin runs, initList fetches the
 * restaurants for the map id, and initTitleContent fills the header and starts the cover download.
 * On a successful fetch the restaurants are copied into the shared post and pushed to the adapter.
 * setList then switches between the list and a no-content view and enables or disables the
 * buttons.
 */
package com.pellavik.foodmap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.BaseFacebookFragment;
import com.pellavik.R;
import com.pellavik.adapters.FoodMapDetailAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.food.RestaurantDetailActivity;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;
import com.pellavik.util.RoundImageView;
import com.pellavik.util.swipelistview.SwipeListView;

public class FoodStarMapDetailFragment extends BaseFacebookFragment {

	/**
	 * Cached copy of the posts argument; each successful fetch replaces its
	 * foodMapItem.restaurants, which the map button, the list clicks and setList all read.
	 */
	private DataObjectManager.FoodMapDetailPost mFoodMapDetailPost;
	private TextView mNameTextView;
	private TextView mMapNameTextView;
	private RoundImageView mFollowerImageView;
	private SwipeListView mListView;
	private FoodMapDetailAdapter mAdapter;
	private View mOverlayView;
	private RelativeLayout mNoContentLayout;
	private RelativeLayout mFollowerLayout;
	private RelativeLayout mCoverLayout;
	private ImageButton mSettingButton;
	private ImageButton mMapButton;
	private ProgressLoading mProgressLoading;
	private Reload mReload;
	private TextView mFollowerTextView;
	
	private ImageView mLineImageView;
	
	private BaseNetworkManager.GetCachedImageTask mCoverImageTask;
	private ConnectionManager.GetFoodMapRestaurantsTask mGetFoodMapRestaurantsTask;
	
	/**
	 * Replaced each time a cover download returns a bitmap; it is the drawable currently set as
	 * the cover background.
	 */
	private Drawable mCoverDrawable;
	
	private boolean isSetting = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initButton();
	}

	private void initView() {
		// The buttons start disabled so the map cannot be opened before any restaurants arrive;
		// setList enables them once a non-empty list has loaded.
		mNoContentLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mSettingButton.setEnabled(false);
		mMapButton.setEnabled(false);
	}
	
	private void initButton() {
		mMapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toRestaurantsMap();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items come from the adapter's data list, which holds the loaded map's
				// restaurants; a null item is ignored.
				DataObjectManager.Restaurant item = (DataObjectManager.Restaurant) parent
						.getAdapter().getItem(position);
				if (item != null) {
					// The tracking label uses the map owner's name, not the name of the restaurant
					// that was tapped.
					GRTrackingManager.logEvent(
							getActivity(),
							"Stars' Foodmaps- Bloggers/ Foodmaps/ Restaurants Selected",
							GRTrackingManager.getFlurryMap(
									"Restaurants", getFoodMapDetailPost().foodMapItem.owner.name));
					
					Bundle stars = new Bundle();
					stars.putSerializable("restaurant", item);
					Intent intent = new Intent();
					intent.setClass(getActivity(), RestaurantDetailActivity.class);
					intent.putExtras(stars);
					try {
						getActivity().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		handleSetting();
	}
	
	protected void toRestaurantsMap() {
		// An empty restaurant list does nothing here, which matches setList disabling the map
		// button in that state.
		if (!getFoodMapDetailPost().foodMapItem.restaurants.isEmpty()) {
			// The restaurants are wrapped in a RestaurantBottomArray so they can go into the
			// bundle as a single Serializable under restaurant.
			DataObjectManager.RestaurantBottomArray restaurantBottomArray = new DataObjectManager.RestaurantBottomArray();
			restaurantBottomArray.restaurants = getFoodMapDetailPost().foodMapItem.restaurants;
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("restaurant", restaurantBottomArray);
			bundle.putString("foodmap_title", getFoodMapDetailPost().foodMapItem.name);
			bundle.putString("foodmap_title_small", getFoodMapDetailPost().foodMapItem.owner.name);
			bundle.putInt("foodmap_type", 2);
			
			Intent intent = new Intent();
			intent.setClass(getActivity(), FoodMapMapViewActivity.class);
			intent.putExtras(bundle);
			
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void handleSetting() {
	}
	
	private void openAllListItem() {
		// Opens each row in turn, by index, from 0 up to the adapter's current count.
		for (int i = 0; i < getAdapter().getCount(); i++) {
			mListView.openAnimate(i);
		}
	}
	
	private DataObjectManager.FoodMapDetailPost getFoodMapDetailPost() {
		// Read from the arguments only once; later calls return the same object, so changes made
		// to it last as long as this fragment instance.
		if (mFoodMapDetailPost == null) {
			Bundle bundle = getArguments();
			mFoodMapDetailPost = (DataObjectManager.FoodMapDetailPost) bundle
					.getSerializable("posts");
		}
		return mFoodMapDetailPost;
	}

	private void initList() {
		// Cancels and drops any earlier request so that only the newest task is kept.
		if (mGetFoodMapRestaurantsTask != null) {
			mGetFoodMapRestaurantsTask.cancelTask();
			mGetFoodMapRestaurantsTask = null;
		}
		
		mGetFoodMapRestaurantsTask = new ConnectionManager.GetFoodMapRestaurantsTask(
				getFoodMapDetailPost().foodMapItem.id) {
			@Override
			protected void onPreExecute() {
				mProgressLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(DataObjectManager.FoodMapDetailPost result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				if (result != null) {
					// Only the restaurants are taken from the response; the owner, name and
					// thumbnail stay as they came in the arguments.
					getFoodMapDetailPost().foodMapItem.restaurants = result.foodMapItem.restaurants;
					getAdapter().setDataList(
							getFoodMapDetailPost().foodMapItem.restaurants);
					getAdapter().notifyDataSetChanged();
					isSetting = false;
					// setList runs after the adapter has the new data, so its emptiness check and
					// the refreshed list both use the same restaurants.
					setList();
					handleSetting();
				} else {
					// On failure, the reload control calls initList again, which restarts the
					// request for the same map id.
					mReload.setVisibility(View.VISIBLE);
					mReload.setReloadClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							initList();
						}
					});
				}
			}
		};
		mGetFoodMapRestaurantsTask.startTask();
	}

	protected void setList() {
		// An empty list shows the no-content layout and the overlay and disables both buttons;
		// otherwise the list is shown, the adapter is reattached and scrolling is reset.
		if (getFoodMapDetailPost().foodMapItem.restaurants.isEmpty()) {
			mNoContentLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mOverlayView.setVisibility(View.VISIBLE);
			mMapButton.setEnabled(false);
			mSettingButton.setEnabled(false);
		} else {
			mNoContentLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mOverlayView.setVisibility(View.GONE);
			mMapButton.setEnabled(true);
			mSettingButton.setEnabled(true);
			mListView.setAdapter(getAdapter());
			mListView.resetScrolling();
		}
	}

	private FoodMapDetailAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new FoodMapDetailAdapter(getActivity());
			// The star flag is set only once, when the adapter is first created.
			mAdapter.setIsStar(true);
		}
		return mAdapter;
	}

	private void initTitleContent(boolean isLogin) {
		mNameTextView.setText(getFoodMapDetailPost().foodMapItem.owner.name);
		mMapNameTextView.setText(getFoodMapDetailPost().foodMapItem.name);
		// The cover image is loaded from the map's thumbnail URL.
		getCoverImage(getFoodMapDetailPost().foodMapItem.thumbnail);
	}

	private void getCoverImage(String url) {
		if (mCoverImageTask != null) {
			mCoverImageTask.cancelTask();
			mCoverImageTask = null;
		}
		
		mCoverImageTask = new BaseNetworkManager.GetCachedImageTask(getActivity(), url) {
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// A null bitmap leaves the current cover background unchanged.
				if (result != null) {
					mCoverDrawable = null;
					mCoverDrawable = new BitmapDrawable(result);
					mCoverLayout.setBackgroundDrawable(mCoverDrawable);
				}
			}
		};
		
		mCoverImageTask.startTask();
	}
	
	private String getFollowerString(DataObjectManager.FoodMapItem item) {
		// Example: 3 followFriends and 2 otherFriends give a total of 5, so the many-followers
		// string gets the first follow friend's name and the number 4; a total of 1 uses the
		// single-follower string.
		String result = "";
		if (getFollowerNum(item) > 1) {
			result = String.format(getActivity().getString(R.string.food_map_item_follower_name), getFollowerFriend(item).name, getFollowerNum(item) - 1);
		} else {
			result = String.format(getActivity().getString(R.string.food_map_item_follower_name_one), getFollowerFriend(item).name);
		}
		return result;
	}
	
	private int getFollowerNum(DataObjectManager.FoodMapItem item) {
		int result = 0;
		// A null list counts as zero, so the result is the number of followers across both lists.
		if (item.followFriends != null) {
			result += item.followFriends.size();
		}
		if (item.otherFriends != null) {
			result += item.otherFriends.size();
		}
		return result;
	}
	
	private DataObjectManager.FacebookFriend getFollowerFriend(DataObjectManager.FoodMapItem item) {
		DataObjectManager.FacebookFriend result = null;
		// Prefers the first followFriends entry and falls back to the first otherFriends entry;
		// returns null when both lists are null or empty.
		if (item.followFriends != null && !item.followFriends.isEmpty()) {
			result = item.followFriends.get(0);
		} else if (item.otherFriends != null && !item.otherFriends.isEmpty()) {
			result = item.otherFriends.get(0);
		}
		return result;
	}
	
	@Override
	protected void onFacebookLoginCompleted() {
	}

	@Override
	protected void onFacebookLoginError() {
	}

	@Override
	protected void toggleFacebookLogin(boolean isLogin) {
		// Every login state change reruns both the restaurant fetch and the header load.
		initList();
		initTitleContent(isLogin);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_food_star_map_detail;
	}

	@Override
	protected void connectViews() {
		mNameTextView = (TextView) findViewById(R.id.text_fb_map_detail_fb_name);
		mMapNameTextView = (TextView) findViewById(R.id.text_fb_map_detail_title);
		mListView = (SwipeListView) findViewById(R.id.lv_fb_map_detail);
		mNoContentLayout = (RelativeLayout) findViewById(R.id.rl_food_map_detail_nocontent);
		mMapButton = (ImageButton) findViewById(R.id.btn_fb_map_detail_to_map);
		mSettingButton = (ImageButton) findViewById(R.id.btn_fb_map_detail_setting);
		mLineImageView = (ImageView) findViewById(R.id.img_fb_map_detail_btn_line);
		mOverlayView = findViewById(R.id.overlay_food_map_detail);
		mFollowerLayout = (RelativeLayout) findViewById(R.id.rl_food_map_detail_friends);
		mFollowerImageView = (RoundImageView) findViewById(R.id.img_food_map_detail_follower);
		mFollowerTextView = (TextView) findViewById(R.id.text_food_map_list_item_follow);
		mCoverLayout = (RelativeLayout) findViewById(R.id.rl_fb_map_detail_cover);
		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_food_star_map_result_display);
		mReload = (Reload) findViewById(R.id.reload_food_star_map_result_display);
	}
}
