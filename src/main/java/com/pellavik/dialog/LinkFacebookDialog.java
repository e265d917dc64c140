/*
 * Offers a Facebook link prompt: the first button starts a login through a helper and the second
 * only closes the dialog. The helper is made in onActivityCreated from the saved state, and from
 * then on it receives the fragment's pause, resume, destroy, activity-result and save-state calls.
 * The callback built in onCreateView closes the dialog on error and, on success, opens
 * LandingActivity before closing.
 */
package com.pellavik.dialog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.fenvolor.base.BaseSocialMediaHelper.OnSocialMediaCallbackListener;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.pellavik.LandingActivity;
import com.pellavik.R;

public class LinkFacebookDialog extends DialogFragment implements
OnClickListener {
	TextView tv_content;
	TextView tv_title;
	TextView btn_one;
	TextView btn_two;
	String dialogContent;
	/**
	 * Made in onActivityCreated, which the fragment lifecycle runs after onCreateView and before
	 * onResume, so each forwarding method below finds it set.
	 */
	private Facebook_v_3_5_Helper mFacebookHelper;
	private OnSocialMediaCallbackListener mSocialCallbackListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_link_facebook, container,
				false);
		// A window feature has to be requested before content is added, and the fragment's view is
		// not yet in the dialog at this point.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog()
				.getWindow()
				.setBackgroundDrawable(
						new ColorDrawable(getActivity().getResources().getColor(
								R.color.bg_black_80_alpha)));

		this.tv_content = (TextView) view.findViewById(R.id.tv_content);
		this.tv_title = (TextView) view.findViewById(R.id.tv_title);

		this.btn_one = (TextView) view.findViewById(R.id.btn_one);
		this.btn_one.setOnClickListener(this);
		this.btn_two = (TextView) view.findViewById(R.id.btn_two);
		this.btn_two.setOnClickListener(this);

		this.mSocialCallbackListener = new OnSocialMediaCallbackListener() {

			@Override
			public void onError() {
				LinkFacebookDialog.this.getDialog().dismiss();
			}

			@Override
			public void onCompleted() {
				// Reuses the host activity's own intent object with only its target class changed,
				// so its extras and action go along to LandingActivity.
				Intent intent = getActivity().getIntent();
				intent.setClass(getActivity(), LandingActivity.class);
				// A failed start is only printed; the dialog is closed either way.
				try {
					startActivity(intent);
					LinkFacebookDialog.this.getDialog().dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				LinkFacebookDialog.this.getDialog().dismiss();
			}
		};

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.mFacebookHelper = new Facebook_v_3_5_Helper(this.getActivity(),
				savedInstanceState);
	}

	@Override
	public void onDestroy() {
		this.mFacebookHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		this.mFacebookHelper.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.mFacebookHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.mFacebookHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.mFacebookHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Sent for every click, the dismiss button included, before the button is checked.
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("OnOff",
				"GatherMenu", "GatherLogin");
		if (v == this.btn_one) {
			GRTrackingManager.logEvent(this.getActivity(), "Setting- Facebook Login/ Logout",
					GRTrackingManager.getFlurryMap("Login", null));
			// Login reports back through the listener built in onCreateView.
			this.mFacebookHelper.login(this.mSocialCallbackListener);

		} else if (v == this.btn_two) {
			this.getDialog().dismiss();
		}
	}

}
