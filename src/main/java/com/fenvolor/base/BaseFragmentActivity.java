/*
 * Same lifecycle template as the plain activity base, built on the support-library
 * FragmentActivity: onCreate stores the intent extras, runs the start-animation hook, sets the
 * subclass layout and calls connectViews; onPause then runs the end-animation hook and onDestroy
 * drops the extras.
 */
package com.fenvolor.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class BaseFragmentActivity extends FragmentActivity  {
	static String TAG= "BaseFragmentActivity";
	
	protected abstract void connectViews();
	protected abstract int getLayoutId();
	protected abstract void setTextLang();
	
	private Bundle mArguments;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// Runs after the framework pause completes.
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
