/*
 * Hosts the screens for one gathering. On creation it fetches the gathering named by the
 * "gathering_id" intent extra and shows a progress view during the fetch. On success it stores the
 * gathering and swaps in the detail fragment; on failure it shows a reload view that retries the
 * fetch. Fragments read shared state through the getters (the gathering, the Facebook helper, the
 * "my_status" value) and switch screens through the goTo methods, each of which replaces the
 * container and pushes a back-stack entry. The Facebook helper is built before the layout and
 * receives every resume, pause, destroy, result and save-state callback.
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
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.BaseFacebookFragmentActivity;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

public class GatheringDetailActivity extends
		BaseFacebookFragmentActivity implements View.OnClickListener {

	/**
	 * Holds the fragment most recently chosen by a goTo method, which changeToFragment installs.
	 */
	private Fragment fragment;
	private ImageView btn_back, btn_edit;
	private Facebook_v_3_5_Helper mFacebookHelper;
	private DataObjectManager.Gathering mGathering;
	/**
	 * Comes from the "my_status" extra and stays 0 when the extra is absent; the detail fragment
	 * compares it with 4 to decide which controls to show.
	 */
	private int myStatus;
	private TextView text_header;
	public ProgressLoading mProgressLoading;
	public Reload mReload;

	private ConnectionManager.GetGatheringDetailTask mGetGatheringDetailTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFacebookHelper = new Facebook_v_3_5_Helper(this, savedInstanceState);
		setContentView(R.layout.activity_gathering_detail);
		connectViews();
		setOnClickListener();
		getGatheringDetail();
		myStatus = getIntent().getIntExtra("my_status", 0);
	}

	public void connectViews() {
		btn_edit = (ImageView) findViewById(R.id.btn_edit);
		// Edit stays hidden until a fetch succeeds, so it cannot open the edit screen before a
		// gathering exists.
		setEditVisible(false);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		text_header = (TextView) findViewById(R.id.text_header);
		mProgressLoading = (ProgressLoading) findViewById(R.id.loading);
		mReload = (Reload) findViewById(R.id.reload);
	}

	public void setOnClickListener() {
		btn_edit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	public void goToGatheringDetailFragment() {
		fragment = new GatheringDetailFragment();
		changeToFragment();
	}

	public void goToGatheringInviteFriendsFragment() {
		fragment = new GatheringInviteFriendsFragment();
		changeToFragment();
	}

	public void goToEditGatheringFragment() {
		fragment = new EditGatheringFragment();
		changeToFragment();
	}

	private void changeToFragment() {
		if (fragment != null) {
			FragmentTransaction t = getSupportFragmentManager()
					.beginTransaction();
			t.replace(R.id.fragment_container, fragment);
			// Every screen, the first detail fragment included, adds a back-stack entry, and
			// onBackPressed relies on this count.
			t.addToBackStack("");
			// Allowing state loss lets the swap go through even when it runs after the activity
			// has saved its state, such as when a fetch result arrives late.
			t.commitAllowingStateLoss();
		}
	}

	@Override
	public void onBackPressed() {
		// A count of 1 means only the first detail screen is showing, so the activity finishes
		// instead of popping to an empty container. For example, detail then edit gives 2 entries:
		// Back pops to detail, and Back again finishes.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		} else {
			getSupportFragmentManager().popBackStackImmediate();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_edit) {
			goToEditGatheringFragment();
		} else if (v == btn_back) {
			// The header back button follows the same pop-or-finish rule as the system Back key.
			onBackPressed();
		}
	}

	public Facebook_v_3_5_Helper getFbHelper() {
		return mFacebookHelper;
	}

	public DataObjectManager.Gathering getmGathering() {
		return mGathering;
	}

	public int getMyStatus() {
		return myStatus;
	}

	public void setHeader(String title) {
		text_header.setText(title);
	}

	public void setEditVisible(boolean isVisible) {
		if (isVisible) {
			btn_edit.setVisibility(View.VISIBLE);
		} else {
			btn_edit.setVisibility(View.GONE);
		}
	}

	/**
	 * Besides onCreate, this runs again from the reload view and after a successful reply; each
	 * success pushes a new detail fragment built from the fresh result.
	 */
	public void getGatheringDetail() {
		mGetGatheringDetailTask = new ConnectionManager.GetGatheringDetailTask(getIntent()
				.getStringExtra("gathering_id")) {

			@Override
			protected void onPreExecute() {
				mProgressLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(DataObjectManager.Gathering result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				// A null result is the failure case; the reload listener runs this method again.
				if (result != null) {
					mGathering = result;
					setEditVisible(true);
					goToGatheringDetailFragment();
				} else {
					mReload.setVisibility(View.VISIBLE);
					mReload.setReloadClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getGatheringDetail();
						}
					});
				}
			}
		};
		mGetGatheringDetailTask.startTask();
	}

	// //////////////////////////////// Facebook //////////////////////////////////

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
		mFacebookHelper.onSaveInstanceState(outState);
	}
}
