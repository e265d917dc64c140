/*
 * Loads a list of gatherings for the Facebook helper's user id and access token and shows them
 * between an ad header and a filler footer, opening a detail screen when a row is tapped.
 * connectViews creates the empty list and adapter and finds the views, and initListView needs
 * those views to wire the list and start the first fetch. onResume fetches again whenever the list
 * view has been found. Each fetch either replaces the list or shows a reload control that repeats
 * it. The create button opens the invitation screen or a login dialog, depending on the flag that
 * toggleFacebookLogin sets.
 */
package com.pellavik.gathering;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.BaseFacebookFragment;
import com.pellavik.R;
import com.pellavik.adapters.GatheringAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.dialog.LinkFacebookDialog;
import com.pellavik.dialog.LoginDialog;
import com.pellavik.util.AdHeader;
import com.pellavik.util.ListViewDumpFooter;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

import java.util.ArrayList;

public class MyGatheringFragment extends BaseFacebookFragment implements
		View.OnClickListener {
	/**
	 * Replaced by each successful fetch result; the row click handler indexes into it after
	 * skipping the header row.
	 */
	private ArrayList<DataObjectManager.Gathering> list;
	private GatheringAdapter adapter;
	private ListView lv_gathering;
	private AdHeader header;
	private ConnectionManager.GetGatheringListTask mGetGatheringListTask;
	/**
	 * Set only through toggleFacebookLogin, and read by onClick to choose between creating a
	 * gathering and asking for a login.
	 */
	private boolean misLogin;
	ImageView btn_create_gathering;
	/**
	 * Kept from onAttach so onPostExecute can send its broadcast through the hosting activity.
	 */
	private Activity mActivity;
	public boolean needUpdateList = false;
	private ProgressLoading mProgressLoading;
	private Reload mReload;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListView();
		GRTrackingManager.logEvent(getActivity(), "Landing - My Gathering", null);
	}

	@Override
	protected void onFacebookLoginCompleted() {

	}

	@Override
	protected void onFacebookLoginError() {

	}

	@Override
	protected void toggleFacebookLogin(boolean isLogin) {
		misLogin = isLogin;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_friends_feed;
	}

	@Override
	protected void connectViews() {
		list = new ArrayList<DataObjectManager.Gathering>();
		adapter = new GatheringAdapter(getActivity());
		lv_gathering = (ListView) findViewById(R.id.lv_friends_feed);
		btn_create_gathering = (ImageView) findViewById(R.id.btn_create_gathering);
		mProgressLoading = (ProgressLoading) findViewById(R.id.loading);
		mReload = (Reload) findViewById(R.id.reload);
		
		btn_create_gathering.setOnClickListener(this);
	}

	/**
	 * The header takes list position 0 and the footer takes the position after the last gathering.
	 * Both are added before setAdapter, which older Android versions require.
	 */
	private void initListView() {
		ListViewDumpFooter footer = new ListViewDumpFooter(getActivity());
		lv_gathering.addFooterView(footer);
		header = new AdHeader(getActivity());
		lv_gathering.addHeaderView(header);
		lv_gathering.setAdapter(adapter);
		lv_gathering.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header and footer rows have no gathering behind them
				if (position < 1 || position > list.size()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), GatheringDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("gathering_id", list.get(position - 1).id);
				bundle.putInt("my_status", list.get(position - 1).myStatus);
				intent.putExtras(bundle);
				// A failure to start the detail screen is only printed, so the tap does nothing.
				try {
					getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		getGatheringList();
	}

	private void getGatheringList() {
		mGetGatheringListTask = new ConnectionManager.GetGatheringListTask(
				mFacebookHelper.getUserId(), mFacebookHelper.getAccessToken()) {
			@Override
			protected void onPreExecute() {
				mProgressLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);				
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(ArrayList<DataObjectManager.Gathering> result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				// A null result counts as a failed request. An empty list still clears the rows
				// but sends no broadcast.
				if (result != null){
					list = result;
					adapter.setDataList(list);
					adapter.notifyDataSetChanged();
					if (list.size() > 0){
						// Sent only when at least one gathering came back.
						Intent intent = new Intent("header gone");
				        mActivity.sendBroadcast(intent);
					}
				} else {
					mReload.setVisibility(View.VISIBLE);
					// The retry reruns the whole fetch, whose onPreExecute hides this control
					// again.
					mReload.setReloadClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getGatheringList();
					}
				});
				}
			}
		};
		mGetGatheringListTask.startTask();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_create_gathering) {
			if (misLogin) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						GatheringInvitationActivity.class);
				try {
					getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				DialogFragment dFragment;

				// A session that is logged in to the app but has no Facebook login gets the link
				// dialog; otherwise the full login dialog is shown.
				if (AppApplication.sPreferences.isLogin()) {
					dFragment = new LinkFacebookDialog();
				} else {
					dFragment = new LoginDialog();
				}
				FragmentManager fm = getActivity().getSupportFragmentManager();
				dFragment.setStyle(DialogFragment.STYLE_NORMAL,
						R.style.Custom_Dialog);
				dFragment.show(fm, "Dialog Fragment");

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// lv_gathering is only set in connectViews, so this skips a fetch before the views exist.
		if (null != lv_gathering) {
			getGatheringList();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
}
