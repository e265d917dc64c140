/*
 * Shows the friends feed as a list of gatherings and blog entries, with a create-gathering header,
 * a footer and a create button. BaseFacebookFragment supplies the layout and view binding through
 * the getLayoutId and connectViews hooks. onActivityCreated builds the list, starts the fetch, and
 * registers a receiver for the "header gone" broadcast; onDestroy unregisters it. Login state
 * arrives through toggleFacebookLogin and decides what the create button does.
 */
package com.pellavik.gathering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.pellavik.BaseFacebookFragment;
import com.pellavik.MainActivity;
import com.pellavik.R;
import com.pellavik.adapters.FirendsFeedAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.dialog.LinkFacebookDialog;
import com.pellavik.dialog.LoginDialog;
import com.pellavik.util.CreateGatheringHeader;
import com.pellavik.util.ListViewDumpFooter;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

import java.util.ArrayList;

public class FriendsFeedFragment extends BaseFacebookFragment implements
		OnClickListener {

	private ListView lv_friends_feed;
	private FirendsFeedAdapter adapter;
	ImageView btn_create_gathering;
	private ArrayList<DataObjectManager.FriendFeed> list;

	private ProgressLoading mProgressLoading;
	private Reload mReload;

	private ConnectionManager.GetFriendFeedsTask mGetFriendFeedsTask;
	/**
	 * Set only by toggleFacebookLogin.
	 */
	private boolean misLogin;
	private CreateGatheringHeader header;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initListView creates the adapter and header before getFeedList runs, and before the
		// receiver or toggleFacebookLogin use the header.
		initListView();
		getFeedList();

		// Any broadcast with action "header gone" hides the header's create button.
		IntentFilter mFilter = new IntentFilter("header gone");
		getActivity().registerReceiver(mMessageReceiver, mFilter);
		GRTrackingManager.logEvent(getActivity(), "Landing - Feeding", null);
	}

	public void onDestroy() {
		getActivity().unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			header.hideCreateBtn();
		}
	};

	@Override
	protected void onFacebookLoginCompleted() {

	}

	@Override
	protected void onFacebookLoginError() {

	}

	@Override
	protected void toggleFacebookLogin(boolean isLogin) {
		this.misLogin = isLogin;
		header.setIsLogin(isLogin);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_friends_feed;
	}

	@Override
	protected void connectViews() {
		lv_friends_feed = (ListView) findViewById(R.id.lv_friends_feed);
		btn_create_gathering = (ImageView) findViewById(R.id.btn_create_gathering);
		mProgressLoading = ((ProgressLoading) findViewById(R.id.loading));
		mReload = ((Reload) findViewById(R.id.reload));
		btn_create_gathering.setOnClickListener(this);
	}

	private void initListView() {

		header = new CreateGatheringHeader(getActivity());

		// Header and footer are added before setAdapter, which older ListView versions require.
		lv_friends_feed.addHeaderView(header);

		ListViewDumpFooter footer = new ListViewDumpFooter(getActivity());
		lv_friends_feed.addFooterView(footer);

		new PublisherAdRequest.Builder().build();

		adapter = new FirendsFeedAdapter(getActivity(), mFacebookHelper);
		lv_friends_feed.setAdapter(adapter);

		lv_friends_feed.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header; the footer follows the last item.
				if (list != null && position > 0 && position <= list.size()) {
					// Shifts past the header, so list position 1 maps to list element 0.
					DataObjectManager.FriendFeed data = list.get(position - 1);
					// Gathering items open GatheringDetailActivity with the gathering id and the
					// user's status. Any other type goes to MainActivity.toDetail, so the host
					// must be a MainActivity.
					if (data.type.equals("gathering")) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								GatheringDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("gathering_id", data.gathering.id);
						bundle.putInt("my_status", data.gathering.myStatus);
						intent.putExtras(bundle);
						try {
							getActivity().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						((MainActivity) getActivity()).toDetail(data.blog);
					}
				}
			}
		});

	}

	private void getFeedList() {
		// The feed is requested with the stored email and the Facebook user id.
		mGetFriendFeedsTask = new ConnectionManager.GetFriendFeedsTask(
				AppApplication.sPreferences.getUserEmail(),
				mFacebookHelper.getUserId()) {
			@Override
			protected void onPreExecute() {
				mProgressLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(ArrayList<DataObjectManager.FriendFeed> result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				// Only a null result counts as failure, so an empty list still replaces the data.
				// On failure Reload calls getFeedList again, which builds a fresh task.
				if (result != null) {
					list = result;
					adapter.setDataList(list);
					adapter.notifyDataSetChanged();
				} else {
					mReload.setVisibility(View.VISIBLE);
					mReload.setReloadClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							getFeedList();
						}
					});
				}
			}
		};
		mGetFriendFeedsTask.startTask();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_create_gathering) {
			// Logged-in users go to GatheringInvitationActivity. Otherwise, a user logged into the
			// app but not into Facebook gets LinkFacebookDialog, and anyone else gets LoginDialog.
			if (misLogin == true) {
				GoogleAnalyticsManager.getSharedInstance().sendAnalytics(
						"Click", "GatherMenu", "MakeGathering");
				Intent intent = new Intent();
				intent.setClass(getActivity(), GatheringInvitationActivity.class);
				try {
					getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				DialogFragment dFragment;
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

}
