/*
 * Popup that confirms a follow or unfollow of a blogger. It reads the Blogger from the "blogger"
 * argument, picks the follow or unfollow message by its bookmark flag and enables the icon to
 * match. The caller passes the blogger after flipping the flag, so the flag here is the new state.
 */
package com.pellavik;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavik.apis.DataObjectManager;

public class BloggerFollowPopupActivity extends BasePopupActivity {

	private ImageView mFollowImageView;
	private TextView mFollowTextView;

	private DataObjectManager.Blogger mBlogger; 
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_follow_popup;
	}

	@Override
	protected void connectViews() {
		super.connectViews();
		mFollowTextView = (TextView) findViewById(R.id.text_popup_follow);
		mFollowImageView = (ImageView) findViewById(R.id.img_popup_follow);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no arguments there is nothing to show, so the popup closes.
		if (getArguments() == null) {
			finish();
			return;
		}
		
		mBlogger = (DataObjectManager.Blogger) getArguments().getSerializable("blogger");
		String message = "";
		
		if (mBlogger.isBookmarked) {
			message = getString(R.string.blog_follow, mBlogger.name); 
		} else {
			message = getString(R.string.blog_unfollow, mBlogger.name);
		}
		mFollowTextView.setText(message);
		mFollowImageView.setEnabled(mBlogger.isBookmarked);
	}
}
