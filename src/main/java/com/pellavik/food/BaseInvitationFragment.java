/*
 * An abstract support-library Fragment base that holds an optional listener subclasses may tell
 * whether a top back button should show, and makes each subclass implement switching Facebook
 * login on or off.
 */
package com.pellavik.food;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseInvitationFragment extends Fragment {
	
	protected IsTopBackButtonShowListener mBackButtonShowListener;
	
	public void setIsTopBackButtonShowListener(IsTopBackButtonShowListener listener) {
		mBackButtonShowListener = listener;
	}
	
	public abstract void toggleFacebookLogin(boolean isFacebookAvailable);
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	public interface IsTopBackButtonShowListener {
		public void isBackButtonShow(boolean isShow);
	}
}
