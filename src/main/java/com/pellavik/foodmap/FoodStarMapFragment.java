/*
 * Shows one star's food map: a header with the star's name, thumbnail and cover image, a swipe
 * list of the star's food-map items, and a bookmark button with a follower summary.
 * toggleFacebookLogin drives loading: it records the login state, starts the image downloads,
 * fetches the list and sets up the bookmark and follower display. Every network task is kept in a
 * field and cancelled before it is replaced, so a newer request supersedes the older one. A failed
 * list or follower load sets its own flag and shows the shared Reload view, whose click retries
 * only the loads that failed. A setting mode, toggled by the setting and finish buttons, swaps the
 * header buttons and opens every swipe row.
 */
package com.pellavik.foodmap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class FoodStarMapFragment extends BaseFacebookFragment {

	private RelativeLayout mCoverLayout;
	private RoundImageView mThumbnailImageView;
	private TextView mNameTextView;

	private ImageView mThumbnailOverlayImageView;
	
	private ImageButton mToMapButton;
	private ImageButton mSettingButton;
	private ImageButton mFinishButton;
	private ImageView mLineImageView;

	private SwipeListView mListView;
	private FoodMapAdapter mAdapter;
	private View mOverlayView;
	private TextView mNoContentTextView;
	/**
	 * Filled lazily by getFriend from the fragment arguments; its bookmark field is flipped in
	 * place after each successful bookmark call.
	 */
	private DataObjectManager.FacebookFriend mFriend;
	/**
	 * True while setting mode is on; every list result resets it to false.
	 */
	private boolean isSetting = false;
	
	/**
	 * Set in toggleFacebookLogin and read to choose which task constructor gets the Facebook
	 * access token or user id.
	 */
	private boolean mIsLogin;
	
	private ProgressLoading mProgressLoading;
	private Reload mReload;
	/**
	 * Each flag is cleared when its fetch starts and set on a null result, so reloadFailedLoads
	 * retries just the failed fetches.
	 */
	private boolean mListLoadFailed;
	private boolean mFollowerLoadFailed;
	
	private Button mLikeButton;
	private RelativeLayout mFollowerLayout;
	private RoundImageView mFollowerImageView;
	private TextView mFollowerTextView;
	
	/**
	 * Tasks are kept so a running request can be cancelled before a new one of the same kind
	 * starts.
	 */
	private BaseNetworkManager.GetCachedImageTask mGetThumbnailTask;
	private BaseNetworkManager.GetCachedImageTask mGetFollowerPhotoTask;
	private BaseNetworkManager.GetCachedImageTask mGetCachedImageTask;
	private ConnectionManager.GetStarFollowerTask mGetStarFollowerTask;
	private ConnectionManager.GetStarFoodMapTask mGetStarFoodMapTask;
	private ConnectionManager.BookmarkStarFoodmapTask mBookmarkStarFoodmapTask;
	private Drawable mCoverDrawable;
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_food_star_map;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The adapter is attached before the buttons are wired, since initiateButton ends by
        // applying the setting state to the list.
        initiateListView();
        initiateButton();
	}
	
	private void initiateLike(){
		// Any positive bookmark counts as bookmarked: a value of 1 activates the button and
		// fetches followers, while 0 hides the follower row.
		toggleLikeStatus(getFriend().bookmark>0);
	}
	
	/**
	 * Sets the button's activated state and, when bookmarked, starts a follower fetch; otherwise
	 * it hides the follower row.
	 */
	private void toggleLikeStatus(boolean like){
		mLikeButton.setActivated(like);
		if(like){
			getStarFollower();
		}else{
			mFollowerLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clears the failure flag and cancels any running follower fetch before starting a new one for
	 * the same star.
	 */
	private void getStarFollower(){
		mFollowerLoadFailed = false;
		if(mGetStarFollowerTask != null){
			mGetStarFollowerTask.cancelTask();
			mGetStarFollowerTask = null;
		}

		// A logged-in user's access token goes to the task; otherwise only the star id is sent.
		if(mIsLogin){
			mGetStarFollowerTask = new ConnectionManager.GetStarFollowerTask(getFriend().id,mFacebookHelper.getAccessToken()) {
				@Override
				protected void onPreExecute() {
					mProgressLoading.setVisibility(View.VISIBLE);
					mReload.setVisibility(View.INVISIBLE);
					super.onPreExecute();
				}
	
				@Override
				protected void onPostExecute(DataObjectManager.GetEntityFollowerItem result) {
					super.onPostExecute(result);
					handleFollowerResult(result);
				}
				
			};
		}else{
			mGetStarFollowerTask = new ConnectionManager.GetStarFollowerTask(getFriend().id) {
				@Override
				protected void onPreExecute() {
					mProgressLoading.setVisibility(View.VISIBLE);
					mReload.setVisibility(View.INVISIBLE);
					super.onPreExecute();
				}
	
				@Override
				protected void onPostExecute(DataObjectManager.GetEntityFollowerItem result) {
					super.onPostExecute(result);
					handleFollowerResult(result);
				}
				
			};
		}
		mGetStarFollowerTask.startTask();
	}
	
	/**
	 * A null result is treated as a failure; a non-null result with an empty summary string leaves
	 * the follower row as it was.
	 */
	private void handleFollowerResult(DataObjectManager.GetEntityFollowerItem result){
		mProgressLoading.setVisibility(View.INVISIBLE);
		if(result!=null){
			// isMap is set on the result before the summary string and shown friend are taken from
			// it.
			result.isMap = true;
			String showString = null;
			String thumbnailUrl = null;
			if(mIsLogin){
				showString = result.getFriendString(AppApplication.getContext(), mFacebookHelper.getUserId());
				thumbnailUrl = result.getShowFriend(result, mFacebookHelper.getUserId()).thumbnail;
			}else{
				// Without a login the user id "-1" is passed, and any exception while picking the
				// shown friend just leaves the thumbnail URL null while the text is still shown.
				showString = result.getFriendString(getActivity(), "-1");
				try{
					thumbnailUrl = result.getShowFriend(result, "-1").thumbnail;
				}catch(Exception e){
					thumbnailUrl = null;
					e.printStackTrace();
				}
			}

			if(showString!=null&&!showString.isEmpty()){
				mFollowerLayout.setVisibility(View.VISIBLE);
				mFollowerTextView.setText(showString);
	
				if(mGetFollowerPhotoTask!=null){
					mGetFollowerPhotoTask.cancelTask();
					mGetFollowerPhotoTask = null;
				}
				// The follower photo loads straight into mFollowerImageView; the URL may be null
				// in the logged-out case.
				mGetFollowerPhotoTask = new BaseNetworkManager.GetCachedImageTask(getActivity(),thumbnailUrl, mFollowerImageView);
				mGetFollowerPhotoTask.startTask();		
			}
		}else{
			mFollowerLoadFailed = true;
			mReload.setVisibility(View.VISIBLE);
			// The same reload handler as the list failure path, so one click retries both loads if
			// both failed.
			mReload.setReloadClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reloadFailedLoads();
				}
			});
		}
	}
	
	/**
	 * Cancels a pending bookmark request, then asks for the opposite of the current state: a
	 * bookmark value of 2 gives action_type 0, a value of 0 gives 1.
	 */
	private void onLikeButtonClick(){
		if(mBookmarkStarFoodmapTask!=null){
			mBookmarkStarFoodmapTask.cancelTask();
			mBookmarkStarFoodmapTask=null;
		}
		int action_type = getFriend().bookmark>0?0:1;
		if(mIsLogin){
			mBookmarkStarFoodmapTask = new ConnectionManager.BookmarkStarFoodmapTask(getFriend().id,AppApplication.sPreferences.getUserEmail(),mFacebookHelper.getUserId(),action_type){
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// A null or false result changes nothing, so the button keeps its old state.
					if(result!=null&&result){
						onBookmarkSuccess();
					}
				}	
			};
		}else{
			mBookmarkStarFoodmapTask = new ConnectionManager.BookmarkStarFoodmapTask(getFriend().id,AppApplication.sPreferences.getUserEmail(),action_type){
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if(result!=null&&result){
						onBookmarkSuccess();
					}
				}	
			};
		}
		mBookmarkStarFoodmapTask.startTask();
	}
	
	/**
	 * Runs only after the server confirms the change: it flips the local bookmark, logs the event,
	 * refreshes the button and follower row, and opens the popup with the friend serialized under
	 * "food_friend".
	 */
	protected void onBookmarkSuccess(){
		// Toggles between the two states: 0 becomes 1, and any positive value becomes 0.
		getFriend().bookmark = getFriend().bookmark>0?0:1;
		GRTrackingManager.logEvent(getActivity(), "Stars' Foodmaps- No. of Bookmarks", 
				GRTrackingManager.getFlurryMap(getFriend().bookmark>0?"Bookmark":"Cancel Bookmark", getFriend().name));
		toggleLikeStatus(getFriend().bookmark>0);
		Bundle foodbundle = new Bundle();
		foodbundle.putSerializable("food_friend", getFriend());
		Intent poppingIntent = new Intent();
		poppingIntent.setClass(getActivity(), FoodStarLikePopupActivity.class);
		poppingIntent.putExtras(foodbundle);
		try{
			startActivity(poppingIntent);
		}catch(Exception e){}
	}
	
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
				// Both buttons flip the same flag; handleSetting shows only one of them at a time.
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
		mLikeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLikeButtonClick();
			}
		});
		// Resets scrolling, then applies the starting non-setting state, which closes any open
		// rows.
		mListView.resetScrolling();
		handleSetting();
	}
	
	/**
	 * Opens each row by its adapter position, from 0 to count minus 1.
	 */
	private void openAllListItem(){
		int count = getAdapter().getCount();
		for(int i=0;i<count;i++){
			mListView.openAnimate(i);
		}
	}
	
	/**
	 * Off shows the divider, setting and map buttons and closes open rows; on shows only the
	 * finish button and opens every row.
	 */
	private void handleSetting() {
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
	
	private void initiateListView() {
		mListView.setAdapter(getAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, final View view,
					int position, final long id) {
				// The adapter's items are cast to FoodMapItem, and the owner is set so the detail
				// screen receives the star with the item.
				DataObjectManager.FoodMapItem detailPost = (DataObjectManager.FoodMapItem) adapterview.getAdapter().getItem(position);
				detailPost.owner = getFriend();
				GRTrackingManager.logEvent(getActivity(), "Stars' Foodmaps- Bloggers/ Foodmaps/ Restaurants Selected", GRTrackingManager.getFlurryMap("Bloggers",
						detailPost.owner.name));
				toFoodMapDetail(detailPost);
			}
		});
	}
	

	/**
	 * A null item is ignored; otherwise the detail category and the item are packed into a bundle
	 * and passed to the hosting MainActivity.
	 */
	protected void toFoodMapDetail(DataObjectManager.FoodMapItem detailPost) {
		if (detailPost != null) {
			Categories.MainCategory mainCat = AppApplication.sCatagories.getFBStarMapDetailCategory();

			Bundle bundle = new Bundle();
			bundle.putString("category_key", mainCat.getId());
			bundle.putString("category_id", mainCat.getCatAllId());
			bundle.putString("category_name_large", mainCat.getName());
			bundle.putString("category_name_small", getSmallNameString());
			bundle.putSerializable("foodmap_item", detailPost);
			((MainActivity) getActivity()).refreshContent(bundle);
			((MainActivity) getActivity()).showContent();
		}
	}
	
	private String getSmallNameString(){
		// Fixed small category title shown on the detail screen.
		return"飲食在線";
	}
	
	/**
	 * Opens the following-map category with an empty small name, through the same MainActivity
	 * calls as the detail screen.
	 */
	protected void toFoodMapFollowing() {
		Categories.MainCategory mainCat = AppApplication.sCatagories.getFBMapFollowingCategory();
		Bundle bundle = new Bundle();
		bundle.putString("category_key", mainCat.getId());
		bundle.putString("category_id", mainCat.getCatAllId());
		bundle.putString("category_name_small", "");
		bundle.putString("category_name_large", mainCat.getName());
		((MainActivity) getActivity()).refreshContent(bundle);
		((MainActivity) getActivity()).showContent();
	}
	
	/**
	 * Created once, in star mode, and shared by the list view and the setting-mode row loop.
	 */
	private FoodMapAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new FoodMapAdapter(getActivity());
			mAdapter.setIsStar(true);
		}
		return mAdapter;
	}
	
	/**
	 * Both fetches can be restarted by one click when both failed.
	 */
	private void reloadFailedLoads(){
		if(mListLoadFailed){
			getDataList(mIsLogin);
		}
		if(mFollowerLoadFailed){
			getStarFollower();
		}
	}
	
	/**
	 * Cancels any running list fetch and requests the star's food map by id, showing the progress
	 * view while it runs.
	 */
	private void getDataList(final boolean isLogin){
		mListLoadFailed = false;
		if(mGetStarFoodMapTask!=null){
			mGetStarFoodMapTask.cancelTask();
			mGetStarFoodMapTask = null;
		}
			mGetStarFoodMapTask = new ConnectionManager.GetStarFoodMapTask(getFriend().id){
				@Override
				protected void onPreExecute() {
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
			mGetStarFoodMapTask.startTask();
	}
	
	/**
	 * Requires arguments holding a FoodFriendPost under "posts"; the friend is read once and
	 * cached.
	 */
	private DataObjectManager.FacebookFriend getFriend(){
		if(mFriend==null){
			Bundle bundle = getArguments();
			DataObjectManager.FoodFriendPost post = (DataObjectManager.FoodFriendPost)bundle.getSerializable("posts");
			mFriend = post.friend;
		}
		return mFriend;
	}
	
	private void handleFoodMapListReturn(DataObjectManager.FoodMapPost result) {
		mProgressLoading.setVisibility(View.INVISIBLE);
		// Leaving setting mode here closes rows before the adapter receives new data.
		isSetting = false;
		handleSetting();
		// A non-empty list fills the adapter, an empty list shows the no-content text, and only
		// null counts as a failure and shows the reload button.
		if (result != null && !result.mFoodMapItems.isEmpty()) {
			mNoContentTextView.setVisibility(View.GONE);
			// An item counts as bookmarked when the current user is among its followers or other friends
			for(DataObjectManager.FoodMapItem item:result.mFoodMapItems){
				boolean isLiked = false;
				for(DataObjectManager.FacebookFriend friend:item.followFriends){
					if(mFacebookHelper.getUserId().equals(friend.id)){
						isLiked = true;
						break;
					}
				}
				if(!isLiked){
					for(DataObjectManager.FacebookFriend other:item.otherFriends){
						if(mFacebookHelper.getUserId().equals(other.id)){
							isLiked = true;
							break;
						}
					}
				}
				// The match is by user id against each follower list, so an item with the user in
				// either list is shown as bookmarked.
				item.isBookmarked = isLiked;
			}
			// The adapter takes the whole new list and is then told to redraw.
			getAdapter().setDataList(result.mFoodMapItems);
			getAdapter().notifyDataSetChanged();	
		}else if(result!=null){
			mNoContentTextView.setVisibility(View.VISIBLE);
		}else{
			mListLoadFailed = true;
			mReload.setVisibility(View.VISIBLE);
			mReload.setReloadClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reloadFailedLoads();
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
	protected void connectViews() {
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
		mLikeButton = (Button)findViewById(R.id.btn_food_star_map_like);
		mFollowerLayout = (RelativeLayout)findViewById(R.id.rl_food_star_friends);
		mFollowerImageView = (RoundImageView)findViewById(R.id.img_food_star_follower);
		mFollowerTextView = (TextView)findViewById(R.id.text_food_star_follower);
		
		mProgressLoading = (ProgressLoading)findViewById(R.id.pl_food_star_map_result_display);
		mReload = (Reload)findViewById(R.id.reload_food_star_map_result_display);
	}

	@Override
	protected void toggleFacebookLogin(boolean isLogin) {
		// Stored first because getDataList and the follower fetch started by initiateLike read it.
		mIsLogin = isLogin;
		
		// The header views are made visible before they are filled from the friend.
		mNameTextView.setVisibility(View.VISIBLE);
		mThumbnailImageView.setVisibility(View.VISIBLE);
		mThumbnailOverlayImageView.setVisibility(View.VISIBLE);
		
		mNameTextView.setText(getFriend().name);
		setThumbnailImage(getFriend().thumbnail);
		getFacebookCoverImage(getFriend().coverUrl);
		getDataList(isLogin);
		initiateLike();
	}

	/**
	 * Loads the image directly into the round thumbnail view, cancelling an earlier thumbnail load
	 * first.
	 */
	private void setThumbnailImage(String url){
		if(mGetThumbnailTask!=null){
			mGetThumbnailTask.cancelTask();
			mGetThumbnailTask = null;
		}
		mGetThumbnailTask = new BaseNetworkManager.GetCachedImageTask(getActivity(),url, mThumbnailImageView);
		mGetThumbnailTask.startTask();		
	}
	
	/**
	 * The cover becomes the header layout's background only when a bitmap arrives; a null bitmap
	 * keeps the previous background.
	 */
	private void getFacebookCoverImage(String url) {
		if(mGetCachedImageTask!=null){
			mGetCachedImageTask.cancelTask();
			mGetCachedImageTask=null;
		}
		mGetCachedImageTask = new BaseNetworkManager.GetCachedImageTask(getActivity(),url) {
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
	            if(result != null){
	            	mCoverDrawable = null;
	            	// The drawable is kept in a field as well as set as the header background.
	            	mCoverDrawable = new BitmapDrawable(result);
	            	mCoverLayout.setBackgroundDrawable(mCoverDrawable);
	            }
            }
            
        };
        mGetCachedImageTask.startTask();
	}
	
}
