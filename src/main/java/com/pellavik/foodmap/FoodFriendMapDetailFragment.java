/*
 * Shows one friend's food map: a header with the map name, cover image and a friend who follows
 * the map, and a swipe list of the map's restaurants. onActivityCreated binds the adapter and
 * listeners with both buttons disabled. toggleFacebookLogin then loads the restaurants through
 * initList and fills the header. All methods share one FoodMapDetailPost, read lazily from the
 * "posts" argument and changed in place. Each network task field holds one request, and starting a
 * new request of that kind cancels the previous one. Tapping a row opens its detail screen, the
 * map button opens a map of all restaurants, and the setting button toggles the bookmark.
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

/**
 * Views are bound in connectViews against the layout from getLayoutId; mProgressLoading and
 * mReload, assigned there, are fields inherited from BaseFacebookFragment.
 */
public class FoodFriendMapDetailFragment extends BaseFacebookFragment{

	private TextView mMapNameTextView;

	private SwipeListView mListView;

	private RelativeLayout mNoContentLayout;
	private ImageButton mMapButton;
	private ImageButton mSettingButton;
	private ImageView mLineImageView;
	
	/**
	 * Read it only through getFoodMapDetailPost. Its foodMapItem is changed in place: initList
	 * replaces its restaurants and likeFriendPage flips isBookmarked.
	 */
	private DataObjectManager.FoodMapDetailPost mFoodMapDetailPost;
	
	/**
	 * Each starter cancels and nulls the matching field before creating a new task, so an earlier
	 * request of the same kind is cancelled before its replacement starts.
	 */
	private ConnectionManager.GetFoodMapRestaurantsTask mGetFoodMapRestaurantsTask = null;
	private ConnectionManager.UpdateFoodMapRestaurantTask mUpdateFoodMapRestaurantTask = null;	
	private ConnectionManager.BookmarkFriendFoodMapTask mBookmarkFriendFoodMapTask = null;
	
	private FoodMapDetailAdapter mAdapter;

	private View mOverlayView;
	
	private RelativeLayout mFollowerLayout;
	private RoundImageView mFollowerImageView;
	private TextView mFollowerTextView;
	
	private BaseNetworkManager.GetCachedImageTask mFollowerImageTask;
	private BaseNetworkManager.GetCachedImageTask mCoverImageTask;

	/**
	 * Holds the drawable built from the last cover bitmap that loaded; it is set as the background
	 * of mCoverLayout.
	 */
	private Drawable mCoverDrawable;
	private RelativeLayout mCoverLayout;
	
