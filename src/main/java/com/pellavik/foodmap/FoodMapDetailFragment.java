/*
 * Shows one food map's restaurants in a swipe list, under a header with the map name, a cover
 * image and, when logged in, the first listed friend who follows the map. The map is read lazily
 * from the "posts" argument and cached in mFoodMapDetailPost; every other method reads that
 * object, and initList overwrites its restaurants with fresh data. The setting button flips
 * isSetting, and while it is true every row is swiped open. A row's delete callback then sends an
 * update task, and a successful update reloads the whole list through initList. Each network task
 * is cancelled before it is replaced, so only the latest request's result reaches the views.
 */
package com.pellavik.foodmap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.BaseFacebookFragment;
import com.pellavik.MainActivity;
import com.pellavik.R;
import com.pellavik.adapters.FoodMapDetailAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.food.RestaurantDetailActivity;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;
import com.pellavik.util.RoundImageView;
import com.pellavik.util.swipelistview.SwipeListView;

public class FoodMapDetailFragment extends BaseFacebookFragment {

    private SwipeListView mListView;
    private FoodMapDetailAdapter mAdapter;
    private DataObjectManager.FoodMapDetailPost mFoodMapDetailPost;
    private RoundImageView mFollowerImageView;
    private BaseNetworkManager.GetCachedImageTask mFollowerImageTask;
    private BaseNetworkManager.GetCachedImageTask mCoverImageTask;
    private Drawable mCoverDrawable;
    private RelativeLayout mNoContentLayout, mFollowerLayout;
    private TextView mFollowerTextView, mMapNameTextView;
    private RelativeLayout mCoverLayout;
    private RelativeLayout mSearchLayout;
    private ConnectionManager.UpdateFoodMapRestaurantTask mUpdateFoodMapRestaurantTask;
    private ConnectionManager.GetFoodMapRestaurantsTask mGetFoodMapRestaurantsTask;
    private ProgressLoading mProgressLoading;
    private Reload mReload;
    private ImageView mSettingButton;
    private View mOverlayView;
    private ImageView btn_back;

