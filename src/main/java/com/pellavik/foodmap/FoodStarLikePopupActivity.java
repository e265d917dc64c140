/*
 * Shows a follow or unfollow message for the friend passed under "food_friend", and ends the
 * activity when there are no extras. A bookmark above zero selects the follow string and enables
 * the icon. onCreate writes to both view fields after super.onCreate, so connectViews must have
 * assigned them by then.
 */
package com.pellavik.foodmap;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavik.BasePopupActivity;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;

public class FoodStarLikePopupActivity extends BasePopupActivity {

	private ImageView mFollowImageView;
	private TextView mFollowTextView;

	private DataObjectManager.FacebookFriend mFriend;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_star_follow_popup;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() == null) {
			finish();
			return;
		}

		mFriend = (DataObjectManager.FacebookFriend) getArguments()
				.getSerializable("food_friend");

		String followString = "";
		if (mFriend.bookmark > 0) {
			followString = getString(R.string.blog_follow, mFriend.name);
		} else {
			followString = getString(R.string.blog_unfollow, mFriend.name);
		}

		mFollowTextView.setText(followString);
		mFollowImageView.setEnabled(mFriend.bookmark > 0);
	}

	@Override
	protected void connectViews() {
		super.connectViews();
		mFollowTextView = (TextView) findViewById(R.id.text_popup_follow);
		mFollowImageView = (ImageView) findViewById(R.id.img_popup_follow);
	}

}