	/**
	 * Reset to false each time the restaurants load successfully.
	 */
	private boolean isSetting = false;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initView();
		initButton();
	}

	/**
	 * Sets the state before any data arrives: the list is shown, and both buttons stay disabled
	 * until setList finds a non-empty restaurant list.
	 */
	private void initView() {
		mNoContentLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mListView.setAdapter(getAdapter());
		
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
		// The activated state follows isBookmarked on the item passed in, so the button shows the
		// bookmark state before any request is made.
		mSettingButton.setActivated(getFoodMapDetailPost().foodMapItem.isBookmarked);
		mSettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				likeFriendPage();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast expects every list item to be a Restaurant; a null item is ignored.
				DataObjectManager.Restaurant restaurant = (DataObjectManager.Restaurant)parent.getAdapter().getItem(position);
				if (restaurant != null) {
					
					GRTrackingManager.logEvent(getActivity(), "My Food Friends- No. of Friends, Foodmaps & Restaurants Selected", GRTrackingManager.getFlurryMap("Restaurants", null));

					
			    	Bundle bundle = new Bundle();
			    	bundle.putSerializable("restaurant", restaurant);
			    	Intent intent = new Intent();
			    	intent.setClass(getActivity(), RestaurantDetailActivity.class);
			    	intent.putExtras(bundle);
					// A failed launch is caught and logged, so tapping a row cannot crash the
					// fragment.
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
	
	/**
	 * Sends 1 when the map is not bookmarked and 0 when it is. The local flag changes only after a
	 * true result. For example, isBookmarked false sends 1, and on success the flag becomes true,
	 * the button is activated and the "Bookmark" event is logged.
	 */
	protected void likeFriendPage() {

		if (mBookmarkFriendFoodMapTask != null) {
			mBookmarkFriendFoodMapTask.cancelTask();
			mBookmarkFriendFoodMapTask = null;
		}
		
		int like = getFoodMapDetailPost().foodMapItem.isBookmarked ? 0 : 1;
		mBookmarkFriendFoodMapTask = new ConnectionManager.BookmarkFriendFoodMapTask(mFacebookHelper.getUserId(), getFoodMapDetailPost().foodMapItem.id, like) {


			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result != null && result) {
					
					// Toggled only on success, so a failed or null result leaves the flag and the
					// button unchanged; the event label below reads the new value.
					getFoodMapDetailPost().foodMapItem.isBookmarked = !getFoodMapDetailPost().foodMapItem.isBookmarked;
					
					GRTrackingManager.logEvent(FoodFriendMapDetailFragment.this.getActivity(), "My Food Friends- No. of Bookmarks Button Selected", GRTrackingManager.getFlurryMap(getFoodMapDetailPost().foodMapItem.isBookmarked ? "Bookmark" : "Cancel Bookmark", null));

					mSettingButton.setActivated(getFoodMapDetailPost().foodMapItem.isBookmarked);
					
					Bundle bundle = new Bundle();
			    	bundle.putSerializable("foodmap_item", getFoodMapDetailPost().foodMapItem);
			    	Intent intent = new Intent();
			    	intent.setClass(FoodFriendMapDetailFragment.this.getActivity(), FoodMapLikePopupActivity.class);
			    	intent.putExtras(bundle);
					// A failure to open the popup is swallowed silently and leaves the bookmark
					// change in place.
					try {
						FoodFriendMapDetailFragment.this.startActivity(intent);
					} catch (Exception e) {
						
					}
				}
			}
		};
		mBookmarkFriendFoodMapTask.startTask();

	}

	/**
	 * Sends "0" for this restaurant on this map, along with its list position. On success the
	 * whole list is fetched again through initList instead of removing the row locally.
	 */
	protected void deleteFoodMapRestaurant(DataObjectManager.Restaurant restaurant, int position) {
		if (mUpdateFoodMapRestaurantTask != null) {
			mUpdateFoodMapRestaurantTask.cancelTask();
			mUpdateFoodMapRestaurantTask = null;
		}
		mUpdateFoodMapRestaurantTask = new ConnectionManager.UpdateFoodMapRestaurantTask(getFoodMapDetailPost().foodMapItem.id, restaurant.id, "0", position) {
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result != null && result) {
					initList();
				}
			}
		};
		mUpdateFoodMapRestaurantTask.startTask();

	}

	/**
	 * Does nothing when the map has no restaurants. Otherwise it passes the full list wrapped in a
	 * RestaurantBottomArray, with the map name and owner name as titles.
	 */
	protected void toRestaurantsMap() {
		
		if (!getFoodMapDetailPost().foodMapItem.restaurants.isEmpty()) {
			DataObjectManager.RestaurantBottomArray restaurantArray = new DataObjectManager.RestaurantBottomArray();
			restaurantArray.restaurants = getFoodMapDetailPost().foodMapItem.restaurants;
	    	Bundle bundle = new Bundle();
	    	bundle.putSerializable("restaurant", restaurantArray);
	    	bundle.putString("foodmap_title", getFoodMapDetailPost().foodMapItem.name);
	    	bundle.putString("foodmap_title_small", getFoodMapDetailPost().foodMapItem.owner.name);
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

	@Override
	protected void onFacebookLoginError() {

	}

	@Override
	protected void onFacebookLoginCompleted() {
		
	}

	/**
	 * Runs when the login state changes: it reloads the restaurants and rebuilds the header, whose
	 * follower line appears only when logged in.
	 */
	@Override
	protected void toggleFacebookLogin(boolean isLogin) {
		initList();
		initTitleContent(isLogin);
	}
	
	private void handleSetting() {
	}

	/**
	 * Calls openAnimate for each index from 0 to the adapter count minus one, which opens every
	 * swipe row.
	 */
	private void openAllListItem() {
		int count = getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			mListView.openAnimate(i);
		}
	}
	
	/**
	 * The first call reads the serializable "posts" argument; later calls return the cached
	 * object, so in-place changes last as long as this fragment instance.
	 */
	private DataObjectManager.FoodMapDetailPost getFoodMapDetailPost() {
		if (mFoodMapDetailPost == null) {
			mFoodMapDetailPost = (DataObjectManager.FoodMapDetailPost) getArguments().getSerializable("posts");
		}
		return mFoodMapDetailPost;
	}
	
	/**
	 * The request runs between startLoading and endLoading. On success only the cached item's
	 * restaurants are replaced, while its name, owner and bookmark flag are kept, and setList
	 * redraws. A null result installs a reload handler that calls initList again.
	 */
	private void initList() {
		if (mGetFoodMapRestaurantsTask != null) {
			mGetFoodMapRestaurantsTask.cancelTask();
			mGetFoodMapRestaurantsTask = null;
		}	
		mGetFoodMapRestaurantsTask =  new ConnectionManager.GetFoodMapRestaurantsTask(getFoodMapDetailPost().foodMapItem.id) {
			@Override
			protected void onPreExecute() {
				startLoading();
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(DataObjectManager.FoodMapDetailPost result) {
				super.onPostExecute(result);

				endLoading();

				if (result != null) {
					getFoodMapDetailPost().foodMapItem.restaurants = result.foodMapItem.restaurants;					
					
					isSetting = false;
					setList();
					handleSetting();
					
				} else {
					setReloadListener(new View.OnClickListener() {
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

	/**
	 * With no restaurants, shows the no-content layout and the overlay and disables both buttons,
	 * so neither an empty map nor a bookmark toggle can be opened. Otherwise it hands the list to
	 * the adapter and refreshes the rows.
	 */
	protected void setList() {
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
			
			getAdapter().setDataList(getFoodMapDetailPost().foodMapItem.restaurants);
			getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Created lazily; initView and setList share this one instance, so new data reaches the
	 * adapter already set on the list.
	 */
	private FoodMapDetailAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new FoodMapDetailAdapter(getActivity());
		}
		return mAdapter;
	}
	
	/**
	 * Logged in with a follower: the text and avatar are shown. Logged in without one: the layout
	 * is INVISIBLE and keeps its space. Logged out: the layout is GONE. The map name and cover are
	 * set in every case.
	 */
	private void initTitleContent(boolean isLogin) {
		if(isLogin) {
			mFollowerLayout.setVisibility(View.VISIBLE);
			if (getFollowerFriend(getFoodMapDetailPost().foodMapItem) != null) {
				mFollowerTextView.setText(getFollowerString(getFoodMapDetailPost().foodMapItem));
				getFollowerImage(getFollowerFriend(getFoodMapDetailPost().foodMapItem).thumbnail);
			} else {
				mFollowerTextView.setText("");
				mFollowerLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			mFollowerLayout.setVisibility(View.GONE);
			mFollowerTextView.setText("");
		}
		mMapNameTextView.setText(getFoodMapDetailPost().foodMapItem.name);
		getCoverImage(getFoodMapDetailPost().foodMapItem.thumbnail);
	}
	
	private void getFollowerImage(String url) {
		if (mFollowerImageTask != null) {
			mFollowerImageTask.cancelTask();
			mFollowerImageTask = null;
		}
		mFollowerImageTask = new BaseNetworkManager.GetCachedImageTask(getActivity(), url, mFollowerImageView);
		mFollowerImageTask.startTask();
	}

	private void getCoverImage(String url) {
		if (mCoverImageTask != null) {
			mCoverImageTask.cancelTask();
			mCoverImageTask = null;
		}
		
		// Not bound to an ImageView; only a non-null bitmap replaces the background, so a failed
		// load keeps the previous cover.
		mCoverImageTask = new BaseNetworkManager.GetCachedImageTask(getActivity(), url) {
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (result != null) {
					mCoverDrawable = null;
					mCoverDrawable = new BitmapDrawable(result);
					mCoverLayout.setBackgroundDrawable(mCoverDrawable);
				}
			}
		};
		mCoverImageTask.startTask();
	}

	/**
	 * The count includes the friend who is named, so num - 1 is passed as the number of others.
	 * Example: 2 followFriends and 1 otherFriend give num 3, which formats the first follow
	 * friend's name with 2. A num of 1 uses the single-name string. Callers must make sure
	 * getFollowerFriend is non-null, as initTitleContent does.
	 */
	private String getFollowerString(DataObjectManager.FoodMapItem item) {

		String resultString = "";
		
		int num = getFollowerNum(item);
		
		if (num > 1) {
			resultString = String.format(getActivity().getString(R.string.food_map_item_follower_name), getFollowerFriend(item).name, getFollowerNum(item) - 1);
		} else {
			resultString = String.format(getActivity().getString(R.string.food_map_item_follower_name_one), getFollowerFriend(item).name);
		}
		
		return resultString;
	}

	
	/**
	 * Adds the sizes of both lists, counting a null list as zero.
	 */
	private int getFollowerNum(DataObjectManager.FoodMapItem item) {

		int result = 0;
		
		if (item.followFriends != null) {
			result += item.followFriends.size();
		}
		
		if (item.otherFriends != null) {
			result += item.otherFriends.size();
		}
		
		return result;
	}

	/**
	 * Returns the first followFriends entry, or else the first otherFriends entry; returns null
	 * when both lists are null or empty.
	 */
	private DataObjectManager.FacebookFriend getFollowerFriend(DataObjectManager.FoodMapItem item) {
		
		DataObjectManager.FacebookFriend friend = null;
		
		if (item.followFriends != null && !item.followFriends.isEmpty()) {
			friend = item.followFriends.get(0);
		} else if (item.otherFriends != null && !item.otherFriends.isEmpty()) {
			friend = item.otherFriends.get(0);
		}
		
		return friend;
	}


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_food_friend_map_detail;
	}

	/**
	 * Besides the fragment's own views, this assigns the inherited mProgressLoading and mReload
	 * fields from this layout.
	 */
	@Override
	protected void connectViews() {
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

        mProgressLoading = (ProgressLoading) findViewById(R.id.pl_food_friend_detail_result_display);
        mReload = (Reload) findViewById(R.id.reload_food_friend_detail_result_display);

	}
}
