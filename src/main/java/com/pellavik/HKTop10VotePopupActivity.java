/*
 * Popup shown after voting on, or sharing, a top-ten entry. It reads the entry and the
 * to_top10_result flag from its arguments and enables a share button for each platform that
 * ShareManager supports. Confirming returns result code 3 with the flag, and a share tap returns
 * code 4 with the flag, platform name and entry, then finishes.
 */
package com.pellavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.pellavik.apis.DataObjectManager.HKTop10Item;
import com.pellavik.share.ShareManager;

public class HKTop10VotePopupActivity extends BasePopupActivity {

	private Button mFacebookShareButton;
	private Button mWeChatShareButton;
	private Button mSinaShareButton;
	private HKTop10Item mTop10Item;
	/**
	 * Returned unchanged in both result intents, so the caller knows whether to show the results
	 * page.
	 */
	private boolean toTop10Result = false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_hktop10_vote_popup;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The share buttons are used right below, so connectViews must have bound them by the time
		// super.onCreate returns.
		mTop10Item = (HKTop10Item) getArguments().getSerializable("detail_item");
		toTop10Result = getArguments().getBoolean("to_top10_result", false);
		
		ShareManager shareManager = new ShareManager(this, savedInstanceState);
		// An unsupported platform keeps a half-transparent button with no click listener, so
		// tapping it does nothing.
		if (shareManager.isFacebookSupport()) {
			mFacebookShareButton.setAlpha(1f);
			mFacebookShareButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareTo("facebook");
				}
			});
		}
		else {
			mFacebookShareButton.setAlpha(0.5f);
		}

		if (shareManager.isSinaSupport()) {
			mSinaShareButton.setAlpha(1f);
			mSinaShareButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareTo("sina");
				}
			});
		}
		else {
			mSinaShareButton.setAlpha(0.5f);
		}
		
		if (shareManager.isWeChatSupport()) {
			mWeChatShareButton.setAlpha(1f);
			mWeChatShareButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareTo("wechat");
				}
			});
		}
		else {
			mWeChatShareButton.setAlpha(0.5f);
		}
	}

	@Override
	protected void onConfirmClicked() {
		Bundle data = new Bundle();
		data.putBoolean("to_top10_result", toTop10Result);
		Intent intent = new Intent();
		intent.putExtras(data);
		// Result code 3 carries only the flag and is set before super.onConfirmClicked runs.
		setResult(3, intent);
		
		super.onConfirmClicked();
	}

	@Override
	protected void connectViews() {
		super.connectViews();
		mFacebookShareButton = (Button)findViewById(R.id.btn_popup_share_fb);
		mSinaShareButton = (Button)findViewById(R.id.btn_popup_share_sina);
		mWeChatShareButton = (Button)findViewById(R.id.btn_popup_share_wechat);
	}

	/*
	 * Share to social media
	 */
	private void shareTo(String platform) {
		// The platform is "facebook", "sina" or "wechat", as passed by the listeners in onCreate.
		Bundle data = new Bundle();
		data.putBoolean("to_top10_result", toTop10Result);
		data.putString("share_platform", platform);
		data.putSerializable("detail_item", mTop10Item);
		Intent intent = new Intent();
		intent.putExtras(data);
		setResult(4, intent);
		
		finish();
	}
}
