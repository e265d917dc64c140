/*
 * Adds a Facebook session on top of BasePostFragment: the helper is created in onActivityCreated
 * and then receives every lifecycle callback, activity result and saved state. On resume, a user
 * id stored in the "Fb_Preferences" file decides whether a login is attempted, and the outcome
 * reaches subclasses through toggleFacebookLogin and the login callbacks. It also offers show and
 * hide helpers for a progress view and a reload view that subclasses supply.
 */
package com.pellavik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.fenvolor.base.BaseSocialMediaHelper;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

public abstract class BaseFacebookFragment extends BasePostFragment {

	protected Facebook_v_3_5_Helper mFacebookHelper;
	protected Reload mReload;
	protected ProgressLoading mProgressLoading;
	
	private static final String SHARED = "Fb_Preferences"; 
    private static final String FB_USER_ID = "user_id";
    private SharedPreferences sharedPref;
	
	protected abstract void toggleFacebookLogin(boolean isLogin);
	protected abstract void onFacebookLoginError();
	protected abstract void onFacebookLoginCompleted();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created after super so the helper exists before onResume, which the lifecycle runs
		// later; savedInstanceState lets it restore its session.
		mFacebookHelper = new Facebook_v_3_5_Helper(getActivity(), savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mFacebookHelper.onResume();
		
     // initial Facebook
        sharedPref = this.getActivity().getSharedPreferences(SHARED, Context.MODE_PRIVATE);
        String userid = sharedPref.getString(FB_USER_ID, null);
    	
        // Three outcomes: a missing or empty stored id shows logged out; a stored id with a live
        // session shows logged in; a stored id without a session starts a login, and its callback
        // reports the result.
        if (!(userid == null || userid.isEmpty())) {
    		if (!mFacebookHelper.isAlreadyLogin()) {
				mFacebookHelper.login(new BaseSocialMediaHelper.OnSocialMediaCallbackListener() {
					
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
    		} else {
    			toggleFacebookLogin(true);
    		}
		} else {
			toggleFacebookLogin(false);
		}
	}
	
	protected void refreshMenuLoginStatus() {
		if (getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).refreshMenuLayout();
		}
	}
	
	/**
	 * Showing progress hides the reload view. endLoading hides only the progress view, so reload
	 * stays hidden until setReloadListener shows it again. Each view is skipped while null.
	 */
	public void startLoading() {
		if (mProgressLoading != null) {
			mProgressLoading.setVisibility(ProgressLoading.VISIBLE);
		}
		
		if (mReload != null) {
			mReload.setVisibility(Reload.INVISIBLE);
		}
	}
	
	public void endLoading() {
		if (mProgressLoading != null) {
			mProgressLoading.setVisibility(ProgressLoading.INVISIBLE);
		}
	}
	
	public void setReloadListener(View.OnClickListener listener) {
		if (mReload != null) {
			mReload.setReloadClickListener(listener);
			mReload.setVisibility(Reload.VISIBLE);
		}
	}
	
	@Override
	public void onPause() {
		// The helper is paused before the fragment itself, and on destroy it is released before
		// super.
		mFacebookHelper.onPause();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		mFacebookHelper.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mFacebookHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mFacebookHelper.onSaveInstanceState(outState);
	}
}