    /**
     * Edit-mode flag: true means rows are held open so their delete controls can be used; initList
     * resets it to false after each successful load.
     */
    private boolean isSetting = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Relies on connectViews having filled the view fields before this point, because initView
        // and initButton use them directly.
        super.onActivityCreated(savedInstanceState);
        initView();
        initButton();
    }

    private void initView() {
        // Starts in list mode with the setting button disabled; setList enables it only once a
        // load returns at least one restaurant.
        mNoContentLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mSettingButton.setEnabled(false);
    }

    private void initButton() {
        // Each tap flips edit mode, then redraws the button icon and the open or closed state of
        // the rows to match.
        mSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSetting = !isSetting;
                handleSetting();
            }
        });

        mSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is cast to Restaurant, and a null item is ignored, so no screen
                // opens for it.
                DataObjectManager.Restaurant restaurant = (DataObjectManager.Restaurant) parent.getAdapter().getItem(position);
                if (restaurant != null) {
                    GRTrackingManager.logEvent(getActivity(), "My Foodmaps- No. of Restaurants selected", null);
                    Bundle bundle = new Bundle();
                    // The restaurant goes into the intent as a Serializable extra under the
                    // "restaurant" key.
                    bundle.putSerializable("restaurant", restaurant);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), RestaurantDetailActivity.class);
                    intent.putExtras(bundle);
                    // A failed launch is only logged, so the user stays on this screen instead of
                    // the app crashing.
                    try {
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });

        // Rows report delete taps here with their restaurant and position; deleteFoodMapRestaurant
        // ignores them unless edit mode is on.
        getAdapter().setOnFoodMapDetailDeleteListener(new FoodMapDetailAdapter.OnFoodMapDetailDeleteListener() {
            @Override
            public void onDeleteClick(DataObjectManager.Restaurant restaurant, int position) {
                deleteFoodMapRestaurant(restaurant, position);
            }
        });

        // Applies the initial state, where isSetting is false, so the button shows the setting
        // icon and no row is open.
        handleSetting();

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    protected void onSearchClick() {
        // Search opens only when the host is MainActivity; in any other activity the tap does
        // nothing.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFoodSearch();
        }

    }

    protected void deleteFoodMapRestaurant(DataObjectManager.Restaurant restaurant, int position) {
        // Outside edit mode a delete callback is dropped, so a stray swipe cannot remove a
        // restaurant.
        if (isSetting) {
            // Cancels a delete still in flight so that two overlapping results cannot both trigger
            // a reload.
            if (mUpdateFoodMapRestaurantTask != null) {
                mUpdateFoodMapRestaurantTask.cancelTask();
                mUpdateFoodMapRestaurantTask = null;
            }

            // Sends the map id, the restaurant id, the string "0" and the row position to the
            // update request.
            mUpdateFoodMapRestaurantTask = new ConnectionManager.UpdateFoodMapRestaurantTask(getFoodMapDetailPost().foodMapItem.id,
                    restaurant.id, "0", position) {
                @Override
                protected void onPreExecute() {
                    mProgressLoading.setVisibility(View.VISIBLE);
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    mProgressLoading.setVisibility(View.INVISIBLE);

                    // A null or false result leaves the list as it was; only true refetches the
                    // full restaurant list from the server instead of removing the row locally.
                    if (result != null) {
                        if (result) {
                            initList();
                        }
                    }
                }
            };

            mUpdateFoodMapRestaurantTask.startTask();
        }
    }

    protected void toRestaurantsMap() {
        if (!getFoodMapDetailPost().foodMapItem.restaurants.isEmpty()) {
            DataObjectManager.RestaurantBottomArray restaurantArray = new DataObjectManager.RestaurantBottomArray();
            restaurantArray.restaurants = getFoodMapDetailPost().foodMapItem.restaurants;

            Bundle bundle = new Bundle();
            bundle.putSerializable("restaurant", restaurantArray);
            bundle.putString("foodmap_title", getFoodMapDetailPost().foodMapItem.name);
            if (mFacebookHelper.isAlreadyLogin()) {
                bundle.putString("foodmap_title_small", mFacebookHelper.getUserName());
            }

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
        // When false, shows the setting icon and closes all rows; when true, shows the confirm
        // icon and opens every row through openAllListItem.
        if (!isSetting) {
            mSettingButton.setImageResource(R.drawable.btn_setting);
            mListView.closeOpenedItems();
        } else {
            mSettingButton.setImageResource(R.drawable.btn_confirm);
            openAllListItem();
        }
    }

    private void openAllListItem() {
        // Opens rows by index up to the adapter's count, so nothing is opened when the adapter is
        // empty.
        for (int i = 0, len = getAdapter().getCount(); i < len; i++) {
            mListView.openAnimate(i);
        }
    }

    /**
     * Reads the map passed under "posts" once and caches it; later calls return the same object,
     * so initList's changes are seen everywhere.
     */
    private DataObjectManager.FoodMapDetailPost getFoodMapDetailPost() {
        if (mFoodMapDetailPost == null) {
            mFoodMapDetailPost = (DataObjectManager.FoodMapDetailPost) getArguments().getSerializable("posts");
        }
        return mFoodMapDetailPost;
    }

    private void initList() {
        // Drops any earlier fetch so that a stale response cannot overwrite a newer one.
        if (mGetFoodMapRestaurantsTask != null) {
            mGetFoodMapRestaurantsTask.cancelTask();
            mGetFoodMapRestaurantsTask = null;
        }

        mGetFoodMapRestaurantsTask = new ConnectionManager.GetFoodMapRestaurantsTask(getFoodMapDetailPost().foodMapItem.id) {
            @Override
            protected void onPreExecute() {
                mProgressLoading.setVisibility(View.VISIBLE);
                // Hides the reload control while a fetch runs; it reappears only if this fetch
                // fails.
                mReload.setVisibility(View.INVISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(DataObjectManager.FoodMapDetailPost result) {
                super.onPostExecute(result);

                mProgressLoading.setVisibility(View.INVISIBLE);

                if (result != null) {
                    // Copies the fetched restaurants into the cached map, so setList's empty check
                    // and the adapter work from the same list.
                    getFoodMapDetailPost().foodMapItem.restaurants = result.foodMapItem.restaurants;
                    getAdapter().setDataList(getFoodMapDetailPost().foodMapItem.restaurants);
                    getAdapter().notifyDataSetChanged();

                    // A successful load always leaves edit mode: the flag is cleared before
                    // setList and handleSetting redraw the list and the button.
                    isSetting = false;
                    setList();
                    handleSetting();
                } else {
                    // A null result shows the reload control, and its tap runs initList again with
                    // a fresh task.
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
        // An empty map shows the no-content layout and disables the setting button, so edit mode
        // cannot be entered when there are no rows.
        if (getFoodMapDetailPost().foodMapItem.restaurants.isEmpty()) {
            mNoContentLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mSettingButton.setEnabled(false);
        } else {
            mNoContentLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mOverlayView.setVisibility(View.GONE);
            mSettingButton.setEnabled(true);

            // Reattaches the adapter and resets the swipe list's scrolling each time data arrives.
            mListView.setAdapter(getAdapter());
            mListView.resetScrolling();
        }
    }

    private FoodMapDetailAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new FoodMapDetailAdapter(getActivity());
        }

        return mAdapter;
    }

    private void initTitleContent(boolean isLogin) {
        // Logged in with a follower, the layout shows that friend's text and image. Logged in
        // without one, it turns INVISIBLE and keeps its space. Logged out, it turns GONE.
        if (isLogin) {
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

        // The name and the cover are set whatever the login state.
        mMapNameTextView.setText(getFoodMapDetailPost().foodMapItem.name);
        getCoverImage(getFoodMapDetailPost().foodMapItem.thumbnail);
    }

    private void getFollowerImage(String url) {
        // Cancels the previous follower image load, then starts one for the new URL and hands that
        // task the round image view.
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
        // The cover is the layout's background rather than an ImageView, so onPostExecute wraps
        // the bitmap in a BitmapDrawable.
        mCoverImageTask = new BaseNetworkManager.GetCachedImageTask(getActivity(), url) {
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                // A null bitmap keeps whatever background the cover layout already had.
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
        String resultString;

        // With two followFriends and one otherFriend, getFollowerNum is 3, so the text gets the
        // first friend's name and 2; with exactly one follower the single-name string is used.
        if (getFollowerNum(item) > 1) {
            resultString = String.format(getActivity().getString(R.string.food_map_item_follower_name),
                    getFollowerFriend(item).name, getFollowerNum(item) - 1);
        } else {
            resultString = String.format(getActivity().getString(R.string.food_map_item_follower_name_one),
                    getFollowerFriend(item).name);
        }

        return resultString;
    }

    /**
     * Sums both friend lists and counts a null list as zero; for example, null followFriends and
     * three otherFriends give 3.
     */
    private int getFollowerNum(DataObjectManager.FoodMapItem item) {
        int result = 0;

        if (item.followFriends != null) {
            result = result + item.followFriends.size();
        }
        if (item.otherFriends != null) {
            result = result + item.otherFriends.size();
        }

        return result;
    }

    private DataObjectManager.FacebookFriend getFollowerFriend(DataObjectManager.FoodMapItem item) {
        DataObjectManager.FacebookFriend friend = null;

        // Prefers the first of followFriends and falls back to the first of otherFriends; returns
        // null when both are null or empty.
        if (item.followFriends != null && !item.followFriends.isEmpty()) {
            friend = item.followFriends.get(0);
        } else if (item.otherFriends != null && !item.otherFriends.isEmpty()) {
            friend = item.otherFriends.get(0);
        }

        return friend;
    }

    @Override
    protected void onFacebookLoginCompleted() {

    }

    @Override
    protected void onFacebookLoginError() {

    }

    @Override
    protected void toggleFacebookLogin(boolean isLogin) {
        // Any change of login state refetches the restaurants and rebuilds the header for the new
        // state.
        initList();
        initTitleContent(isLogin);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_food_map_detail;
    }

    @Override
    protected void connectViews() {
        mMapNameTextView = (TextView) findViewById(R.id.text_fb_map_detail_title);
        mListView = (SwipeListView) findViewById(R.id.lv_fb_map_detail);
        mNoContentLayout = (RelativeLayout) findViewById(R.id.rl_food_map_detail_nocontent);
        mSettingButton = (ImageView) findViewById(R.id.btn_fb_map_detail_setting);
        mOverlayView = findViewById(R.id.overlay_food_map_detail);

        mFollowerLayout = (RelativeLayout) findViewById(R.id.rl_food_map_detail_friends);
        mFollowerImageView = (RoundImageView) findViewById(R.id.img_food_map_detail_follower);
        mFollowerTextView = (TextView) findViewById(R.id.text_food_map_list_item_follow);

        mCoverLayout = (RelativeLayout) findViewById(R.id.rl_fb_map_detail_cover);
        mSearchLayout = (RelativeLayout) findViewById(R.id.rl_food_map_detail_search);
        mProgressLoading = (ProgressLoading) findViewById(R.id.pl_food_map_detail_result_display);
        mReload = (Reload) findViewById(R.id.reload_food_map_detail_result_display);
        btn_back = (ImageView) findViewById(R.id.btn_back);
    }
}
