/*
 * Shows which friends bookmarked a restaurant. setRestaurant starts a followers request, and
 * handleFriendsResult writes the friend text, reveals the view and loads one friend's thumbnail
 * into the round image. The account id, token and thumbnail URL are read once from private shared
 * preferences in init. The request includes the id and token only when both are present. The last
 * result is kept in mFollowerItem, so it survives saving and restoring instance state, and addSelf
 * edits it before redrawing.
 */
package com.pellavik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;

public class RelatedBookmarkFriends extends RelativeLayout {
	
	private RoundImageView mRoundImageView;
	private TextView mTextView;
	private BaseNetworkManager.GetCachedImageTask mGetCachedImageTask;
	private ConnectionManager.GetRestaurantFollowersTask mGetRestaurantFollowersTask;
	private String mFacebookToken;
	private String mFacebookId;
	private String mFacebookUrl;

	/**
	 * Holds the last follower result. It is saved in the instance-state bundle and redrawn on
	 * restore and in addSelf.
	 */
	private DataObjectManager.GetEntityFollowerItem mFollowerItem;
	
    private static final String SHARED = "Fb_Preferences";

    private static final String FB_AUTH_KEY = "auth_key";
    private static final String FB_USER_ID = "user_id";
    private static final String FB_USER_THUMBNAIL = "user_thumbnail";
    
    private static final int MAX_FRIENDS_NAME = 3;
    private static final int MAX_TOTAL_NUM = 4;
	
	public RelatedBookmarkFriends(Context context) {
		super(context);
		init();
	}

	public RelatedBookmarkFriends(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RelatedBookmarkFriends(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * The restaurant must be non-null, because its id goes straight into the request.
	 */
	public void setRestaurant(DataObjectManager.Restaurant restaurant) {
		getBookmarkFriends(restaurant.id);
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The superclass state is nested under its own key so that onRestoreInstanceState can
		// unwrap it next to the follower item.
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putSerializable("relatebookmarkfriendsitem", mFollowerItem);
        return bundle;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// A state that is not a Bundle goes to the superclass unchanged. In both cases,
		// refreshLayout then redraws only if a follower item is present.
		if(state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			mFollowerItem = (DataObjectManager.GetEntityFollowerItem) bundle.getSerializable("relatebookmarkfriendsitem");
			super.onRestoreInstanceState(((Parcelable) bundle.getParcelable("instanceState")));
		}
		else{
			super.onRestoreInstanceState(state);
		}
		refreshLayout();
	}
	
	private void refreshLayout() {
		if(mFollowerItem != null) {
			handleFriendsResult(mFollowerItem);
		}
	}
	
	/**
	 * Builds an entry for the current user, using id "-111" when no id is stored and an empty
	 * thumbnail URL when none is stored. The follower item then adds or removes that entry and the
	 * view redraws. A result must already have arrived, because mFollowerItem is used directly.
	 */
	public void addSelf(Boolean add) {
		DataObjectManager.FacebookFriend fbFriend = new DataObjectManager.FacebookFriend();
		fbFriend.id = mFacebookId == null ? "-111" : mFacebookId;
		fbFriend.thumbnail = mFacebookUrl == null ? "" : mFacebookUrl;
		mFollowerItem.addSelf(add, fbFriend);
		refreshLayout();
	}
	
	public void destroy() {
		if(mGetCachedImageTask != null) {
			mGetCachedImageTask.cancelTask();
			mGetCachedImageTask = null;
		}
		if (mGetRestaurantFollowersTask != null) {
            mGetRestaurantFollowersTask.cancelTask();
            mGetRestaurantFollowersTask = null;
        }
	}
	
	private void init() {
		inflate(getContext(), R.layout.component_restaurant_bookmark, this);
		if(!isInEditMode()){
			// The view stays hidden until a result names a friend to show.
			setVisibility(View.GONE);
			// connectViews must run before any result arrives, because handleFriendsResult writes
			// to both views. The preferences are read here so the id and token are known before
			// setRestaurant is called.
			connectViews();
			getFacebookContent();
		}
	}
	
	private void getBookmarkFriends(String restaurantId) {
        // Cancelling first means only the latest restaurant's result reaches handleFriendsResult.
        if (mGetRestaurantFollowersTask != null) {
            mGetRestaurantFollowersTask.cancelTask();
            mGetRestaurantFollowersTask = null;
        }
        // The id and token are sent only when both are non-null and non-empty. Otherwise the
        // request carries just the restaurant id.
        if (mFacebookId != null && mFacebookToken != null && !mFacebookId.isEmpty() && !mFacebookToken.isEmpty()) {
            mGetRestaurantFollowersTask = new ConnectionManager.GetRestaurantFollowersTask(restaurantId, mFacebookId, mFacebookToken) {
                @Override
                protected void onPostExecute(DataObjectManager.GetEntityFollowerItem result) {
                    super.onPostExecute(result);
                    if(result!=null) {
                    	handleFriendsResult(result);
                    }
                }
            };
        }else{
	        mGetRestaurantFollowersTask = new ConnectionManager.GetRestaurantFollowersTask(restaurantId) {
	            @Override
	            protected void onPostExecute(DataObjectManager.GetEntityFollowerItem result) {
	                super.onPostExecute(result);
	                if(result!=null) {
	                	handleFriendsResult(result);
	                }
	            }
	        };
        }
        mGetRestaurantFollowersTask.startTask();
    }
	
	protected void handleFriendsResult(DataObjectManager.GetEntityFollowerItem result) {
		mFollowerItem = result;
		// The text is set even when no friend is shown. Visibility is only ever raised in this
		// method, never lowered, so such a result leaves it as it was.
		String friendString = result.getFriendString(getContext(), mFacebookId);
		mTextView.setText(friendString);
		if(mGetCachedImageTask != null) {
			mGetCachedImageTask.cancelTask();
			mGetCachedImageTask = null;
		}
    	// Only a non-null friend reveals the view and starts a thumbnail load into the round
    	// image, and the earlier image task has already been cancelled above.
    	if(result.getShowFriend(result,mFacebookId) != null) {
    		setVisibility(View.VISIBLE);
    		mGetCachedImageTask = new BaseNetworkManager.GetCachedImageTask(getContext(), result.getShowFriend(result,mFacebookId).thumbnail, mRoundImageView);
			mGetCachedImageTask.startTask();
    	}
		}
	
	private void getFacebookContent() {
        // Any missing key leaves the matching field null.
        SharedPreferences mPreferences = getContext().getSharedPreferences(SHARED, Context.MODE_PRIVATE);
        mFacebookId = mPreferences.getString(FB_USER_ID, null);
        mFacebookToken = mPreferences.getString(FB_AUTH_KEY, null);
        mFacebookUrl = mPreferences.getString(FB_USER_THUMBNAIL, null);
    }
	
	
	private void connectViews() {
		mRoundImageView = (RoundImageView) findViewById(R.id.img_restaurant_bookmark_route);
		mTextView = (TextView) findViewById(R.id.text_restaurant_bookmark_title);
	}
}
