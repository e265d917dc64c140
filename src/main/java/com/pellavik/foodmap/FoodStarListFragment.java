/*
 * Shows a grid of star bloggers' food maps and lets the user bookmark one or open it. When the
 * Facebook login state is reported through toggleFacebookLogin, getDataList fetches the list,
 * sending the Facebook user id when logged in. It stores the result in mFoodStarPost and hands
 * that result's friends list to the shared adapter. A like tap in the adapter goes to
 * onLikeItemClick, which sends a bookmark or unbookmark request; on success, onBookmarkSuccess
 * flips the flag at the same position, refreshes the grid and opens a popup. A grid tap passes the
 * chosen friend and the star-map category to MainActivity as new content.
 */
package com.pellavik.foodmap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.BaseFacebookFragment;
import com.pellavik.MainActivity;
import com.pellavik.R;
import com.pellavik.adapters.FoodStarAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.menu.Categories;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

public class FoodStarListFragment extends BaseFacebookFragment {

	private GridView mGridView;
    private FoodStarAdapter mAdapter;
    /**
     * Set only by toggleFacebookLogin; it picks which task constructors getDataList and
     * onLikeItemClick use, and the logged-in ones also take the Facebook user id.
     */
    private boolean mIsLogin;
    /**
     * Kept so that a new load can cancel the earlier request before starting its own.
     */
    private ConnectionManager.GetFoodMapStarListTask mGetFoodMapStarListTask;
    /**
     * Kept so that a new like tap can cancel the previous bookmark request before starting its
     * own.
     */
    private ConnectionManager.BookmarkStarFoodmapTask mBookmarkStarFoodmapTask;
    private ProgressLoading mProgressLoading;
    private Reload mReload;
    
