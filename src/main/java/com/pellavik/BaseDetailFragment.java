/*
 * Base for fragments that show one detail item. It inflates the subclass layout, then, once the
 * activity exists, lets the subclass bind its views and fill them from the "detail_item" argument.
 * Arguments are read lazily and cached in fields.
 */
package com.pellavik;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolor.Utility;
import com.pellavik.apis.DataObjectManager;

public abstract class BaseDetailFragment extends Fragment {

	private DataObjectManager.DetailItem mDetailItem;
	private String mCategoryId;
	
	protected View findViewById(int id) {
		return getView().findViewById(id);
	}
	
	protected abstract int getLayoutId();
	protected abstract void connectViews();
	protected abstract void setDetail(DataObjectManager.DetailItem item);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutId(), container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are connected before setDetail so the subclass can write into them; with no item
		// the views stay empty.
		connectViews();
		
		if (getDetailItem() != null) {
			setDetail(getDetailItem());
		}
	}
	
	public String getCategoryId() {
		// Reads "category_id" once and caches it. A null result is read again on the next call,
		// and every call logs the value.
		if (mCategoryId == null && getArguments() != null) {
			mCategoryId = getArguments().getString("category_id");
		}
		Utility.Log("getCategoryId(): " + mCategoryId);
		return mCategoryId;
	}

	protected DataObjectManager.DetailItem getDetailItem() {
		if (mDetailItem == null) {
			mDetailItem = (DataObjectManager.DetailItem) getArguments().getSerializable("detail_item");
		}
		return mDetailItem;
	}
}
