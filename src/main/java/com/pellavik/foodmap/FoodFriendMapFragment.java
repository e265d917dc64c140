/*
 * Shows one friend's food maps, along with a header for that friend. toggleFacebookLogin receives
 * the login state, fills the header (name, round thumbnail, cover background) and asks getDataList
 * to start GetFriendFoodMapTask. handleFoodMapListReturn marks each returned map as bookmarked
 * when the current user's id appears among its friends, keeps the list in mFoodMapItems and hands
 * the same list to the lazily built adapter. A heart tap sends a bookmark toggle to the server; on
 * success the local flag flips and a like popup opens, while a row tap opens the detail page
 * through MainActivity. Each background task lives in a field, so a new request cancels the
 * pending one and onDestroy cancels all of them.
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

import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.BaseFacebookFragment;
import com.pellavik.MainActivity;
import com.pellavik.R;
import com.pellavik.adapters.FoodMapAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.menu.Categories;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;
import com.pellavik.util.RoundImageView;
import com.pellavik.util.swipelistview.SwipeListView;

import java.util.ArrayList;

public class FoodFriendMapFragment extends BaseFacebookFragment {
	private ImageButton mToMapButton, mSettingButton, mFinishButton;
	private SwipeListView mListView;
	private TextView mNameTextView, mNoContentTextView;
	private RoundImageView mThumbnailImageView;
	private ImageView mThumbnailOverlayImageView, mLineImageView;
	private Drawable mCoverDrawable;
	private RelativeLayout mCoverLayout;
	private View mOverlayView;

	/**
	 * Positions from heart clicks index into this list, which lines up with the rows because
	 * handleFoodMapListReturn gives this same list object to the adapter.
	 */
	private ArrayList<DataObjectManager.FoodMapItem> mFoodMapItems;
	/**
	 * Filled on first use by getFriend and then reused; it is also stamped as owner on every item.
	 */
	private DataObjectManager.FacebookFriend mFriend;
	/**
	 * Last login state seen by toggleFacebookLogin; the reload button reuses it to repeat the
	 * request.
	 */
	private boolean mIsLogin;
	// whether the page is on setting mode
	private boolean isSetting = false;
	/**
	 * Built once by getAdapter, so the heart listener is attached only once.
	 */
	private FoodMapAdapter mAdapter;

	// Async Tasks
	private BaseNetworkManager.GetCachedImageTask mGetCachedImageTask,
			mGetThumbnailTask;
	private ConnectionManager.GetFriendFoodMapTask mGetFriendFoodMapTask;
	private ConnectionManager.BookmarkFriendFoodMapTask mBookmarkFriendFoodMapTask;
	private ProgressLoading mProgressLoading;
	private Reload mReload;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list gets its adapter first, so the handleSetting call at the end of initiateButton
		// works on a list that already has an adapter.
		initiateListView();
		initiateButton();
	}

	/**
	 * Initiate the buttons
	 */
	private void initiateButton() {
		mToMapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toFoodMapFollowing();
			}
		});

		mSettingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The setting and finish buttons run the same toggle, and handleSetting shows only
				// one of them at a time, so setting enters the mode and finish leaves it.
				isSetting = !isSetting;
				handleSetting();
			}
		});

		mFinishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSetting = !isSetting;
				handleSetting();
			}
		});

		// isSetting starts false, so this first handleSetting call applies the normal layout and
		// closes any open rows.
		mListView.resetScrolling();
		handleSetting();
	}

	/**
	 * Open all items in the list
	 */
	private void openAllListItem() {
		// The count comes from the adapter, so before any data arrives the loop does nothing; with
		// 3 maps, rows 0, 1 and 2 are swiped open.
		int count = getAdapter().getCount();
		for (int i = 0; i < count; i++)
			mListView.openAnimate(i);
	}

	/**
	 * Handle the display on when in setting mode
	 */
	private void handleSetting() {
		// Normal mode shows the divider line, the setting button and the map button, hides finish
		// and closes the rows; setting mode reverses each of these and opens every row.
		if (!isSetting) {
			mLineImageView.setVisibility(View.VISIBLE);
			mSettingButton.setVisibility(View.VISIBLE);
			mToMapButton.setVisibility(View.VISIBLE);
			mFinishButton.setVisibility(View.GONE);
			mListView.closeOpenedItems();
		} else {
			mLineImageView.setVisibility(View.GONE);
			mSettingButton.setVisibility(View.GONE);
			mToMapButton.setVisibility(View.GONE);
			mFinishButton.setVisibility(View.VISIBLE);
			openAllListItem();
		}
	}

	/**
	 * Initiate the list view
	 */
	private void initiateListView() {
		mListView.setAdapter(getAdapter());

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GRTrackingManager.logEvent(
						getActivity(),
						"My Food Friends- No. of Friends, Foodmaps & Restaurants Selected",
						GRTrackingManager.getFlurryMap("Foodmaps", null));
				DataObjectManager.FoodMapItem item = (DataObjectManager.FoodMapItem) parent
						.getAdapter().getItem(position);
				// The owner is stamped just before navigating, so the detail page receives the
				// friend together with the map.
				item.owner = getFriend();
				toFoodMapDetail(item);
			}
		});
	}

	/**
	 * Go to food map detail page
	 * 
	 * @param foodMapItem
	 */
	protected void toFoodMapDetail(DataObjectManager.FoodMapItem foodMapItem) {
		// A null item leaves the current page unchanged.
		if (foodMapItem != null) {
			// goto foodmap detail
			Categories.MainCategory mainCategory = AppApplication.sCatagories
					.getFBFriendsDetailCategory();
			Bundle bundle = new Bundle();
			// These category keys, taken from the app-wide friend-detail category, tell
			// MainActivity.refreshContent which page to load.
			bundle.putString("category_key", mainCategory.getId());
			bundle.putString("category_id", mainCategory.getCatAllId());
			bundle.putString("category_name_large", mainCategory.getName());
			// Unlike the following page, this page also gets a fixed small title and the selected
			// item.
			bundle.putString("category_name_small", "\u70ba\u98df\u646f\u53cb");
			bundle.putSerializable("foodmap_item", foodMapItem);
			((MainActivity) getActivity()).refreshContent(bundle);
			((MainActivity) getActivity()).showContent();
		}
	}

	/**
	 * Goto following page
	 */
	protected void toFoodMapFollowing() {
		// goto following page
		Categories.MainCategory mainCategory = AppApplication.sCatagories
				.getFBMapFollowingCategory();
		Bundle bundle = new Bundle();
		// The following page gets only the three category keys, with no small title and no item.
		bundle.putString("category_key", mainCategory.getId());
		bundle.putString("category_id", mainCategory.getCatAllId());
		bundle.putString("category_name_large", mainCategory.getName());
		((MainActivity) getActivity()).refreshContent(bundle);
		((MainActivity) getActivity()).showContent();
	}

	/**
	 * Get the foodmap item list adapter
	 * 
	 * @return
	 */
	private FoodMapAdapter getAdapter() {
		if (mAdapter == null) {
			// Hearts are shown, and each heart tap is routed to bookmarkFoodmap with the row's
			// item and its position.
			mAdapter = new FoodMapAdapter(getActivity());
			mAdapter.setShowHeart(true); // show heart
			mAdapter.setOnLikeItemClickListener(new FoodMapAdapter.OnLikeItemClickListener() {

				@Override
				public void onLikeClick(DataObjectManager.FoodMapItem item, int position) {
					bookmarkFoodmap(item, position);
				}
			});
		}
		return mAdapter;
	}

	/**
	 * Bookmark the foodmap
	 * 
	 * @param item
	 * @param position
	 */
	private void bookmarkFoodmap(final DataObjectManager.FoodMapItem item,
			final int position) {
		// A pending bookmark request is cancelled first, so after rapid taps only the newest
		// request's result can flip a flag.
		if (mBookmarkFriendFoodMapTask != null) {
			mBookmarkFriendFoodMapTask.cancelTask();
			mBookmarkFriendFoodMapTask = null;
		}
		// The flag is chosen from the item's current state: 1 asks to bookmark, 0 asks to remove;
		// an item already bookmarked sends 0.
		int bookmarkFlag = 1;
		if (item.isBookmarked)
			bookmarkFlag = 0;
		mBookmarkFriendFoodMapTask = new ConnectionManager.BookmarkFriendFoodMapTask(
				mFacebookHelper.getUserId(), item.id, bookmarkFlag) {

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// A null or false result leaves the local state as it was; only an explicit true
				// reaches onBookmarkSuccess.
				if (result != null && result)
					onBookmarkSuccess(position);
			}
		};
		mBookmarkFriendFoodMapTask.startTask();
	}

	/**
	 * If the bookmark operation is successful
	 * 
	 * @param position
	 */
	protected void onBookmarkSuccess(int position) {
		// The local flag is flipped instead of refetching, and the event label follows the new
		// state: false becoming true logs "Bookmark".
		mFoodMapItems.get(position).isBookmarked = !mFoodMapItems.get(position).isBookmarked;
		GRTrackingManager.logEvent(
				getActivity(),
				"My Food Friends- No. of Bookmarks Button Selected",
				GRTrackingManager.getFlurryMap(
						mFoodMapItems.get(position).isBookmarked ? "Bookmark"
								: "Cancel Bookmark", null));
		// The same list is set again and the adapter notified, so the heart icon redraws.
		getAdapter().setDataList(mFoodMapItems);
		getAdapter().notifyDataSetChanged();

		// show the like popup
		Bundle bundle = new Bundle();

		// The popup receives the item with its already updated bookmark flag.
		bundle.putSerializable("foodmap_item", mFoodMapItems.get(position));
		Intent intent = new Intent();
		intent.setClass(getActivity(), FoodMapLikePopupActivity.class);
		intent.putExtras(bundle);
		// Any exception from launching the popup is swallowed, so the bookmark change already
		// applied above stays in place.
		try {
			startActivity(intent);
		} catch (Exception e) {
			// ignore if exception happen
		}
	}

	/**
	 * Get the food map of the friend
	 * 
	 * @param isLogin
	 */
	private void getDataList(boolean isLogin) {
		// Cancelling the earlier fetch keeps a stale response from reaching
		// handleFoodMapListReturn.
		if (mGetFriendFoodMapTask != null) {
			mGetFriendFoodMapTask.cancelTask();
			mGetFriendFoodMapTask = null;
		}

		// When logged out, no request starts and the list keeps whatever it showed before.
		if (isLogin) {
			mGetFriendFoodMapTask = new ConnectionManager.GetFriendFoodMapTask(getFriend().id,
					mFacebookHelper.getAccessToken()) {

				@Override
				protected void onPreExecute() {
					// Before the request runs, the spinner shows and any reload control left from
					// an earlier failure is hidden.
					mProgressLoading.setVisibility(View.VISIBLE);
					mReload.setVisibility(View.INVISIBLE);
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(DataObjectManager.FoodMapPost result) {
					super.onPostExecute(result);
					handleFoodMapListReturn(result);
				}
			};
			mGetFriendFoodMapTask.startTask();
		}
	}

	/**
	 * Get the facebook friend who is the owner of the foodmap list
	 * 
	 * @return
	 */
	private DataObjectManager.FacebookFriend getFriend() {
		if (mFriend == null) {
			// Read from the "posts" argument, a FoodFriendPost, on first call; later calls return
			// the cached friend.
			mFriend = ((DataObjectManager.FoodFriendPost) getArguments()
					.getSerializable("posts")).friend;
		}
		return mFriend;
	}

	/**
	 * Handle the friend food map list returned
	 * 
	 * @param result
	 */
	private void handleFoodMapListReturn(
			DataObjectManager.FoodMapPost result) {
		// Every response, even null, hides the spinner and drops back out of setting mode.
		mProgressLoading.setVisibility(View.INVISIBLE);
		isSetting = false;
		handleSetting();
		// There are three outcomes: a non-empty list fills the adapter, an empty list shows the
		// no-content text, and null shows a reload control that repeats the request with mIsLogin.
		if (result != null && !result.mFoodMapItems.isEmpty()) {
			mNoContentTextView.setVisibility(View.GONE);
			
			//check for bookmarked icon
			for (DataObjectManager.FoodMapItem item : result.mFoodMapItems){
				item.owner = getFriend();
				boolean isBookmark = false;
				for (DataObjectManager.FacebookFriend fbFriend : item.followFriends){
					if (mFacebookHelper.getUserId().equals(fbFriend.id)){
						isBookmark = true;
						break;
					}
				}
				if (!isBookmark){
					for (DataObjectManager.FacebookFriend fbFriend : item.otherFriends){
						if (mFacebookHelper.getUserId().equals(fbFriend.id)){
							isBookmark = true;
							break;
						}
					}
				}
				item.isBookmarked = isBookmark;
			}
			// The stored list is the same object the adapter gets, so heart positions index into
			// it correctly in onBookmarkSuccess.
			mFoodMapItems = result.mFoodMapItems;
			getAdapter().setDataList(result.mFoodMapItems);
			getAdapter().notifyDataSetChanged();
		} else if (result != null) {
			mNoContentTextView.setVisibility(View.VISIBLE);
		} else {
			mReload.setVisibility(View.VISIBLE);
			mReload.setReloadClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getDataList(mIsLogin);
				}
			});
		}
	}

	@Override
	protected void onFacebookLoginCompleted() {
	}

	@Override
	protected void onFacebookLoginError() {
	}

	@Override
	public void onDestroy() {
		// All four request fields are cancelled and cleared before the base teardown runs.
		if (mGetFriendFoodMapTask != null) {
			mGetFriendFoodMapTask.cancelTask();
			mGetFriendFoodMapTask = null;
		}
		if (mBookmarkFriendFoodMapTask != null) {
			mBookmarkFriendFoodMapTask.cancelTask();
			mBookmarkFriendFoodMapTask = null;
		}
		if (mGetThumbnailTask != null) {
			mGetThumbnailTask.cancelTask();
			mGetThumbnailTask = null;
		}
		if (mGetCachedImageTask != null) {
			mGetCachedImageTask.cancelTask();
			mGetCachedImageTask = null;
		}
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_food_friend_map;
	}

	@Override
	protected void connectViews() {
		// Binds every view field; the other methods use these without null checks, so this must
		// have run before onActivityCreated or toggleFacebookLogin.
		mCoverLayout = (RelativeLayout) findViewById(R.id.rl_fb_map_cover);
		mThumbnailImageView = (RoundImageView) findViewById(R.id.img_fb_map_fb_thumbnail);
		mThumbnailOverlayImageView = (ImageView) findViewById(R.id.img_fb_map_fb_thumbnail_overlay);
		mNameTextView = (TextView) findViewById(R.id.text_fb_map_fb_name);
		mToMapButton = (ImageButton) findViewById(R.id.btn_fb_map_to_map);
		mSettingButton = (ImageButton) findViewById(R.id.btn_fb_map_setting);
		mFinishButton = (ImageButton) findViewById(R.id.btn_fb_map_finish);
		mLineImageView = (ImageView) findViewById(R.id.img_fb_map_btn_line);
		mListView = (SwipeListView) findViewById(R.id.lv_fb_map);
		mOverlayView = findViewById(R.id.overlay_food_map);
		mNoContentTextView = (TextView) findViewById(R.id.text_food_map_nocontent);
		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_food_friend_map_result_display);
		mReload = (Reload) findViewById(R.id.reload_food_friend_map_result_display);
	}

	@Override
	protected void toggleFacebookLogin(boolean isLogin) {
		mIsLogin = isLogin;
		// When logged in, the header shows the friend's name, thumbnail and overlay and loads the
		// cover. When logged out, the name is hidden, the thumbnail is invisible and a fixed
		// background is used. getDataList is called either way but only fetches when logged in.
		if (isLogin) {
			mNameTextView.setVisibility(View.VISIBLE);
			mThumbnailImageView.setVisibility(View.VISIBLE);
			mNameTextView.setText(getFriend().name);
			mThumbnailOverlayImageView.setVisibility(View.VISIBLE);
			setThumbnailImage(getFriend().thumbnail);
			getFacebookCoverImage(getFriend().coverUrl);
		} else {
			mNameTextView.setVisibility(View.GONE);
			mThumbnailImageView.setVisibility(View.INVISIBLE);
			mCoverLayout.setBackgroundResource(R.drawable.bg_sunset);
		}
		getDataList(isLogin);
	}

	/**
	 * Get image from cache/facebook, and set as the thumbnail image
	 * 
	 * @param url
	 */
	private void setThumbnailImage(String url) {
		// Any pending thumbnail load is replaced, and the new task is given the image view to
		// fill.
		if (mGetThumbnailTask != null) {
			mGetThumbnailTask.cancelTask();
			mGetThumbnailTask = null;
		}
		mGetThumbnailTask = new BaseNetworkManager.GetCachedImageTask(getActivity(), url,
				mThumbnailImageView);
		mGetThumbnailTask.startTask();
	}

	/**
	 * Get the cover image of the facebook profile and set as the background
	 * 
	 * @param url
	 */
	private void getFacebookCoverImage(String url) {
		if (mGetCachedImageTask != null) {
			mGetCachedImageTask.cancelTask();
			mGetCachedImageTask = null;
		}
		mGetCachedImageTask = new BaseNetworkManager.GetCachedImageTask(getActivity(), url) {
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// A null bitmap leaves the previous background; otherwise the bitmap is wrapped in
				// a drawable and set as the header background.
				if (result != null) {
					mCoverDrawable = null;
					mCoverDrawable = new BitmapDrawable(result);
					mCoverLayout.setBackgroundDrawable(mCoverDrawable);
				}
			}
		};
		mGetCachedImageTask.startTask();
	}
}
