/*
 * Shows one party invitation: a card with the event name, date, time, restaurant and thumbnail, a
 * list of invited friends with their replies, and controls to add friends or share the invitation.
 * The party comes from the fragment arguments. onActivityCreated binds the views and, only when a
 * party is present, fills the card, list and bottom bar, then passes the Facebook login state to
 * toggleFacebookLogin, which fills the list with the owner first. A status tap in the adapter goes
 * through updateInvitationStatus to a network task whose result updates the list and joined count.
 * Sharing sends the invitation text to one app, to WeChat, or through a chooser that also offers a
 * calendar event.
 */
package com.pellavik.food;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseNetworkManager.GetCachedImageTask;
import com.fenvolor.util.share.wechat.WeChatHelper;
import com.pellavik.R;
import com.pellavik.adapters.InvitationPageAdapter;
import com.pellavik.apis.ConnectionManager.UpdateInvitationStatusTask;
import com.pellavik.apis.DataObjectManager.FacebookFriend;
import com.pellavik.apis.DataObjectManager.PartyItem;
import com.pellavik.util.BaseFacebookFragmentActivity;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;
import com.pellavik.util.ScrollableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Also the click listener for the add-friends area, the share area and every button in the share
 * panel; onClick dispatches on view id.
 */
public class InvitationPageFragment extends BaseInvitationFragment implements OnClickListener {

	private ScrollableListView mListView;
	private InvitationPageAdapter mAdapter;

	private ImageView mRestaurantImageView;
	private ImageView mDateImageView;
	private ImageView mCrossImageView;

	private TextView mNameTextView;
	private TextView mOtherTextView;
	private TextView mDateTextView;
	private TextView mYearTextView;
	private TextView mTimeTextView;
	private TextView mRestaurantTextView;
	private TextView mAddressTextView;
	private TextView mInvitedNumTextView;

	/**
	 * Lazily set by getShowFriendList to the party's own friends list object, not a copy, so
	 * inserting the owner here also changes mPartyItem.friends.
	 */
	private ArrayList<FacebookFriend> mShowFriends;

	private RelativeLayout mAddLayout;
	private LinearLayout mShareLayout;

	// Pretend Share Buttons
	private Button mWhatsAppButton;
	private Button mMessengerButton;
	private Button mWeChatButton;
	private Button mMoreButton;
	private Button mShareCancelButton;
	/**
	 * Panel holding the share buttons; the share area makes it visible, and Cancel or More hide it
	 * with GONE.
	 */
	private RelativeLayout mPretendShareLayout;
	private ProgressLoading mProgressLoading;
	private Reload mReload;
	
	/**
	 * Built once on first use and reused for every later successful update.
	 */
	private AlertDialog mSucessAlertDialog;

	/**
	 * Filled lazily by getPartyItem; the other methods read this field directly, so they depend on
	 * getPartyItem having run first, as onActivityCreated ensures.
	 */
	private PartyItem mPartyItem;

	private WeChatHelper mWeChatHelper;

