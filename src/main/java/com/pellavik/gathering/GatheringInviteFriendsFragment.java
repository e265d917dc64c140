/*
 * Shows the user's friend list for one gathering, lets the user tick friends and submit them, and
 * shares the gathering link through messaging apps or SMS. Once the host activity is attached, the
 * user id, token, gathering id and link are read from whichever of the two gathering activities
 * hosts it. Views are then bound and the friend list is fetched in the background. A good fetch
 * fills the adapter and shows the send button, and submitting posts the ticked friends and closes
 * the host activity on success. A failed request shows a reload control that repeats the same
 * request.
 */
package com.pellavik.gathering;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.pellavik.R;
import com.pellavik.adapters.InviteFriendsAdapetr;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.ListViewDumpFooter;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

import java.util.ArrayList;
import java.util.List;

public class GatheringInviteFriendsFragment extends Fragment implements
		View.OnClickListener {

	private EditText et_filter;
	private ListView lv_friends_list;
	private InviteFriendsAdapetr mAdapter;

	/**
	 * Friends from the last non-empty fetch. It stays null until then, and filtering, preselection
	 * and the send tap all read it.
	 */
	private ArrayList<DataObjectManager.FacebookFriend> mFacebookFriends;
	/**
	 * Rebuilt on each send tap from the isSelected flags of the loaded friends.
	 */
	private ArrayList<DataObjectManager.FacebookFriend> selectedFacebookFriends;

	private ImageView btn_whatsapp;
	private ImageView btn_fb;
	private ImageView btn_line;
	private ImageView btn_sms;

	private TextView btn_send_invitation;

	private ProgressLoading mProgressLoading;
	private Reload mReload;
	/**
	 * Kept so that a repeat fetch started from the reload control can cancel the earlier one
	 * first.
	 */
	private ConnectionManager.GetFoodMapFriendListTask mGetFoodMapFriendListTask;

	private ConnectionManager.AddFriendToGatheringTask mAddFriendToGatheringTask;

	private String mGatheringId;
	private String mUserId, mUserToken;
	private String mGatheringLink;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater
				.inflate(R.layout.fragment_gathering_invite_friends, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Session and gathering values are read only when the host is one of these two activities.
		// Any other host leaves them null, and the requests are then built with nulls.
		if (getActivity() instanceof GatheringInvitationActivity) {
			((GatheringInvitationActivity) getActivity())
					.setHeader(getActivity().getResources().getString(
							R.string.invite_friends));
			((GatheringInvitationActivity) getActivity()).setBackVisible(false);
			mUserId = ((GatheringInvitationActivity) getActivity())
					.getFbHelper().getUserId();
			mUserToken = ((GatheringInvitationActivity) getActivity())
					.getFbHelper().getAccessToken();
			mGatheringLink = ((GatheringInvitationActivity) getActivity())
					.getGathering().link;
			mGatheringId = ((GatheringInvitationActivity) getActivity())
					.getGathering().id;

		}
		 else if (getActivity() instanceof GatheringDetailActivity) {
			 ((GatheringDetailActivity) getActivity()).setHeader(getActivity()
			 .getResources().getString(R.string.invite_friends));
			 ((GatheringDetailActivity) getActivity()).setEditVisible(false);
			 mUserId = ((GatheringDetailActivity) getActivity()).getFbHelper()
			 .getUserId();
			 mUserToken= ((GatheringDetailActivity) getActivity()).getFbHelper()
			 .getAccessToken();
			 mGatheringLink = ((GatheringDetailActivity) getActivity()).getmGathering().link;
			 mGatheringId = ((GatheringDetailActivity) getActivity()).getmGathering().id;
		 }

		connectViews();
		setOnClickListener();
		getDataList();
		GRTrackingManager.logEvent(getActivity(), "Gathering - Friend Invitation", null);

	}

	@Override
	public void onDestroy() {
		// Any pending add-friends request is cancelled before the fragment is destroyed.
		if (mAddFriendToGatheringTask != null) {
			mAddFriendToGatheringTask.cancelTask();
			mAddFriendToGatheringTask = null;
		}
		super.onDestroy();
	}

	protected View findViewById(int resId) {
		return getView().findViewById(resId);
	}

	protected void connectViews() {
		btn_whatsapp = (ImageView) findViewById(R.id.btn_whatsapp);
		btn_fb = (ImageView) findViewById(R.id.btn_fb);
		btn_line = (ImageView) findViewById(R.id.btn_line);
		btn_sms = (ImageView) findViewById(R.id.btn_sms);
		mProgressLoading = (ProgressLoading) findViewById(R.id.loading);
		mReload = (Reload) findViewById(R.id.reload);
		btn_send_invitation = (TextView) findViewById(R.id.btn_send_invitation);
		et_filter = (EditText) findViewById(R.id.et_filter);
		lv_friends_list = (ListView) findViewById(R.id.lv_friends_list);

		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		ListViewDumpFooter footer = new ListViewDumpFooter(getActivity());
		lv_friends_list.addFooterView(footer);
		lv_friends_list.setAdapter(getAdapter());

	}

	private void setOnClickListener() {
		btn_send_invitation.setOnClickListener(this);
		btn_whatsapp.setOnClickListener(this);
		btn_fb.setOnClickListener(this);
		btn_line.setOnClickListener(this);
		btn_sms.setOnClickListener(this);
		// Typing in the filter box drives the list filtering through setAdapterKeyword.
		et_filter.addTextChangedListener(watcher);

	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			setAdapterKeyword(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			setAdapterKeyword(s);
		}
	};

	private void setAdapterKeyword(CharSequence keyword) {
		// Typing before the list has loaded, or when the list is empty, does nothing instead of
		// filtering an empty adapter.
		if (mFacebookFriends == null || mFacebookFriends.isEmpty()) {
			return;
		}
		getAdapter().getFilter().filter(keyword);
	}

	private void getDataList() {
		// A running fetch is cancelled first, so repeated reload taps leave only one task whose
		// result fills the list.
		if (mGetFoodMapFriendListTask != null) {
			mGetFoodMapFriendListTask.cancelTask();
			mGetFoodMapFriendListTask = null;
		}

		mGetFoodMapFriendListTask = new ConnectionManager.GetFoodMapFriendListTask(mUserId,
				mUserToken) {

			@Override
			protected void onPreExecute() {
				mProgressLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(
					ArrayList<DataObjectManager.FacebookFriend> result) {
				super.onPostExecute(result);

				mProgressLoading.setVisibility(View.INVISIBLE);

				// A null or empty result counts as failure. The send button keeps its layout
				// visibility, and the reload control retries the whole fetch.
				if (result != null && !result.isEmpty()) {
					mFacebookFriends = result;
					setDataList();
					btn_send_invitation.setVisibility(View.VISIBLE);
				} else {
					mReload.setVisibility(View.VISIBLE);
					mReload.setReloadClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getDataList();

						}
					});
				}

			}

		};
		mGetFoodMapFriendListTask.startTask();
	}

	private void addFriendToGathering(
			final ArrayList<DataObjectManager.FacebookFriend> selectedFriendList) {
		mAddFriendToGatheringTask = new ConnectionManager.AddFriendToGatheringTask(mUserId,
				mUserToken, mGatheringId, selectedFriendList) {

			@Override
			protected void onPreExecute() {
				mProgressLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				mProgressLoading.setVisibility(View.INVISIBLE);

				// Success closes the host activity. On failure, reload resends the same selected
				// list that was captured in this call.
				if (result) {
					getActivity().finish();
				} else {
					mReload.setVisibility(View.VISIBLE);
					mReload.setReloadClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							addFriendToGathering(selectedFriendList);

						}
					});
				}

			}

		};
		mAddFriendToGatheringTask.startTask();
	}

	protected void setDataList() {
		// Friends already in the gathering's join list are pre-ticked only when opened from the
		// detail activity, and this runs before the adapter receives the list.
		if (getActivity() instanceof GatheringDetailActivity) {
			matchSelectedFriends();
		}
		getAdapter().setDataList(mFacebookFriends);
		getAdapter().notifyDataSetChanged();
	}

	private InviteFriendsAdapetr getAdapter() {
		// Created lazily. connectViews is the first caller, so the list view and later data
		// updates share one instance.
		if (mAdapter == null) {
			mAdapter = new InviteFriendsAdapetr(getActivity());
		}
		return mAdapter;
	}

	@Override
	public void onClick(View v) {
		if (v == btn_send_invitation) {
			selectedFacebookFriends = new ArrayList<DataObjectManager.FacebookFriend>();

			
			// Reads the isSelected flag of every loaded friend. For example, three ticked out of
			// ten gives a three-element list passed to addFriendToGathering.
			for (int i = 0; i < mFacebookFriends.size(); i++) {
				if (mFacebookFriends.get(i).isSelected) {
					selectedFacebookFriends.add(mFacebookFriends.get(i));
				}
			}

			addFriendToGathering(selectedFacebookFriends);
		} else if (v == btn_whatsapp) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"GatherMenu", "WhatsAppShare");
			initShareIntent("com.whatsapp");
		} else if (v == btn_fb) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"GatherMenu", "FBShare");
			initShareIntent("com.facebook.katana");
		} else if (v == btn_line) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"GatherMenu", "LineShare");
			initShareIntent("jp.naver.line.android");
		} else if (v == btn_sms) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"GatherMenu", "SMSShare");
			initShareIntent("sms");
		}

	}

	public void initShareIntent(String appPktName) {
		// The value sms picks the SMS path and is not used as a package name. Any other value is
		// matched as a substring of a package or activity name.
		if (appPktName.equals("sms")) {
			// From KitKat on, a plain-text send intent goes to the default SMS app when the
			// platform reports one. Earlier versions open an sms: URI with the link in the
			// sms_body extra.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String defaultSmsPackageName = Telephony.Sms
						.getDefaultSmsPackage(getActivity());

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, mGatheringLink);
				if (defaultSmsPackageName != null) {
					// Target the default SMS app when one is set
					sendIntent.setPackage(defaultSmsPackageName);
				}
				getActivity().startActivity(sendIntent);
			} else {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("sms:"));
				sendIntent.putExtra("sms_body", mGatheringLink);
				getActivity().startActivity(sendIntent);
			}
		} else {
			boolean found = false;
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			// Lists every activity that accepts a plain-text send, then picks the first one whose
			// lowercased package name or activity class name contains the given string.
			List<ResolveInfo> resInfo = getActivity().getPackageManager()
					.queryIntentActivities(share, 0);
			// If no activity accepts the send at all, nothing starts and no message is shown.
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					if (info.activityInfo.packageName.toLowerCase().contains(
							appPktName)
							|| info.activityInfo.name.toLowerCase().contains(
									appPktName)) {
						share.putExtra(Intent.EXTRA_TEXT, mGatheringLink);
						share.setPackage(info.activityInfo.packageName);
						found = true;
						break;
					}
				}
				// Handlers exist but none matches, so a long toast reports the missing app and no
				// intent is started.
				if (!found) {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.no_such_app), Toast.LENGTH_LONG)
							.show();
					return;
				}
				getActivity().startActivity(share);
			}
		}

	}

	public void matchSelectedFriends() {
		ArrayList<DataObjectManager.FacebookFriend> joinList = ((GatheringDetailActivity) getActivity()).getmGathering().joinList;
		// Compares ids across both lists, so the cost grows with friends times joined members. A
		// friend whose id equals a joiner's id gets ticked, and ticks already set are never
		// cleared here.
		for(int i = 0;i<mFacebookFriends.size();i++)	{
			for(int j = 0; j < joinList.size();j++)	{
				if(mFacebookFriends.get(i).id.equals(joinList.get(j).id)){
					mFacebookFriends.get(i).isSelected = true;
				}
			}
		}
	}
}
