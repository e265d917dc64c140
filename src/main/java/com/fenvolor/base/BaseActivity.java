/*
 * Base for plain activities: onCreate saves the launching intent's extras, runs the
 * start-animation hook, sets the subclass layout and then calls connectViews, so views exist when
 * it runs. onPause calls the end-animation hook.
 */
package com.fenvolor.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The very based class of all Activity classes.
 */
public abstract class BaseActivity extends Activity {
	static String TAG = "BasicActivity";
	
	protected abstract void connectViews();
	protected abstract void setTextLang();
	protected abstract int getLayoutId();
	
	private Bundle mArguments;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the intent carries no extras, so getArguments can return null.
		mArguments = getIntent().getExtras();
		setStartAnimation();
		setContentView( getLayoutId() );
		connectViews();
	}
	@Override
	public void onResume() { super.onResume(); }
	@Override
	public void onPause() { 
		super.onPause();
		setEndAnimation();
		}
	protected Context getContext() { return this; }

	protected Bundle getArguments() { return mArguments; }
	protected void setStartAnimation() {};
	protected void setEndAnimation() {};
	
	@Override
	protected void onDestroy() {
		mArguments = null;
		super.onDestroy(); }
}
