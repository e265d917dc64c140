/*
 * Lists every friend attached to a food map that arrives in the launching intent's "foodmap_item"
 * extra, under a header giving their count. onCreate finishes at once when that extra is absent;
 * otherwise it binds views, wires the close button, then fills the header and the list. The friend
 * list is built once into mFriends, with followFriends first and otherFriends after.
 */
package com.pellavik.foodmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.R;
import com.pellavik.adapters.FacebookUserAdapter;
import com.pellavik.apis.DataObjectManager;

import java.util.ArrayList;

public class FoodMapFollowerActivity extends Activity {
    private ListView mListView;
    private Button mCloseButton;
    private ArrayList<DataObjectManager.FacebookFriend> mFriends = new ArrayList<>();
    private FacebookUserAdapter mAdapter;
    private DataObjectManager.FoodMapItem mFoodMapItem;
    private TextView mHeaderTextView;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_foodmap_follower);

        // Without a map there is nothing to show, so the activity closes before any view is bound.
        if (getFoodMapItem() == null) {
            finish();
            return;
        }

        connectViews();
        mCloseButton.setOnClickListener(new CloseOnClickListener());
        setHeader();
        setList();
    }

    private void setList() {
        mListView.setAdapter(getAdapter());
        getAdapter().setDataList(getDataList());
        getAdapter().notifyDataSetChanged();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private ArrayList<DataObjectManager.FacebookFriend> getDataList() {
        // Filling only while mFriends is empty keeps repeated calls from adding the same friends
        // twice.
        if (mFriends.isEmpty()) {
            for (DataObjectManager.FacebookFriend friend: mFoodMapItem.followFriends) {
                mFriends.add(friend);
            }

            for (DataObjectManager.FacebookFriend friend: mFoodMapItem.otherFriends) {
                mFriends.add(friend);
            }
        }

        return mFriends;
    }

    private FacebookUserAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new FacebookUserAdapter(this);
        }

        return mAdapter;
    }

    private void setHeader() {
        // The header count is the sum of both lists; for example, 2 followFriends and 3
        // otherFriends give 5.
        int count = mFoodMapItem.followFriends.size() + mFoodMapItem.otherFriends.size();
        String titleString = String.format(getString(R.string.food_map_follower_title), count);
        mHeaderTextView.setText(titleString);
    }

    private DataObjectManager.FoodMapItem getFoodMapItem() {
        if (mFoodMapItem == null) {
            mFoodMapItem = (DataObjectManager.FoodMapItem) getArguments().getSerializable("foodmap_item");
        }

        return mFoodMapItem;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking starts on resume and stops on pause, so each visible period forms one session.
        GRTrackingManager.startTrackingSession(this);
    }

    @Override
    protected void onPause() {
        GRTrackingManager.stopTrackingSession(this);
        super.onPause();
    }

    private void connectViews() {
        mCloseButton = (Button) findViewById(R.id.btn_restaurant_close);
        mHeaderTextView = (TextView) findViewById(R.id.text_header_large);
        mListView = (ListView) findViewById(R.id.lv_foodmap_followers);
    }

    private Bundle getArguments() {
        // Intent extras serve as the arguments bundle, so getFoodMapItem reads its key from them.
        return getIntent().getExtras();
    }

    private class CloseOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
