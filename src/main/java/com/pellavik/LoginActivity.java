/*
 * Presents the login screen (activity_login) and drives a Facebook login through
 * Facebook_v_3_5_Helper. The helper is created with the saved state in onCreate and then receives
 * this activity's resume, pause, destroy, activity-result and save-state calls. The Facebook
 * button logs a tracking event and starts the login. On success the screen finishes and opens
 * BookmarkBlogerActivity; on error it only finishes. "Login later" simply closes the screen.
 */
package com.pellavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseActivity;
import com.fenvolor.base.BaseSocialMediaHelper;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;

public class LoginActivity extends BaseActivity{
	
	
	//Facebook helper
	private Facebook_v_3_5_Helper mFacebookHelper;
	
	// Callback when user pressed facebook button and logined with Facebook success
	private BaseSocialMediaHelper.OnSocialMediaCallbackListener mSocialCallbackListener;

	private RelativeLayout btn_facebook_login;
	private TextView btn_login_later, btn_register;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initialLoginButtons, because the click handler and the lifecycle
		// forwarding below all dereference it.
		mFacebookHelper = new Facebook_v_3_5_Helper(this, savedInstanceState);		
		
		
		// The button fields are assigned only in connectViews, so that must have run before this
		// call or the setOnClickListener calls hit null.
		initialLoginButtons();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mFacebookHelper.onResume();
	}


	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void connectViews() {
		btn_facebook_login = (RelativeLayout) findViewById(R.id.btn_facebook_login);
		btn_login_later = (TextView) findViewById(R.id.btn_login_later);
		btn_register = (TextView) findViewById(R.id.btn_register);
	}
	
	@Override
	protected void setTextLang(){

	}
	
	
	private void initialLoginButtons(){
		//Social callback listener
		mSocialCallbackListener = new BaseSocialMediaHelper.OnSocialMediaCallbackListener() {
			@Override
			public void onError() {
				finish();
			}
			@Override
			public void onCompleted() {
				// finish() only marks the activity as finishing, so the startActivity that follows
				// still launches normally.
				finish();
				toBookmarkBloger();
			}
		};
	
		//Facebook button
		btn_facebook_login.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// The tracking event is logged before the login starts, so it is recorded even
				// when the login later fails.
				GRTrackingManager.logEvent(getContext(),
						"Setting- Facebook Login/ Logout", 
						GRTrackingManager.getFlurryMap("Login",null));
				
				//Login facebook
				mFacebookHelper.login(mSocialCallbackListener);
			}
		});
		
		
		//Login later
		btn_login_later.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		//Register
		btn_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	


	public void toBookmarkBloger() {
		Intent intent = new Intent();
		// With CLEAR_TOP, an existing BookmarkBlogerActivity in the task is brought forward and
		// the activities above it are removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, BookmarkBlogerActivity.class);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onPause() {
		// The helper is paused and destroyed before the superclass, the reverse of onResume, where
		// it resumes after super.
		mFacebookHelper.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mFacebookHelper.onDestroy();
		super.onDestroy();
	}

	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login returns through an activity result; forwarding it here is what lets
        // the helper finish the login and call mSocialCallbackListener.
        mFacebookHelper.onActivityResult(requestCode, resultCode, data);
    }
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	   super.onSaveInstanceState(outState);
	   // Lets the helper store its session state in the same Bundle it is handed back in onCreate.
	   mFacebookHelper.onSaveInstanceState(outState);
	}


	
}
