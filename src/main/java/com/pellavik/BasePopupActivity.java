/*
 * Base for small popup screens: it finds a confirm button, wires it to onConfirmClicked (which
 * finishes by default) and wraps the visible period in a tracking session.
 */
package com.pellavik;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseActivity;

public abstract class BasePopupActivity extends BaseActivity {

	protected Button mConfirmButton;
	
	@Override
	protected void setTextLang() {
	}

	@Override
	protected void connectViews() {
		mConfirmButton = (Button) findViewById(R.id.btn_popup_confirm);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// connectViews must have set mConfirmButton before super.onCreate returns, since the
		// button is used right away.
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirmClicked();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The session starts on resume and stops on pause, so each session covers exactly the
		// visible time.
		GRTrackingManager.startTrackingSession(this);
	}
	
	@Override
	public void onPause() {
		GRTrackingManager.stopTrackingSession(this);
		super.onPause();
	}
	
	protected Button getConfirmButton() {
		return mConfirmButton;
	}
	
	protected void onConfirmClicked() {
		finish();
	}
}
