/*
 * Shows the user's friends in a searchable grid. When toggleFacebookLogin reports a login,
 * getDataList fetches the friends with the user's id and access token. A non-empty result is
 * stored and handed to the lazily built adapter, an empty one shows the no-friends layout, and a
 * null one shows a reload control. Typing or the search button runs the adapter's filter once
 * friends are loaded. Tapping a friend opens that friend's food map page through MainActivity, and
 * the invite button shares a fixed invitation.
 */
package com.pellavik.foodmap;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseSocialMediaHelper;
import com.pellavik.BaseFacebookFragment;
import com.pellavik.MainActivity;
import com.pellavik.R;
import com.pellavik.adapters.FoodFriendAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.menu.Categories;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

import java.util.ArrayList;

public class FoodFriendsFragment extends BaseFacebookFragment {
	private GridView mGridView;
	private Button mSearchButton, mInviteButton;
	private EditText mSearchEditText;
	private LinearLayout mNoContentLayout;

	/**
	 * Set only by a non-empty fetch; setAdapterKeyword checks it so no filtering runs before data
	 * arrives.
	 */
	private ArrayList<DataObjectManager.FacebookFriend> mFacebookFriends;
	private FoodFriendAdapter mAdapter;

	// Async Tasks
	private ConnectionManager.GetFoodMapFriendListTask mGetFoodMapFriendListTask;
	private ProgressLoading mProgressLoading;
	private Reload mReload;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initList();
		// watcher is a field initializer, so it already exists when it is registered here.
		mSearchEditText.addTextChangedListener(watcher);
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden, then the current text is filtered, the same as typing
				// would do.
				Utility.hideKeyboard(getActivity(), mSearchEditText);
				setAdapterKeyword(mSearchEditText.getText());
			}
		});

		mInviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GRTrackingManager
						.logEvent(
								getActivity(),
								"My Food Friends- \"Invite Facebook friends\"Button Selected",
								null);
				BaseSocialMediaHelper.ShareContent shareContent = new BaseSocialMediaHelper.ShareContent();
				shareContent.title = (getString(R.string.invite_friend_title));
				shareContent.caption = getString(R.string.invite_friend_caption);
				shareContent.description = getString(R.string.invite_friend_description);
				shareContent.link = "http://www.download.example/dl_app";
				shareContent.imageUrl = "https://lh6.ggpht.com/3Hm9hUqWpZn1yb_087tRagmrGO8l48a6svzh_r7KUh4rCn_stWFwuGset59uPvfX65g3=w300";
				mFacebookHelper.shareMsg(shareContent, null, true);
			}
		});
	}

	/**
	 * Initiate the list view
	 */
	private void initList() {
		mGridView.setAdapter(getAdapter());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GRTrackingManager.logEvent(
						getActivity(),
						"My Food Friends- No. of Friends, Foodmaps & Restaurants Selected",
						GRTrackingManager.getFlurryMap("Friends", null));
				// The friend is read from the adapter, so it matches the row as shown.
				DataObjectManager.FacebookFriend friend = (DataObjectManager.FacebookFriend) parent
						.getAdapter().getItem(position);

				// goto food map
				Categories.MainCategory mainCategory = AppApplication.sCatagories
						.getFBFriendMapCategory();
				Bundle bundle = new Bundle();
				bundle.putString("category_key", mainCategory.getId());
				bundle.putString("category_id", mainCategory.getCatAllId());
				bundle.putString("category_name_large", mainCategory.getName());
				bundle.putString("category_name_small", "\u70ba\u98df\u646f\u53cb");
				// The selected friend travels under "food_friend" with the friend-map category
				// keys.
				bundle.putSerializable("food_friend", friend);
				((MainActivity) getActivity()).refreshContent(bundle, true,
						true);
				((MainActivity) getActivity()).showContent();
			}
		});
	}

	/**
	 * Filter the list
	 * 
	 * @param s
	 */
	private void setAdapterKeyword(CharSequence s) {
		// A null or empty friend list skips filtering, so text typed before the load has no
		// effect.
		if (mFacebookFriends == null || mFacebookFriends.isEmpty()) {
			// do nothing if no value
		} else {
			getAdapter().getFilter().filter(s);
		}
	}

	/**
	 * Get the friend list
	 */
	private void getDataList() {
		// Cancelling the earlier request keeps a stale result from overwriting the list.
		if (mGetFoodMapFriendListTask != null) {
			mGetFoodMapFriendListTask.cancelTask();
			mGetFoodMapFriendListTask = null;
		}
		mGetFoodMapFriendListTask = new ConnectionManager.GetFoodMapFriendListTask(
				mFacebookHelper.getUserId(), mFacebookHelper.getAccessToken()) {

			@Override
			protected void onPreExecute() {
				mProgressLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(
					ArrayList<DataObjectManager.FacebookFriend> result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				// A non-empty result shows the grid, an empty one shows the no-friends layout with
				// search disabled, and null shows a reload control that repeats this request.
				if (result != null && !result.isEmpty()) {
					toggleLoginLayout(true);
					mFacebookFriends = result;
					setDataList();
				} else if (result != null) {
					toggleLoginLayout(false);
				} else {
					mReload.setVisibility(View.VISIBLE);
					mReload.setReloadClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							getDataList();
						}
					});
				}
			}
		};
		mGetFoodMapFriendListTask.startTask();
	}

	/**
	 * Set the data list of the friends
	 */
	protected void setDataList() {
		// Hands the stored friends to the adapter and notifies it so the grid redraws.
		getAdapter().setDataList(mFacebookFriends);
		getAdapter().notifyDataSetChanged();
	}

	/**
	 * Get the friend list adapter
	 * 
	 * @return
	 */
	private FoodFriendAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new FoodFriendAdapter(getActivity());
		}
		return mAdapter;
	}

	/**
	 * Show and hide view depending on whether the friend list is available or
	 * not
	 * 
	 * @param isLogin
	 */
	private void toggleLoginLayout(boolean isLogin) {
		// Search is enabled only while the grid is shown; otherwise the no-friends layout replaces
		// the grid.
		if (isLogin) {
			mSearchButton.setEnabled(true);
			mNoContentLayout.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		} else {
			mSearchButton.setEnabled(false);
			mNoContentLayout.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Keyword changed listener
	 */
	TextWatcher watcher = new TextWatcher() {

		// Both onTextChanged and afterTextChanged filter, so each edit runs the filter twice with
		// the same text.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			setAdapterKeyword(s);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			setAdapterKeyword(s);
		}
	};

	@Override
	protected void onFacebookLoginCompleted() {
	}

	@Override
	protected void onFacebookLoginError() {
	}

	@Override
	protected void toggleFacebookLogin(boolean isLogin) {
		// The layout switches at once; when logged out, search is disabled, the no-friends layout
		// shows, and no request starts.
		toggleLoginLayout(isLogin);
		if (isLogin) {
			getDataList();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_food_friends;
	}

	@Override
	protected void connectViews() {
		mGridView = (GridView) findViewById(R.id.gv_food_friends);
		mSearchButton = (Button) findViewById(R.id.btn_food_friend_search);
		mSearchEditText = (EditText) findViewById(R.id.edittext_food_friend_name);
		mNoContentLayout = (LinearLayout) findViewById(R.id.ll_food_friend_nofriend);
		mInviteButton = (Button) findViewById(R.id.btn_food_friend_invite);
		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_food_friends_result_display);
		mReload = (Reload) findViewById(R.id.reload_food_friends_result_display);
	}
}
