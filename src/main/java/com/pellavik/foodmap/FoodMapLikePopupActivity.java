/*
 * Popup that reports whether a food map item is bookmarked: it reads the item from its arguments,
 * shows a like or unlike message naming the owner and the map, and sets the image's enabled state
 * to match the bookmark state.
 */
package com.pellavik.foodmap;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavik.BasePopupActivity;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;

public class FoodMapLikePopupActivity extends BasePopupActivity {

    private TextView        mFollowTextView;
    private ImageView       mFollowImageView;
    private DataObjectManager.FoodMapItem     mFoodMapItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow_friend_popup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments there is no item to show, so the popup closes at once.
        if (getArguments() == null) {
            finish();
            return;
        }
        mFoodMapItem = (DataObjectManager.FoodMapItem) getArguments().getSerializable("foodmap_item");

        String follow;
        if (mFoodMapItem.isBookmarked) {
            // Both format strings take the owner's name first and the map name second.
            follow = getString(R.string.food_map_like, mFoodMapItem.owner.name, mFoodMapItem.name);
        } else {
            follow = getString(R.string.food_map_unlike, mFoodMapItem.owner.name, mFoodMapItem.name);
        }
        mFollowTextView.setText(follow);
        // The enabled state follows isBookmarked, so the image can reflect it through its drawable
        // states.
        mFollowImageView.setEnabled(mFoodMapItem.isBookmarked);
    }

    @Override
    protected void connectViews() {
        super.connectViews();
        mFollowTextView     = (TextView) findViewById(R.id.text_popup_follow);
        mFollowImageView    = (ImageView) findViewById(R.id.img_popup_follow);
    }
}
