/*
 * Acts as a launch router: it starts Crashlytics, keeps the launching Intent's data URI as a
 * string, and forwards straight to MainActivity. When a URI was present, MainActivity receives it
 * under the "uri_scheme" extra. A result with request code 8 and result code 11 clears the
 * first-open preference and forwards again. onRestart finishes the activity, so navigating back to
 * it closes it rather than showing it.
 */
package com.pellavik;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.fenvolor.AppApplication;

import io.fabric.sdk.android.Fabric;

public class LandingActivity extends Activity {

	/**
	 * Holds the full data URI as text, and stays null when the activity is launched without one;
	 * every forwarding method adds "uri_scheme" only when this is non-null.
	 */
	private String mScheme;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		try {
			// getData() is null for a plain launcher start, which leaves mScheme null; any
			// exception here is printed and routing still continues.
			Uri data = getIntent().getData();
			if(data!=null)
				mScheme = data.toString();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		toMainActivity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 8 paired with result code 11 acts; any other combination is ignored.
		if(requestCode == 8){
			if(resultCode == 11){ //Finished tutorial
				//Turn off first open app
				AppApplication.sPreferences.setFirstOpenApp(false);
				toMainActivity();
			}
		}

	}
	
	private void toTutorial(){
		Intent intent = new Intent();
		// With CLEAR_TOP, an existing MainActivity in the task gets this intent, and activities
		// above it are removed instead of another copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, com.pellavik.MainActivity.class );
		intent.putExtra("show_tutorial", true);
		//Put scheme
		if(mScheme!=null) {
			Bundle extras = new Bundle();
			extras.putString("uri_scheme", mScheme);
			intent.putExtras(extras);
		}
		try {
			startActivity(intent);
			// Unlike the other two routes, this one finishes right after starting, so the landing
			// screen leaves the back stack at once.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toMainActivity() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, com.pellavik.MainActivity.class);
		//Put scheme
		if(mScheme!=null) {
			Bundle extras = new Bundle();
			extras.putString("uri_scheme", mScheme);
			intent.putExtras(extras);
		}
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toLoginActivity() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, com.pellavik.membership.LoginActivity.class);
		//Put scheme
		if(mScheme!=null) {
			Bundle extras = new Bundle();
			extras.putString("uri_scheme", mScheme);
			intent.putExtras(extras);
		}
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// This activity sets no layout, so any return to it (for example, Back from MainActivity)
		// closes it immediately.
		finish();
	}
}