	/**
	 * Kept so a running task can be cancelled before a replacement starts.
	 */
	private GetCachedImageTask mGetCachedImageTask;
	private UpdateInvitationStatusTask mUpdateInvitationStatusTask;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must come before the init methods, which use the view fields; findViewById works here
		// because onCreateView has already returned the root view.
		connectViews();
		// Without a party nothing is filled in and no click listeners are attached.
		if (getPartyItem() != null) {
			initRestaurant();
			initList();
			initBottom();
			// Runs after initList because toggleFacebookLogin uses mAdapter, which initList
			// creates.
			if (getActivity() instanceof BaseFacebookFragmentActivity) {
				toggleFacebookLogin(((BaseFacebookFragmentActivity) getActivity()).facebookHelper.isAlreadyLogin());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers this fragment as the host's current fragment each time it resumes; the cast
		// requires the host to be RestaurantInvitationActivity.
		if (!(((RestaurantInvitationActivity) getActivity()).mFragment instanceof InvitationPageFragment)) {
			((RestaurantInvitationActivity) getActivity()).mFragment = this;
		}
	}

	@Override
	public void onDestroy() {
		if (mUpdateInvitationStatusTask != null) {
			mUpdateInvitationStatusTask.cancelTask();
			mUpdateInvitationStatusTask = null;
		}
		super.onDestroy();
	}
	

	private void initBottom() {
		// Only the owner of a party that is not cancelled may add friends or share; INVISIBLE
		// keeps the layout space, and disabling blocks clicks.
		if (mPartyItem.isSelf && !mPartyItem.isCanceled) {
			mAddLayout.setVisibility(View.VISIBLE);
			mShareLayout.setVisibility(View.VISIBLE);
			mAddLayout.setEnabled(true);
			mShareLayout.setEnabled(true);
		} else {
			mAddLayout.setVisibility(View.INVISIBLE);
			mShareLayout.setVisibility(View.INVISIBLE);
			mAddLayout.setEnabled(false);
			mShareLayout.setEnabled(false);
		}
	}

	private void initList() {
		mListView.setAdapter(getAdapter());
		// Starts from the party's joined count; after a successful update it is recounted from the
		// list instead.
		mInvitedNumTextView.setText(String.valueOf(mPartyItem.joined));
	}

	/**
	 * Created once; the adapter's data is set later by toggleFacebookLogin. A status tap writes
	 * the new status onto the friend object before the request is sent.
	 */
	private InvitationPageAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new InvitationPageAdapter(getActivity());
			mAdapter.setOnItemStatusClickListener(new InvitationPageAdapter.OnItemStatusClickListener() {

				@Override
				public void onStatusClick(FacebookFriend friend, int position, int status) {
					friend.status = status;
					updateInvitationStatus(friend, position);
				}
			});
		}
		return mAdapter;
	}

	private void updateInvitationStatus(final FacebookFriend friend, final int position) {
		// Keeps at most one update in flight: starting a new one cancels the previous request.
		if (mUpdateInvitationStatusTask != null) {
			mUpdateInvitationStatusTask.cancelTask();
			mUpdateInvitationStatusTask = null;
		}
		mUpdateInvitationStatusTask = new UpdateInvitationStatusTask(friend, mPartyItem.idString, position) {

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
				// Three outcomes: true means the update succeeded; false shows an error toast;
				// null shows the reload control, which retries the same friend and position.
				if (result != null && result == true) {
					getShowFriendList().get(mPosition).status = mFacebookFriend.status;
					String parameter = null;
					int tempStatus = getShowFriendList().get(mPosition).status;
					// Reply codes: 2 is Join, 3 is Maybe and 1 is No; any other value is stored
					// but not logged.
					if (tempStatus == 2) {
						parameter = "Join";
					} else if (tempStatus == 3) {
						parameter = "Maybe";
					} else if (tempStatus == 1) {
						parameter = "No";
					}

					if (parameter != null) {
						GRTrackingManager.logEvent(InvitationPageFragment.this.getActivity(), "Invitation- Total No. of Replies by Invitees", GRTrackingManager.getFlurryMap(parameter, null));
					}
					mAdapter.notifyDataSetChanged();

					// Counts entries with status 2, including the owner, whom getSelfFriend sets
					// to 2. Example: owner plus friends with statuses 2 and 3 gives a count of 2.
					int count = 0;
					for (FacebookFriend friend : getShowFriendList()) {
						if (friend.status == 2) {
							count++;
						}
					}
					mInvitedNumTextView.setText(String.valueOf(count));
					showSuccessDialog();
				} else if (result != null) {
					// Any exception from showing the toast is printed and swallowed.
					try {
						Toast.makeText(AppApplication.getContext(), "Update Error!", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mReload.setVisibility(View.VISIBLE);
					// The retry reuses the friend and position captured by this call, so it
					// repeats exactly the failed request.
					mReload.setReloadClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							updateInvitationStatus(friend, position);
						}
					});
				}
			}
		};
		mUpdateInvitationStatusTask.startTask();
	}
	protected void showSuccessDialog() {
		// The check keeps a second successful update from showing the dialog again while it is
		// still on screen.
		if (!getSuccessAlertDialog().isShowing()) {
			getSuccessAlertDialog().show();
		}
	}
	private AlertDialog getSuccessAlertDialog() {
		if (mSucessAlertDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.invitation_status_update_success));
			builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mSucessAlertDialog = builder.create();
		}
		return mSucessAlertDialog;
	}

	private void initRestaurant() {
		int normalColor = getResources().getColor(R.color.text_white);
		int cancelColor = getResources().getColor(R.color.text_party_item_grey);

		Locale locale = new Locale("en");
		// The date is formatted with an English locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format), locale);
		SimpleDateFormat timeFormat = new SimpleDateFormat("h:mmaa", locale);
		String dateString = dateFormat.format(mPartyItem.partyDate);
		SpannableString spannableString = new SpannableString(dateString);
		// Enlarges characters 0-1 and 3-4 by 1.5 times, so the formatted date must have at least
		// five characters, or setSpan throws.
		spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new RelativeSizeSpan(1.5f), 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mPartyItem.partyDate);

		if (!mPartyItem.isCanceled) {
			mNameTextView.setText(mPartyItem.nameString);
			mDateImageView.setEnabled(true);
			mCrossImageView.setEnabled(true);
			mNameTextView.setTextColor(normalColor);
			mOtherTextView.setTextColor(normalColor);
			mDateTextView.setTextColor(normalColor);
			mYearTextView.setTextColor(normalColor);
			mTimeTextView.setTextColor(normalColor);
		} else {
			// A cancelled party gets a suffix on its name and greys the name and details. Date,
			// year and time stay white, and the date and cross images are disabled.
			mNameTextView.setText(mPartyItem.nameString + getString(R.string.party_item_cancel_one_line));
			mDateImageView.setEnabled(false);
			mCrossImageView.setEnabled(false);
			mNameTextView.setTextColor(cancelColor);
			mOtherTextView.setTextColor(cancelColor);
			mDateTextView.setTextColor(normalColor);
			mYearTextView.setTextColor(normalColor);
			mTimeTextView.setTextColor(normalColor);
		}
		mOtherTextView.setText(mPartyItem.otherString);
		mRestaurantTextView.setText(mPartyItem.restaurant.name);
		mAddressTextView.setText(mPartyItem.restaurant.address);
		mDateTextView.setText(spannableString);
		// Year number followed by the localized year suffix from resources.
		mYearTextView.setText(String.valueOf(calendar.get(Calendar.YEAR)) + getString(R.string.year));
		mTimeTextView.setText(timeFormat.format(mPartyItem.partyDate).toLowerCase(locale));

		// Cancels a thumbnail load still running before starting a new one into the same
		// ImageView.
		if (mGetCachedImageTask != null) {
			mGetCachedImageTask.cancelTask();
			mGetCachedImageTask = null;
		}
		mGetCachedImageTask = new GetCachedImageTask(getActivity(), mPartyItem.restaurant.thumbnail, mRestaurantImageView);
		mGetCachedImageTask.startTask();

		// Listeners are attached here, so they exist only when a party was loaded.
		mAddLayout.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		mShareCancelButton.setOnClickListener(this);
		mMoreButton.setOnClickListener(this);
		mWhatsAppButton.setOnClickListener(this);
		mMessengerButton.setOnClickListener(this);
		mWeChatButton.setOnClickListener(this);
		checkPackageStatus();
	}

	/**
	 * Dims each share button to half opacity and disables it when its target app cannot take the
	 * share. The WeChat helper created here is the one shareToWeChat later uses.
	 */
	private void checkPackageStatus() {
		mWeChatHelper = new WeChatHelper(getActivity(), getString(R.string.wechat_app_id));
		if (WeChatHelper.isSupportAppShare(getActivity(), getString(R.string.wechat_app_id))) {
			mWeChatButton.setAlpha(1f);
			mWeChatButton.setEnabled(true);
		} else {
			mWeChatButton.setAlpha(0.5f);
			mWeChatButton.setEnabled(false);
		}

		if (Utility.isPackageExisted(getActivity(), "com.whatsapp")) {
			mWhatsAppButton.setAlpha(1f);
			mWhatsAppButton.setEnabled(true);
		} else {
			mWhatsAppButton.setAlpha(0.5f);
			mWhatsAppButton.setEnabled(false);
		}

		if (Utility.isPackageExisted(getActivity(), "com.facebook.orca")) {
			mMessengerButton.setAlpha(1f);
			mMessengerButton.setEnabled(true);
		} else {
			mMessengerButton.setAlpha(0.5f);
			mMessengerButton.setEnabled(false);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.rl_invitation_page_more_friends: // add Friends
				((RestaurantInvitationActivity) getActivity()).changeFragment(getFriendBundle());
				break;

			case R.id.ll_invitation_page_share: // share
				GRTrackingManager.logEvent(getActivity(), "Invitation- \"Send\" Button Selected", null);
				// Opening the panel is logged; the WhatsApp, Messenger and WeChat buttons leave it
				// open, while More and Cancel close it.
				mPretendShareLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.btn_invitation_page_share_cancel: // Share Cancel
				mPretendShareLayout.setVisibility(View.GONE);
				break;

			case R.id.btn_invitation_page_share_whatsapp: // Share WhatsApp
				shareContent("com.whatsapp");
				break;

			case R.id.btn_invitation_page_share_messenger: // Share Messenger
				shareContent("com.facebook.orca");
				break;

			case R.id.btn_invitation_page_share_wechat: // Share WeChat
				shareToWeChat();
				break;

			case R.id.btn_invitation_page_share_more: // Share More
				mPretendShareLayout.setVisibility(View.GONE);
				shareContent();
				break;

			default: // Nothing
				break;
		}
	}

	/**
	 * Fills the invitation template with the date including the year, the party name and the
	 * generated URL, in that argument order.
	 */
	private String getShareString() {
		SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format_with_year), new Locale("en"));
		String dateString = format.format(getPartyItem().partyDate);
		return String.format(getString(R.string.invitation_content_string), dateString, getPartyItem().nameString, getPartyItem().generatedUrlString);
	}

	private void shareToWeChat() {
		GRTrackingManager.logEvent(getActivity(), "Invitation- Sharing Channel Selected", GRTrackingManager.getFlurryMap("Sharing Channels", "WeChat"));
		mWeChatHelper.sendMsg(getShareString());
	}

	/**
	 * A non-null package sends plain text only to that app, and only WhatsApp and Messenger are
	 * logged by name. Null builds a chooser instead. Any exception from startActivity is printed
	 * and ignored, for example when no app can take the intent.
	 */
	private void shareContent(String packageName) {
		Intent intent;
		if (packageName != null) {
			String valueName = null;
			if (packageName.equals("com.whatsapp")) {
				valueName = "Whatsapp";
			} else if (packageName.equals("com.facebook.orca")) {
				valueName = "Messenger";
			}

			if (valueName != null) {
				GRTrackingManager.logEvent(getActivity(), "Invitation- Sharing Channel Selected", GRTrackingManager.getFlurryMap("Sharing Channels", valueName));
			}
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, getShareString());
			intent.setPackage(packageName);
		} else {
			GRTrackingManager.logEvent(getActivity(), "Invitation- Sharing Channel Selected", GRTrackingManager.getFlurryMap("Sharing Channels", "More"));
			Locale locale = new Locale("en");
			// Formatting to minutes and parsing back drops seconds and milliseconds. For example,
			// 19:30:45 becomes the millis of 19:30:00 in the default time zone. The value is null
			// if parsing fails.
			SimpleDateFormat calendarFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
			String d = calendarFormat.format(mPartyItem.partyDate);
			Intent calendarIntent = new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event").putExtra("title", mPartyItem.nameString).putExtra("description", mPartyItem.otherString).putExtra("beginTime", getDateTimeMillis(d, "yyyy-MM-dd kk:mm")).putExtra("eventLocation", mPartyItem.restaurant.address);

			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, getShareString());
			// The chooser wraps the text send, and EXTRA_INITIAL_INTENTS adds the calendar edit
			// intent as an extra choice.
			intent = Intent.createChooser(intent, getString(R.string.invitation_page_send_card_link));
			intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{calendarIntent});
		}
		try {
			getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareContent() {
		shareContent(null);
	}

	/**
	 * Arguments for the friend-picking page: the page key and the same party object.
	 */
	private Bundle getFriendBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("invitation_key", RestaurantInvitationActivity.KEY_INVITATION_FRIENDS);
		bundle.putSerializable("party_item", getPartyItem());
		return bundle;
	}

	private void connectViews() {
		mNameTextView = (TextView) findViewById(R.id.invitation_card_event_name);
		mOtherTextView = (TextView) findViewById(R.id.invitation_card_event_others);
		mDateTextView = (TextView) findViewById(R.id.invitation_card_event_date);
		mYearTextView = (TextView) findViewById(R.id.invitation_card_event_year);
		mTimeTextView = (TextView) findViewById(R.id.invitation_card_event_time);
		mRestaurantTextView = (TextView) findViewById(R.id.invitation_card_restaurant_name);
		mAddressTextView = (TextView) findViewById(R.id.invitation_card_restaurant_address);
		mInvitedNumTextView = (TextView) findViewById(R.id.text_invitation_page_invited_num);

		mDateImageView = (ImageView) findViewById(R.id.img_invitation_page_date);
		mCrossImageView = (ImageView) findViewById(R.id.img_invitation_page_cross);

		mRestaurantImageView = (ImageView) findViewById(R.id.invitation_card_restaurant_thumbnail);

		mAddLayout = (RelativeLayout) findViewById(R.id.rl_invitation_page_more_friends);
		mShareLayout = (LinearLayout) findViewById(R.id.ll_invitation_page_share);

		mPretendShareLayout = (RelativeLayout) findViewById(R.id.rl_invitation_page_pretend_share);

		mListView = (ScrollableListView) findViewById(R.id.lv_invitation_page);

		mWhatsAppButton = (Button) findViewById(R.id.btn_invitation_page_share_whatsapp);
		mMessengerButton = (Button) findViewById(R.id.btn_invitation_page_share_messenger);
		mWeChatButton = (Button) findViewById(R.id.btn_invitation_page_share_wechat);
		mMoreButton = (Button) findViewById(R.id.btn_invitation_page_share_more);
		mShareCancelButton = (Button) findViewById(R.id.btn_invitation_page_share_cancel);
		
		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_invitation_page_result_display);
		mReload = (Reload) findViewById(R.id.reload_invitation_page_result_display);
	}

	/**
	 * Cached after the first successful read. If the argument is missing or the cast fails, it
	 * returns null and tries again on the next call.
	 */
	public PartyItem getPartyItem() {
		if (mPartyItem == null) {
			Bundle bundle = getArguments();
			if (bundle != null) {
				try {
					mPartyItem = (PartyItem) bundle.getSerializable("party_item");
				} catch (Exception e) {
					mPartyItem = null;
				}
			}
		}
		return mPartyItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_invitation_page, container, false);
		return view;
	}

	/**
	 * Looks up ids inside this fragment's root view, so it works only after onCreateView.
	 */
	private View findViewById(int resId) {
		return getView().findViewById(resId);
	}

	/**
	 * Fills the owner entry only for the user's own party whose owner id is still unset. Logged
	 * in, it uses the Facebook profile. Otherwise it uses id "-1", the localized "me" and an empty
	 * thumbnail.
	 */
	private void getSelfFriend(boolean isLogin) {
		if (mPartyItem.isSelf && mPartyItem.ownerFriend.id == null) {
			if (isLogin) {
				mPartyItem.ownerFriend.id = ((RestaurantInvitationActivity) getActivity()).facebookHelper.getUserId();
				mPartyItem.ownerFriend.name = ((RestaurantInvitationActivity) getActivity()).facebookHelper.getUserName();
				mPartyItem.ownerFriend.thumbnail = ((RestaurantInvitationActivity) getActivity()).facebookHelper.getThumbnailUrl();
			} else {
				mPartyItem.ownerFriend.id = "-1";
				mPartyItem.ownerFriend.name = getString(R.string.me);
				mPartyItem.ownerFriend.thumbnail = "";
			}

			// Marks the owner as joined, so the owner is included in the joined count.
			mPartyItem.ownerFriend.status = 2;
		}
	}

	/**
	 * On the first call it takes the party's friend list and puts the owner at index 0 unless the
	 * first entry already has the owner's id. Example: [A, B] becomes [Owner, A, B]. Later calls
	 * return the same list, so the owner is never added twice.
	 */
	private ArrayList<FacebookFriend> getShowFriendList() {
		if (mShowFriends == null) {
			mShowFriends = mPartyItem.friends;
			// the owner is shown first in the list
			if (mShowFriends.isEmpty() || !mShowFriends.get(0).id.equals(mPartyItem.ownerFriend.id)) {
				mShowFriends.add(0, mPartyItem.ownerFriend);
			}
		}
		return mShowFriends;
	}

	/**
	 * Parses with an English locale and returns epoch milliseconds; any parse error is printed and
	 * yields null instead of throwing.
	 */
	public static Long getDateTimeMillis(String date, String format) {
		Locale locale = new Locale("en");
		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		Long dateMillis;
		Date mDate;
		try {
			mDate = sdf.parse(date);
			dateMillis = mDate.getTime();
		} catch (Exception e) {
			dateMillis = null;
			e.printStackTrace();
		}
		return dateMillis;
	}

	@Override
	public void toggleFacebookLogin(boolean isLogin) {
		if (isLogin) {
			getSelfFriend(isLogin);
			mAdapter.setDataList(getShowFriendList());
			mAdapter.notifyDataSetChanged();
		}
	}

}
