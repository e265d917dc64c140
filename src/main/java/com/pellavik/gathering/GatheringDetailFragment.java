/*
 * Shows one loaded gathering and lets the user reply to its invitation. Once the host activity
 * exists, it sets the header, binds views, fills them from the activity's stored gathering and
 * attaches click handlers, in that order, because filling and listeners need bound views. Reply
 * buttons send "accept", "reject" or "maybe" through a reply task that carries the Facebook user
 * id and token from the activity. On success the activity refetches and this screen is popped; on
 * a null result the reload view retries the same action. The fragment must live inside
 * GatheringDetailActivity, since it casts its activity to that class throughout.
 */
package com.pellavik.gathering;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.R;
import com.pellavik.adapters.JoinGatheringListAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GatheringDetailFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach and used by the reply task's completion callback to reach the host activity.
	 */
	private Activity mActivity;
	private ImageView img_gathering_cover, line_reply_gathering;
	private ViewGroup lo_reply_gathering;
	private TextView tv_gathering_title, tv_gathering_creator, tv_gathering_time,
			tv_gathering_location, tv_gathering_location_address;
	private LinearLayout lo_join_gathering_list;
	private TextView btn_invite_more_friends;
	private JoinGatheringListAdapter adapter;
	private DataObjectManager.Gathering mGathering;
	private TextView btn_join_gathering, btn_not_join_gathering,
			btn_may_join_gathering;
	private ConnectionManager.ReplyGatheringTask mReplyGatheringTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gathering_detail, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((GatheringDetailActivity) getActivity()).setHeader(getActivity()
				.getResources().getString(R.string.gathering_detail));
		connectViews();
		initViewData();
		setOnClickListener();
		
		GRTrackingManager.logEvent(getActivity(), "Gathering - Detail", null);
	}

	/**
	 * Looks ids up inside this fragment's own view, which exists only after onCreateView returns;
	 * that is why the views are bound in onActivityCreated.
	 */
	protected View findViewById(int resId) {
		return getView().findViewById(resId);
	}

	protected void connectViews() {
		img_gathering_cover = (ImageView) findViewById(R.id.img_gathering_cover);
		tv_gathering_title = (TextView) findViewById(R.id.tv_gathering_title);
		tv_gathering_creator = (TextView) findViewById(R.id.tv_gathering_creator);
		tv_gathering_time = (TextView) findViewById(R.id.tv_gathering_time);
		tv_gathering_location = (TextView) findViewById(R.id.tv_gathering_location);
		tv_gathering_location_address = (TextView) findViewById(R.id.tv_gathering_location_address);
		lo_join_gathering_list = (LinearLayout) findViewById(R.id.lo_join_gathering_list);
		btn_invite_more_friends = (TextView) findViewById(R.id.btn_invite_more_friends);
		lo_reply_gathering = (ViewGroup) findViewById(R.id.lo_reply_gathering);
		line_reply_gathering = (ImageView) findViewById(R.id.line_reply_gathering);
		btn_join_gathering = (TextView) findViewById(R.id.btn_join_gathering);
		btn_not_join_gathering = (TextView) findViewById(R.id.btn_not_join_gathering);
		btn_may_join_gathering = (TextView) findViewById(R.id.btn_may_join_gathering);
	}

	protected void setOnClickListener() {
		btn_invite_more_friends.setOnClickListener(this);
		btn_join_gathering.setOnClickListener(this);
		btn_not_join_gathering.setOnClickListener(this);
		btn_may_join_gathering.setOnClickListener(this);
	}

	public void initViewData() {
		mGathering = ((GatheringDetailActivity) getActivity()).getmGathering();
		// Without a gathering the views keep their layout defaults; click handlers are still
		// attached afterwards.
		if (mGathering == null) {
			return;
		}
		// The reply row and its divider are hidden when the status is 4 or the gathering is
		// finished.
		if (((GatheringDetailActivity) getActivity()).getMyStatus() == 4
				|| ((GatheringDetailActivity) getActivity()).getmGathering().isFinished) {
			lo_reply_gathering.setVisibility(View.GONE);
			line_reply_gathering.setVisibility(View.GONE);
		}
		// Edit shows only for status 4 on an unfinished gathering; otherwise edit and the invite
		// button are both hidden. For example, status 4 on a finished gathering hides the reply
		// row, edit and invite; status 0 on an unfinished one keeps the reply row and hides edit
		// and invite.
		if (((GatheringDetailActivity) getActivity()).getMyStatus() == 4
				&& !((GatheringDetailActivity) getActivity()).getmGathering().isFinished) {
			((GatheringDetailActivity) getActivity()).setEditVisible(true);
		} else {
			((GatheringDetailActivity) getActivity()).setEditVisible(false);
			btn_invite_more_friends.setVisibility(View.GONE);
		}
		// Clearing the title's drawables means the layout's title icon appears only for finished
		// gatherings.
		if (!((GatheringDetailActivity) getActivity()).getmGathering().isFinished) {
			tv_gathering_title.setCompoundDrawables(null, null, null, null);
		}
		tv_gathering_title.setText(mGathering.title);
		// The creator name replaces the literal "Name" inside the string resource.
		tv_gathering_creator
				.setText(getActivity()
						.getResources()
						.getString(R.string.gathering_creator)
						.replace("Name", mGathering.creator.name));
		// The h and a patterns give a 12-hour time with a US AM/PM marker, such as "7:05 PM".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd h:mm a",
				Locale.US);
		tv_gathering_time.setText(sdf.format(mGathering.gatheringTime));
		tv_gathering_location.setText(mGathering.restaurant.name);
		getImage(mGathering.restaurant.thumbnail);
		// A restaurant id of "0" hides the address line instead of showing an address.
		if (!mGathering.restaurant.id.equals("0")) {
			tv_gathering_location_address
					.setText(mGathering.restaurant.address);
		} else {
			tv_gathering_location_address.setVisibility(View.GONE);
		}
		adapter = new JoinGatheringListAdapter(getActivity(),
				lo_join_gathering_list, mGathering.joinList);
	}
	
	private void getImage(String url) {
		BaseNetworkManager.GetCachedImageTask getCachedImageTask = new BaseNetworkManager.GetCachedImageTask(
				getActivity(), url) {

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// A null bitmap leaves the cover image from the layout in place.
				if(result != null) {
					img_gathering_cover.setImageBitmap(result);
				}
			}

		};
		getCachedImageTask.startTask();
	}

	/**
	 * Sends the chosen action for this gathering with the user's Facebook id and access token.
	 */
	public void replyGathering(final String action) {
		mReplyGatheringTask = new ConnectionManager.ReplyGatheringTask(((GatheringDetailActivity) getActivity())
				.getFbHelper().getUserId(),
				((GatheringDetailActivity) getActivity()).getFbHelper()
						.getAccessToken(), mGathering.id, action) {

			@Override
			protected void onPreExecute() {
				((GatheringDetailActivity) getActivity()).mProgressLoading.setVisibility(View.VISIBLE);
				((GatheringDetailActivity) getActivity()).mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				((GatheringDetailActivity) mActivity).mProgressLoading.setVisibility(View.INVISIBLE);
				// True starts a fresh fetch and immediately pops the current entry; when the fetch
				// succeeds, the activity pushes a new detail fragment in its place. False only
				// hides the progress view.
				if (result != null && result) {
					((GatheringDetailActivity) mActivity).getGatheringDetail();
					((GatheringDetailActivity) mActivity)
							.getSupportFragmentManager()
							.popBackStackImmediate();
				}
				if(result == null) {
					((GatheringDetailActivity) mActivity).mReload.setVisibility(View.VISIBLE);
					((GatheringDetailActivity) mActivity).mReload.setReloadClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The action is captured as final, so the retry resends the same
							// reply.
							replyGathering(action);
						}
					});
				}
			}
		};
		mReplyGatheringTask.startTask();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_invite_more_friends) {
			((GatheringDetailActivity) getActivity())
					.goToGatheringInviteFriendsFragment();
		} else if (v == btn_join_gathering) {
			// All three reply buttons log this same analytics event before sending their own
			// action.
			GoogleAnalyticsManager
					.getSharedInstance()
					.sendAnalytics("JoinMode", "GatherMenu",
							"Join_Absence_Tentative");
			replyGathering("accept");
		} else if (v == btn_not_join_gathering) {
			GoogleAnalyticsManager
					.getSharedInstance()
					.sendAnalytics("JoinMode", "GatherMenu",
							"Join_Absence_Tentative");
			replyGathering("reject");
		} else if (v == btn_may_join_gathering) {
			GoogleAnalyticsManager
					.getSharedInstance()
					.sendAnalytics("JoinMode", "GatherMenu",
							"Join_Absence_Tentative");
			replyGathering("maybe");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
}
