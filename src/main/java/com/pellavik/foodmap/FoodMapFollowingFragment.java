/*
 * Lists the food maps that the logged-in Facebook user has bookmarked, and opens one in
 * MainActivity's content area when tapped. Loading happens only when toggleFacebookLogin is called
 * with true. One task sends the Facebook user id, the stored user email and the access token. A
 * successful response either fills the adapter or shows the no-content text; a failed one shows a
 * reload control that reruns the same request.
 */
package com.pellavik.foodmap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.pellavik.BaseFacebookFragment;
import com.pellavik.MainActivity;
import com.pellavik.R;
import com.pellavik.adapters.FoodMapAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.menu.Categories;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

public class FoodMapFollowingFragment extends BaseFacebookFragment {
    private ListView mListView;
    private FoodMapAdapter mAdapter;
    private ConnectionManager.GetBookmarkedFoodMapTask mGetBookmarkedFoodMapTask;
    private TextView mNoContentTextView;
    private ProgressLoading mProgressLoading;
    private Reload mReload;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initiateListView();
    }

    private void initiateListView() {
        // The adapter is attached before any data exists; getDataList fills it later and notifies
        // the list.
        mListView.setAdapter(getAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utility.Log("food map list item clicked");
                // The tapped item is cast to FoodMapItem, and toFoodMapDetail ignores a null item.
                toFoodMapDetail((DataObjectManager.FoodMapItem) parent.getAdapter().getItem(position));
            }
        });
    }

    protected void toFoodMapDetail(DataObjectManager.FoodMapItem foodMapItem) {
        if (foodMapItem != null) {
            // The target screen is described by the Facebook-friends detail category, whose id,
            // all-items id and name go into the bundle.
            Categories.MainCategory mainCategory = AppApplication.sCatagories.getFBFriendsDetailCategory();
            Bundle bundle = new Bundle();
            bundle.putString("category_key", mainCategory.getId());
            bundle.putString("category_id", mainCategory.getCatAllId());
            bundle.putString("category_name_large", mainCategory.getName());
            // The map goes in as a Serializable under "foodmap_item". The host is cast to
            // MainActivity, which gets the bundle through refreshContent before showContent brings
            // that content forward.
            bundle.putSerializable("foodmap_item", foodMapItem);
            ((MainActivity) getActivity()).refreshContent(bundle);
            ((MainActivity) getActivity()).showContent();
        }
    }

    private FoodMapAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new FoodMapAdapter(getActivity());
        }
        return mAdapter;
    }

    private void getDataList() {
        // Cancels a fetch that is still running, so only the newest response updates the list.
        if (mGetBookmarkedFoodMapTask != null) {
            mGetBookmarkedFoodMapTask.cancelTask();
            mGetBookmarkedFoodMapTask = null;
        }

        mGetBookmarkedFoodMapTask = new ConnectionManager.GetBookmarkedFoodMapTask(mFacebookHelper.getUserId(), AppApplication.sPreferences.getUserEmail(),
                mFacebookHelper.getAccessToken()) {
            @Override
            protected void onPreExecute() {
                mProgressLoading.setVisibility(View.VISIBLE);
                mReload.setVisibility(View.INVISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(DataObjectManager.FoodMapPost result) {
                super.onPostExecute(result);
                mProgressLoading.setVisibility(View.INVISIBLE);

                if (result != null) {
                    // Only a non-empty result reaches the adapter; an empty one just shows the
                    // no-content text.
                    if (result.mFoodMapItems.isEmpty()) {
                        mNoContentTextView.setVisibility(View.VISIBLE);
                    } else {
                        mNoContentTextView.setVisibility(View.GONE);

                        getAdapter().setDataList(result.mFoodMapItems);
                        getAdapter().notifyDataSetChanged();
                    }
                } else {
                    // A null result shows the reload control, and its tap calls getDataList again
                    // with a new task.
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
        mGetBookmarkedFoodMapTask.startTask();
    }

    @Override
    protected void onFacebookLoginCompleted() {
    }

    @Override
    protected void onFacebookLoginError() {

    }

    @Override
    protected void toggleFacebookLogin(boolean isLogin) {
        // Only a login triggers a fetch; a logout leaves the list as it is.
        if (isLogin) {
            getDataList();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_food_map_following;
    }

    @Override
    protected void connectViews() {
        mListView = (ListView) findViewById(R.id.lv_food_map_following);
        mNoContentTextView = (TextView) findViewById(R.id.text_food_map_following_nocontent);
        mProgressLoading = (ProgressLoading) findViewById(R.id.pl_food_map_following_result_display);
        mReload = (Reload) findViewById(R.id.reload_food_map_following_result_display);
    }
}
