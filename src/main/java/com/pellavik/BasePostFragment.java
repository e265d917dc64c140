/*
 * Base for fragments that show a list of posts passed in the "posts" argument. It inflates the
 * subclass layout, connects views only when posts exist, and turns post and campaign taps into
 * navigation. Category key and id arguments are read lazily, cached and logged.
 */
package com.pellavik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolor.Utility;
import com.pellavik.apis.DataObjectManager;

public abstract class BasePostFragment extends Fragment {

	private DataObjectManager.SimplePost mPosts;
	private String mCategoryKey;
	private String mCategoryId;
	
	protected View findViewById(int id) {
		return getView().findViewById(id);
	}
	
	protected abstract int getLayoutId();
	protected abstract void connectViews();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutId(), container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// With no posts, connectViews is never called, so a subclass must not expect its views to
		// be wired in that case.
		if (getPosts() != null) {
			connectViews();
		}
	}
	
	@Override
	public void onDestroy() {
		// Drops the cached posts so a later getPosts call reads them from the arguments again.
		mPosts = null;
		super.onDestroy();
	}
	
	protected void onCampaignClicked(DataObjectManager.FeaturedAreaPost item) {
		Bundle bundle = new Bundle();
		// The campaign link goes to InAppBrowserActivity under "browser_url"; a failed start is
		// only printed.
		bundle.putString("browser_url", item.campaign_link);
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), InAppBrowserActivity.class);
		intent.putExtras(bundle);
		
		try {
			getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	protected void onPostClicked(DataObjectManager.PostItem item) {
		// Taps are ignored unless the host is MainActivity, which opens the detail.
		if (getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).toDetail(item);
		}
	}
	
	protected DataObjectManager.SimplePost getPosts() {
		if (mPosts == null) {
			mPosts = (DataObjectManager.SimplePost) getArguments().getSerializable("posts");
		}
		return mPosts;
	}
	
	public String getCategoryKey() {
		if (mCategoryKey == null && getArguments() != null) {
			mCategoryKey = getArguments().getString("category_key");
		}
		Utility.Log("getCategoryKey(): " + mCategoryKey);
		return mCategoryKey;
	}
	
	public String getCategoryId() {
		if (mCategoryId == null && getArguments() != null) {
			mCategoryId = getArguments().getString("category_id");
		}
		Utility.Log("getCategoryId(): " + mCategoryId);
		return mCategoryId;
	}
}