    /**
     * Null until the first successful load; onBookmarkSuccess edits its friends list in place, and
     * that same list is the one handed to the adapter.
     */
    private DataObjectManager.FoodStarPost mFoodStarPost;
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initList();
	}
	
	private void initList() {
		// getAdapter creates mAdapter here; getDataList and onBookmarkSuccess later use the
		// mAdapter field directly rather than going through getAdapter.
		mGridView.setAdapter(getAdapter());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast expects the adapter to hold FacebookFriend items, as supplied through
				// setDataList.
				DataObjectManager.FacebookFriend mFacebookItem = (DataObjectManager.FacebookFriend) parent
						.getAdapter().getItem(position);
				GRTrackingManager.logEvent(
						getActivity(),
						"Stars' Foodmaps- Bloggers/ Foodmaps/ Restaurants Selected",
						GRTrackingManager.getFlurryMap(
								"Bloggers", mFacebookItem.name));
				
				// Whichever friend is tapped, the new content opens under the star-map category;
				// the friend itself travels in the bundle under food_friend, next to the category
				// ids and names.
				Categories.MainCategory cat = AppApplication.sCatagories.getFBStarMapCategory();
				
				Bundle mContentBundle = new Bundle();
				mContentBundle.putString("category_key", cat.getId());
				mContentBundle.putString("category_id", cat.getCatAllId());
				mContentBundle.putString("category_name_large", cat.getName());
				mContentBundle.putString("category_name_small", getSmallNameString());
				mContentBundle.putSerializable("food_friend", mFacebookItem);
				
				((MainActivity) getActivity()).refreshContent(mContentBundle, true, true);
				((MainActivity) getActivity()).showContent();
			}
		});
	}
	
	private String getSmallNameString() {
		// Falls back to an empty string when the fragment arguments carry no category_name_small.
		return getArguments().getString("category_name_small",	"");
	}
	
	private FoodStarAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new FoodStarAdapter(getActivity());
			// The listener is attached only once, when the adapter is first created, and it
			// forwards the tapped friend together with its grid position.
			mAdapter.setOnItemLikeClickListener(new FoodStarAdapter.OnItemLikeClickListener() {
				
				@Override
				public void onItemLikeClick(DataObjectManager.FacebookFriend item, int position) {
					onLikeItemClick(item, position);
				}
			});
		}
		return mAdapter;
	}
	
	protected void onLikeItemClick(DataObjectManager.FacebookFriend item, final int position) {
		if (mBookmarkStarFoodmapTask != null) {
			mBookmarkStarFoodmapTask.cancelTask();
			mBookmarkStarFoodmapTask = null;
		}
		
		// Action 1 asks to add a bookmark and 0 to remove one: a friend with bookmark 2 sends 0,
		// and a friend with bookmark 0 sends 1.
		int action = 1;
		
		if (item.bookmark > 0) {
			action = 0;
		}
		
		if (mIsLogin) {
			mBookmarkStarFoodmapTask = new ConnectionManager.BookmarkStarFoodmapTask(item.id, AppApplication.sPreferences.getUserEmail(),
					mFacebookHelper.getUserId(), action) {
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Only a non-null true result counts as success; a false or null result leaves
					// the grid as it was.
					if (result != null && result) {
						onBookmarkSuccess(position);
					}
				}
			};
		} else {
			mBookmarkStarFoodmapTask = new ConnectionManager.BookmarkStarFoodmapTask(item.id, AppApplication.sPreferences.getUserEmail(),
					action) {
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result != null && result) {
						onBookmarkSuccess(position);
					}
				}
			};
		}
		
		mBookmarkStarFoodmapTask.startTask();
	}

	protected void onBookmarkSuccess(int position) {
		// Flips the flag locally instead of reloading the list: 0 becomes 1, and any positive
		// value becomes 0. The position must still point to the same friend in
		// mFoodStarPost.friends as in the grid.
		mFoodStarPost.friends.get(position).bookmark = mFoodStarPost.friends.get(position).bookmark > 0 ? 0 : 1;
		// The event label follows the new value, so a friend just set to 1 is logged as Bookmark.
		GRTrackingManager.logEvent(
				getActivity(),
				"Stars' Foodmaps- No. of Bookmarks",
				GRTrackingManager.getFlurryMap((mFoodStarPost.friends.get(position).bookmark > 0 ? "Bookmark" : "Cancel Bookmark"),
						mFoodStarPost.friends.get(position).name));

		mAdapter.setDataList(mFoodStarPost.friends);
		mAdapter.notifyDataSetChanged();

		
		Bundle bundle = new Bundle();
		bundle.putSerializable("food_friend", mFoodStarPost.friends.get(position));
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), FoodStarLikePopupActivity.class);
		intent.putExtras(bundle);
		
		// If the popup fails to start, the exception is caught and ignored; by then the grid has
		// already been updated.
		try {
			startActivity(intent);
		} catch (Exception e) {
			
		}
	}
	
	private void getDataList() {
		if (mGetFoodMapStarListTask != null) {
			mGetFoodMapStarListTask.cancelTask();
			mGetFoodMapStarListTask = null;
		}

		// The two branches differ only in whether the Facebook user id is sent with the request.
		if (mIsLogin) {
			mGetFoodMapStarListTask = new ConnectionManager.GetFoodMapStarListTask(AppApplication.sPreferences.getUserEmail(), mFacebookHelper.getUserId()) {
				@Override
				protected void onPreExecute() {
					// The spinner is shown and any earlier reload prompt is hidden before the
					// request runs.
					mProgressLoading.setVisibility(View.VISIBLE);
					mReload.setVisibility(View.INVISIBLE);
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(DataObjectManager.FoodStarPost result) {
					super.onPostExecute(result);
					mProgressLoading.setVisibility(View.INVISIBLE);
					// A null result means the load failed; the reload control then calls
					// getDataList again, which cancels the old task and replaces it.
					if (result != null) {
						mFoodStarPost = result;
						mAdapter.setDataList(mFoodStarPost.friends);
						mAdapter.notifyDataSetChanged();
					} else {
						mReload.setVisibility(View.VISIBLE);
						mReload.setReloadClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getDataList();
							}
						});
					}
				}
			};
		} else {
			mGetFoodMapStarListTask = new ConnectionManager.GetFoodMapStarListTask(AppApplication.sPreferences.getUserEmail()) {
				@Override
				protected void onPreExecute() {
					mProgressLoading.setVisibility(View.VISIBLE);
					mReload.setVisibility(View.INVISIBLE);
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(DataObjectManager.FoodStarPost result) {
					super.onPostExecute(result);
					mProgressLoading.setVisibility(View.INVISIBLE);
					if (result != null) {
						mFoodStarPost = result;
						mAdapter.setDataList(mFoodStarPost.friends);
						mAdapter.notifyDataSetChanged();
					} else {
						mReload.setVisibility(View.VISIBLE);
						mReload.setReloadClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getDataList();
							}
						});
					}
				}
			};
		}

		mGetFoodMapStarListTask.startTask();
	}
	
	@Override
	protected void onFacebookLoginCompleted() {
		
	}

	@Override
	protected void onFacebookLoginError() {
		
	}

	@Override
	protected void toggleFacebookLogin(boolean isLogin) {
		// Every login state change reloads the list, because the request differs with the login
		// state.
		mIsLogin = isLogin;
		getDataList();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_food_star_list;
	}

	@Override
	protected void connectViews() {
		mGridView = (GridView) findViewById(R.id.gridview_profile_list);
		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_food_stars_result_display);
		mReload = (Reload) findViewById(R.id.reload_food_stars_result_display);
	}

}
