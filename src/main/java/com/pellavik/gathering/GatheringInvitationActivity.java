/*
 * Hosts the gathering flow: it opens the form fragment, later swaps in the invite-friends
 * fragment, and shares state with them through getters. That state is the restaurant from the
 * launching intent, the Facebook helper, and the created gathering. Fragments replace one another
 * in a single container, and each one is put on the back stack. The gathering is saved to and
 * restored from the instance state, and lifecycle and activity-result calls are forwarded to the
 * Facebook helper.
 */
package com.pellavik.gathering;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.BaseFacebookFragmentActivity;

public class GatheringInvitationActivity extends BaseFacebookFragmentActivity implements View.OnClickListener {

	private ImageView btn_close;
	private ImageView btn_back;
	private TextView text_header;
	private Fragment fragment;
	private DataObjectManager.Gathering gathering;

	private Facebook_v_3_5_Helper mFacebookHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the field is already set while the superclass's onCreate
		// runs.
		if (savedInstanceState != null) {
			gathering = (DataObjectManager.Gathering) savedInstanceState.getSerializable("gathering");
		}
		super.onCreate(savedInstanceState);
		mFacebookHelper = new Facebook_v_3_5_Helper(this, savedInstanceState);
		setContentView(R.layout.activity_gathering_invitation);
		connectViews();
		setOnClickListener();
		// Only on a fresh start: after recreation the fragment manager restores the fragment that
		// was shown, and adding another would stack a duplicate.
		if (savedInstanceState == null) {
			goToGatheringInfoFormFragment();
		}
	}
	
	public void connectViews(){
		btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		text_header = (TextView) findViewById(R.id.text_header);
	}
	
	public void setOnClickListener(){
		btn_close.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}
	
	public Facebook_v_3_5_Helper getFbHelper() {
        return mFacebookHelper;
    }
	
	public DataObjectManager.Gathering getGathering(){
		return gathering;
	}
	
	public void setGathering(DataObjectManager.Gathering g){
		gathering = g;
	}
	
	public void goToGatheringInfoFormFragment() {
		fragment = new GatheringInfoFormFragment();
		changeToFragment();
	}
	
	public void goToGatheringInviteFriendsFragment() {
		fragment = new GatheringInviteFriendsFragment();
		changeToFragment();
	}
	
	private void changeToFragment(){
		if (fragment != null) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id.fragment_container, fragment);
			// Every fragment, the first one included, goes on the back stack under the same empty
			// name.
			t.addToBackStack("");
			t.commit();
		}
	}

	@Override
	public void onBackPressed() {
		// One entry means only the first form is showing; popping it would leave the container
		// empty, so the activity closes instead.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		} else {
			getSupportFragmentManager().popBackStackImmediate();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_close) {
			finish();
		} else if(v == btn_back){
			onBackPressed();
		}
	}

	public void setHeader(String header) {
		text_header.setText(header);
	}

	public void setBackVisible(boolean b) {
		if (b) {
			btn_back.setVisibility(View.VISIBLE);
		} else {
			btn_back.setVisibility(View.GONE);
		}
	}
	
	public DataObjectManager.Restaurant getRestaurant(){
		// Null when the intent has no "restaurant" extra, in which case the form takes a typed
		// location.
		return (DataObjectManager.Restaurant) getIntent().getSerializableExtra("restaurant");
	}
	
	/**
	 * The login callbacks are left empty, so this screen takes no action on them.
	 */
	@Override
	protected void onFacebookLoginCompleted() {
	}

	@Override
	protected void onFacebookLoginError() {
	}

	@Override
	protected void toggleFacebookLogin(boolean isLogin) {
	}

	@Override
    public void onResume() {
        super.onResume();
        mFacebookHelper.onResume();
    }
	
	@Override
	public void onPause() {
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
		mFacebookHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same key that onCreate reads back.
		outState.putSerializable("gathering", gathering);
		mFacebookHelper.onSaveInstanceState(outState);
	}
}
