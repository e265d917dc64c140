/*
 * Base activity that owns one Facebook helper and forwards each lifecycle callback to it. On every
 * resume it tries to restore a Facebook login for a user id saved in private preferences.
 * Subclasses learn the outcome through three abstract hooks, and toggleFacebookLogin receives true
 * only after a login started here completes. The helper is created in onCreate, so every later
 * callback relies on super.onCreate having run.
 */
package com.pellavik.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenvolor.base.BaseSocialMediaHelper;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;

/**
 * Base Facebook Activity
 * For facebook helper and restoring the Facebook login on resume
 *
 */
public abstract class BaseFacebookFragmentActivity extends FragmentActivity {
		
	private static final String SHARED = "Fb_Preferences";
	private static final String FB_USER_ID = "user_id";
	public Facebook_v_3_5_Helper facebookHelper;
	
	private SharedPreferences sharedPref;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// savedInstanceState is the bundle that onSaveInstanceState below wrote helper state into,
		// or null on a first start.
		facebookHelper = new Facebook_v_3_5_Helper(this, savedInstanceState);		
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        facebookHelper.onResume();
        
        sharedPref = getSharedPreferences(SHARED, Context.MODE_PRIVATE);
        String user_id_fb = sharedPref.getString(FB_USER_ID, null);
        // A missing or empty saved id means no login is attempted, and subclasses just get
        // toggleFacebookLogin(false).
        if(user_id_fb!=null && !user_id_fb.isEmpty()){
	        if(!facebookHelper.isAlreadyLogin()){
	        	facebookHelper.login(new BaseSocialMediaHelper.OnSocialMediaCallbackListener(){
					@Override
					public void onError() {
						onFacebookLoginError();
						toggleFacebookLogin(false);
					}
					@Override
					public void onCompleted() {
						onFacebookLoginCompleted();
						toggleFacebookLogin(true);
					}
	        	});
	        	
	        }else{
	        	// An existing session also reports false here; only the login callback passes
	        	// true.
	        	toggleFacebookLogin(false);
	        }        	
        }else{
        	toggleFacebookLogin(false);
        }
	}
	
	@Override
	protected void onPause() {
		facebookHelper.onPause();
		super.onPause();
	}
	
	@Override
    protected void onDestroy() {
		facebookHelper.onDestroy();
        super.onDestroy();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebookHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	
		facebookHelper.onSaveInstanceState(outState);
	}
	
	protected abstract void onFacebookLoginCompleted();
	protected abstract void onFacebookLoginError();
	protected abstract void toggleFacebookLogin(boolean isLogin);
}
