/*
 * Drives a form for creating or editing a restaurant invitation, then renders it as a card image
 * and offers ways to share or send it. onActivityCreated sets default date fields, binds views
 * (which also decides edit mode from the fragment arguments), and attaches form and share
 * listeners in that order. The three ready flags, updated by the text watcher and the date and
 * time pickers, gate the send button through isAllReady. New invitations switch to the card view
 * via handleState, while edits go through UpdateInvitationTask and then hand a PartyItem to the
 * hosting activity's changeFragment. The card bitmap and restaurant thumbnail are kept in static
 * fields of RestaurantInvitationActivity, so sharing and temp-file saving read them from there.
 */
package com.pellavik.food;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvolor.AppApplication;
import com.fenvolor.Constants;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseNetworkManager;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.fenvolor.util.share.wechat.WeChatHelper;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.ConnectionManager.CancelInvitationTask;
import com.pellavik.apis.ConnectionManager.UpdateInvitationTask;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.apis.DataObjectManager.PartyItem;
import com.pellavik.apis.DataObjectManager.Restaurant;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class InvitationFormFragment extends BaseInvitationFragment implements OnClickListener {

	/**
	 * Both limits are compared with the text's character length, not a word count.
	 */
	private final int EVENT_NAME_WORD_LIMIT = 15;
	private final int OTHERS_WORD_LIMIT = 60;
	private TextView tvRestaurantName, tvRestaurantAddress, tvEventName, tvEventDate, tvEventTime, tvOthers, tvInvitationSend, tvOthersWordCount, tvRestaurantAddressLabel, tvEventNameWordCount;

	private EditText etEventName, etOthers;
	private Button btnEventDate, btnEventTime;
	/**
	 * Picker state: month is zero-based as in Calendar, and hour is 0 to 23. These fields seed the
	 * dialogs and are also used to draw the card's date.
	 */
	private int year, month, day, hour, min;
	private boolean eventNameReady, eventDateReady, eventTimeReady;
	private RelativeLayout rlInvitationSend;
	/**
	 * Set as a side effect of padding_timeStr or implementDefaultDate, then appended to eventTime,
	 * so it always matches the last time written.
	 */
	private String apm = "";
	/**
	 * eventDate is the display text from a string resource format, while eventDate2 is always
	 * yyyy-MM-dd. Combined with eventTime, eventDate2 is what the "yyyy-MM-dd h:mmaa" parsers read
	 * back into a Date.
	 */
	private String eventName, eventDate, eventDate2, eventTime, eventOthers;
	private ImageView ivRestaurantThumbnail;
	private DataObjectManager.Restaurant mRestaurant;
	public boolean isEdit;
	public boolean isPrepared;
	private LinearLayout mSendLayout, mFormLayout, mCancelLayout;
	private ImageView mCardImageView;
	private RelativeLayout mPretendShareLayout;
	private Button mMoreButton, mShareCancelButton, mWhatsAppButton, mMessengerButton, mWeChatButton;
	private WeChatHelper mWeChatHelper;
	/**
	 * Holds the argument item in edit mode, or the item built once by getPartyItem(false) for a
	 * new invitation. It is shared by the update, cancel and navigation paths.
	 */
	private DataObjectManager.PartyItem mPartyItem;
	private RelativeLayout mRSVPLayout, mShareLayout;
	private ConnectionManager.CancelInvitationTask mCancelInvitationTask;
	private ConnectionManager.UpdateInvitationTask mUpdateInvitationTask;
	private ProgressLoading mProgressLoading;
	private Reload mReload;
	
	/**
	 * Loads the restaurant image through the cached-image task. On success the bitmap is stored in
	 * the activity's static field so getInvitationCard can draw it later. A null result leaves the
	 * view unchanged.
	 */
	private void getImage(String imgUrl) {
		 BaseNetworkManager.GetCachedImageTask task = new BaseNetworkManager.GetCachedImageTask(getActivity(), imgUrl){
			 
			 @Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					if(result != null){
						RestaurantInvitationActivity.restaurantThumbnail  =  result;
						ivRestaurantThumbnail.setImageBitmap(RestaurantInvitationActivity.restaurantThumbnail);
					}
				}
		 };
		 task.startTask();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before connectViews, because in edit mode isEditDetect overwrites these
		// defaults with the party's own date and time.
		initialDate();
		connectViews();
		// Needs both the bound cancel layout and the isEdit flag, and connectViews sets both.
		initialCancel();
		setCreateInvitationListeners();
		setConfirmInvitationListeners();
	}
	
	private void initialCancel() {
		if(isEdit) {
			mCancelLayout.setVisibility(View.VISIBLE);
		} else {
			mCancelLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.component_create_invitation, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registers this fragment as the activity's current one unless that slot already holds an
		// InvitationFormFragment.
		if(!(((RestaurantInvitationActivity)getActivity()).mFragment instanceof InvitationFormFragment)) {
			((RestaurantInvitationActivity)getActivity()).mFragment = this;
		}
	}

	private View findViewById(int id) {
		return (getView().findViewById(id));
	}

	/**
	 * Runs after every name edit, date pick and time pick. When all three flags are true it
	 * attaches the send handler and shows the button at full opacity. Otherwise it removes the
	 * handler so taps do nothing, and dims the button to half opacity. The optional text field
	 * takes no part in this check.
	 */
	private void isAllReady() {
		if (eventNameReady && eventDateReady && eventTimeReady) {
			rlInvitationSend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Read at click time so the latest text is used by checkIsContentModified and
					// getPartyItem.
					eventName = etEventName.getText().toString();
					eventOthers = etOthers.getText().toString();
					// Editing with changes, or after an update that did not succeed, updates the
					// server first. Editing with no changes goes straight to the invitation page.
					// A new invitation shows the card instead.
					if(isEdit) {
						if(checkIsContentModified() || mUpdateInvitationTask != null) {
							updatePartyItem();
						} else {
							toInvitationPage();
						}
					} else {
						inflatePrepareInvitation();
					}
				}
			});
			rlInvitationSend.setAlpha(1);
		} else {
			rlInvitationSend.setOnClickListener(null);
			rlInvitationSend.setAlpha(0.5f);
		}
	}
	
	/**
	 * Cancels any update still pending before starting a new one, so only one request's callbacks
	 * touch the progress and reload views. The field stays non-null after a failure, and that is
	 * what makes the next send click retry even when nothing changed.
	 */
	protected void updatePartyItem() {
		if(mUpdateInvitationTask != null) {
			mUpdateInvitationTask.cancelTask();
			mUpdateInvitationTask = null;
		}
		mUpdateInvitationTask = new UpdateInvitationTask(getPartyItem(isEdit)) {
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
				// A null result is treated like false: the reload view appears and retries the
				// whole update.
				if(result == null || !result) {
					mReload.setVisibility(View.VISIBLE);
					mReload.setReloadClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							updatePartyItem();
						}
					});
				} else {
					//edit invitation success
					mUpdateInvitationTask = null;
					toInvitationPage();
				}
			}
			
		};
		mUpdateInvitationTask.startTask();
	}
	
	/**
	 * Starts from "modified" and clears it only when an item exists and the parsed date, name and
	 * text all match it. A parse failure leaves tempDate null, so the content counts as changed.
	 * For example, eventDate2 "…-01-05" with eventTime "9:05am" parses to that day at 09:05, which
	 * is compared with partyDate.
	 */
	protected boolean checkIsContentModified() {
		boolean isdiff = true;
		if(mPartyItem != null) {
			SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd h:mmaa", new Locale("en"));
			Date tempDate = null;
			try {
				tempDate = parser.parse(eventDate2 + " " + eventTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if( tempDate!= null && tempDate.equals(mPartyItem.partyDate)
					&& mPartyItem.nameString.equals(eventName)
					&& mPartyItem.otherString.equals(eventOthers)){
				isdiff = false;
			}
		}
		return isdiff;
	}

	protected void inflatePrepareInvitation() {
		isPrepared = true;
		GRTrackingManager.logEvent(getActivity(), "Invitation- \"Create\" Button Selected", null);
		handleState();
	}
	
	/**
	 * Switches between the form and the card view. When prepared, it renders a fresh card bitmap
	 * each time and stores it statically for the share paths, then tells the back-button listener
	 * whether the card view is showing.
	 */
	public void handleState() {
		if(isPrepared) {
			mFormLayout.setVisibility(View.GONE);
			mSendLayout.setVisibility(View.VISIBLE);
			RestaurantInvitationActivity.sInvitationCardBitmap = getInvitationCard();
			if(RestaurantInvitationActivity.sInvitationCardBitmap != null) {
				mCardImageView.setImageBitmap(RestaurantInvitationActivity.sInvitationCardBitmap);
			}
		} else {
			mFormLayout.setVisibility(View.VISIBLE);
			mSendLayout.setVisibility(View.GONE);
		}
		if(mBackButtonShowListener != null) {
			mBackButtonShowListener.isBackButtonShow(isPrepared);
		}
	}


	protected void setCreateInvitationListeners() {
		btnEventDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog d = new DatePickerDialog(getActivity(), dpListener, year, month, day);
				Long millis = System.currentTimeMillis();
				// The minimum is one minute before now, so days before today cannot be picked.
				d.getDatePicker().setMinDate(millis - 60 * 1000);
				d.show();
			}
		});
		btnEventTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The false flag requests a 12-hour dialog, but the listener still receives
				// hourOfDay from 0 to 23.
				TimePickerDialog t = new TimePickerDialog(getActivity(), tpListener, hour, min, false);
				t.show();
			}
		});

		etEventName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the characters left, for example 15 minus 4 typed gives 11. Nothing here
				// stops the value going below zero.
				int word = EVENT_NAME_WORD_LIMIT - s.length();
				tvEventNameWordCount.setText(String.valueOf(word));

				// Any non-empty text, even a single space, counts as ready.
				if (s.length() > 0) {
					eventNameReady = true;
				} else {
					eventNameReady = false;
				}
				isAllReady();
			}
		});
		etOthers.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Updates the counter only; the optional text never affects readiness.
				int words = OTHERS_WORD_LIMIT - s.length();
				tvOthersWordCount.setText(String.valueOf(words));
			}
		});
	}

	private DatePickerDialog.OnDateSetListener dpListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int pYear, int monthOfYear, int dayOfMonth) {
			year = pYear;
			month = monthOfYear;
			day = dayOfMonth;
			// Pads month and day to two digits after converting the zero-based month, so month
			// index 0 and day 5 give "-01-05" after the year. This is the form the parsers expect.
			eventDate2 = year+"-"+ ((month + 1) > 9?"": "0") +(month + 1)+"-"+(day > 9?"":"0")+day;//YYYY-MM-DD
			Date date = new GregorianCalendar(year, month, day).getTime();
			// The English locale keeps the displayed date independent of the device language.
			SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format_with_year), new Locale("en"));
			eventDate = format.format(date);
			btnEventDate.setText(eventDate);

			eventDateReady = true;
			isAllReady();
		}
	};

	private TimePickerDialog.OnTimeSetListener tpListener = new OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			hour = hourOfDay;
			min = minute;
			// padding_timeStr converts to a 12-hour value and sets apm before apm is appended. For
			// example, 0:07 gives "12:07am", 12:30 gives "12:30pm", and 13:05 gives "1:05pm",
			// matching the h:mmaa parse pattern.
			eventTime = padding_timeStr(hour) + ":" + (min > 9 ? "" : "0") + min + apm;
			btnEventTime.setText(eventTime);
			eventTimeReady = true;
			isAllReady();

		}
	};

	/**
	 * Binds the post-creation actions. The RSVP path needs a non-empty user id and access token,
	 * which are checked again on each click because login state can change after the view was
	 * bound.
	 */
	protected void setConfirmInvitationListeners() {
		mRSVPLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//check facebook
				if(getFacebookHelper().getUserId() != null && !getFacebookHelper().getUserId().isEmpty() &&
						getFacebookHelper().getAccessToken() != null && !getFacebookHelper().getAccessToken().isEmpty()) {
					GRTrackingManager.logEvent(getActivity(), "Invitation- Sharing Way Selected", GRTrackingManager.getFlurryMap("Invitation Ways", "Make Friends List"));
					Bundle bundle = new Bundle();
					// Key 2 plus the party item is handed to the activity, which picks the next
					// screen. The share path uses key 1 and toInvitationPage uses key 3.
					bundle.putInt("invitation_key", 2);
					bundle.putSerializable("party_item", getPartyItem());
					((RestaurantInvitationActivity)getActivity()).changeFragment(bundle);
				}
			}
		});
		mShareLayout.setOnClickListener(this);
		mCancelLayout.setOnClickListener(this);
		mShareCancelButton.setOnClickListener(this);
		mMoreButton.setOnClickListener(this);
		mWhatsAppButton.setOnClickListener(this);
		mMessengerButton.setOnClickListener(this);
		mWeChatButton.setOnClickListener(this);
		// Runs last, after all share buttons have listeners, so it only adjusts their enabled
		// state and opacity.
		checkPackageStatus();
	}

	@Override
	public void onClick(View v) {
		// One handler serves the cancel, share and share-sheet buttons, dispatched by view id. Ids
		// not listed are ignored.
		switch (v.getId()) {
		case R.id.ll_invitation_form_cancel:
			cancelInvitation();
			break;
		case R.id.rl_invitation_share:
			GRTrackingManager.logEvent(getActivity(), "Invitation- Sharing Way Selected", GRTrackingManager.getFlurryMap("Invitation Ways", "Share Invitation Card"));
			Bundle bundle = new Bundle();
			bundle.putInt("invitation_key", 1);
			bundle.putSerializable("party_item", getPartyItem());
			((RestaurantInvitationActivity)getActivity()).changeFragment(bundle);
			break;
		case R.id.btn_invitation_form_share_cancel:
			// Hides the share sheet without sharing.
			mPretendShareLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_invitation_form_share_whatsapp:
			shareContent("com.whatsapp");
			break;
		case R.id.btn_invitation_form_share_messenger:
			shareContent("com.facebook.orca");
			break;
		case R.id.btn_invitation_form_share_wechat:
			shareToWeChat();
			break;
		case R.id.btn_invitation_form_share_more:
			// Hides the share sheet before opening the system chooser.
			mPretendShareLayout.setVisibility(View.GONE);
			shareContent();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each share button is dimmed and disabled when its target app is not available, so its click
	 * never reaches shareContent. The WeChat helper is created here and reused by shareToWeChat.
	 */
	private void checkPackageStatus() {
		mWeChatHelper = new WeChatHelper(getActivity(), getString(R.string.wechat_app_id));
		if(WeChatHelper.isSupportAppShare(getActivity(), getString(R.string.wechat_app_id))) {
			mWeChatButton.setAlpha(1);
			mWeChatButton.setEnabled(true);
		} else {
			mWeChatButton.setAlpha(0.5f);
			mWeChatButton.setEnabled(false);
		}
		if(Utility.isPackageExisted(getActivity(), "com.whatsapp")) {
			mWhatsAppButton.setAlpha(1);
			mWhatsAppButton.setEnabled(true);
		} else {
			mWhatsAppButton.setAlpha(0.5f);
			mWhatsAppButton.setEnabled(false);
		}
		if(Utility.isPackageExisted(getActivity(), "com.facebook.orca")) {
			mMessengerButton.setAlpha(1);
			mMessengerButton.setEnabled(true);
		} else {
			mMessengerButton.setAlpha(0.5f);
			mMessengerButton.setEnabled(false);
		}
	}
	
	@Override
	public void toggleFacebookLogin(boolean isLogin) {
	}

	private void shareToWeChat() {
		// Sends the last card rendered by handleState, so it relies on the card view having been
		// shown first.
		mWeChatHelper.sendMsgWithPic(RestaurantInvitationActivity.sInvitationCardBitmap);
	}

	/**
	 * Shares the saved card file as an image. A null package opens the system chooser. A given
	 * package sends straight to that app, and a failure to start, such as no matching activity, is
	 * only printed.
	 */
	private void shareContent(String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		// saveInvitationCardAsTemp writes the current static card bitmap to a fixed file name each
		// time, so every share overwrites the previous file.
		Uri uri = Uri.parse("file://" + saveInvitationCardAsTemp());
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		Intent chooserIntent;
		if(packageName == null) {
			chooserIntent = Intent.createChooser(intent, getString(R.string.invitation_share_card));
		} else {
			chooserIntent = intent;
			chooserIntent.setPackage(packageName);
		}
		try {
			startActivity(chooserIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareContent() {
		shareContent(null);
	}
	
	/**
	 * Mirrors updatePartyItem: a pending cancel is stopped first, and a failure shows the reload
	 * view, which retries. It uses the item's id, which in edit mode comes from the arguments,
	 * because getPartyItem(false) returns the existing item unchanged.
	 */
	protected void cancelInvitation() {
		if(mCancelInvitationTask != null) {
			mCancelInvitationTask.cancelTask();
			mCancelInvitationTask = null;
		}
		mCancelInvitationTask = new CancelInvitationTask(getPartyItem().idString) {
			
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
				if(result == null || !result) {
					mReload.setVisibility(View.VISIBLE);
					mReload.setReloadClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelInvitation();
						}
					});
				} else {
					//cancel invitation success
					getPartyItem().isCanceled = true;
					toInvitationPage();
				}
			}
			
		};
		mCancelInvitationTask.startTask();
	}
	
	protected void toInvitationPage() {
		Bundle bundle = new Bundle();
		bundle.putInt("invitation_key", 3);
		bundle.putSerializable("party_item", getPartyItem());
		((RestaurantInvitationActivity)getActivity()).changeFragment(bundle);
	}
	
	/**
	 * In create mode it builds the item only on the first call, from the current form values.
	 * Later calls return that same object without refreshing it. In edit mode it rewrites the
	 * date, name and text on the existing argument item every time. A parse failure leaves
	 * partyDate as it was.
	 */
	private PartyItem getPartyItem(boolean isedit) {
		if(!isedit){
			if(mPartyItem == null) {
				mPartyItem = new PartyItem();
				mPartyItem.nameString = eventName;
				mPartyItem.otherString = eventOthers;
				mPartyItem.restaurant = mRestaurant;
				mPartyItem.isSelf = true;
				mPartyItem.isCanceled = false;
				mPartyItem.isFinished = false;
				mPartyItem.invited = 0;
				mPartyItem.joined = 0;
				// Owner details are filled only when already logged in; otherwise ownerFriend
				// keeps whatever PartyItem gives it.
				if(((RestaurantInvitationActivity)getActivity()).facebookHelper.isAlreadyLogin()) {
					mPartyItem.ownerFriend.id = ((RestaurantInvitationActivity)getActivity()).facebookHelper.getUserId();
					mPartyItem.ownerFriend.name = ((RestaurantInvitationActivity)getActivity()).facebookHelper.getUserName();
					mPartyItem.ownerFriend.thumbnail = ((RestaurantInvitationActivity)getActivity()).facebookHelper.getThumbnailUrl();
					mPartyItem.ownerFriend.status = 2;
				}
				SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd h:mmaa", new Locale("en"));
				try {
					mPartyItem.partyDate = parser.parse(eventDate2 + " " + eventTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else {
			SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd h:mmaa", new Locale("en"));
			try {
				mPartyItem.partyDate = parser.parse(eventDate2 + " " + eventTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mPartyItem.nameString = eventName;
			mPartyItem.otherString = eventOthers;
		}
		return mPartyItem;
	}
	
	private PartyItem getPartyItem() {
		return getPartyItem(false);
	}

	private void connectViews() {
		// Runs first, because it decides isEdit and loads mRestaurant and the prefilled values
		// that the rest of this method reads.
		isEditDetect();
		mFormLayout = (LinearLayout) findViewById(R.id.ll_invitation_form);
		mSendLayout = (LinearLayout) findViewById(R.id.ll_invitation_card);
		mCardImageView = (ImageView) findViewById(R.id.img_invitation_card);
		mRSVPLayout = (RelativeLayout) findViewById(R.id.rl_invitation_rsvp);
		mShareLayout = (RelativeLayout) findViewById(R.id.rl_invitation_share);

		tvRestaurantName = (TextView) findViewById(R.id.tv_create_invitation_restaurant_name);
		ivRestaurantThumbnail = (ImageView) findViewById(R.id.iv_create_invitation_thumbnail);
		tvRestaurantAddressLabel = (TextView) findViewById(R.id.tv_create_invitation_restaurant_address_label);
		tvRestaurantAddress = (TextView) findViewById(R.id.tv_create_invitation_restaurant_address);
		tvEventName = (TextView) findViewById(R.id.tv_create_invitation_event_name);
		etEventName = (EditText) findViewById(R.id.et_create_invitation_event_name);
		tvEventNameWordCount = (TextView) findViewById(R.id.tv_create_invitation_event_word_count);
		tvEventDate = (TextView) findViewById(R.id.tv_create_invitation_date);
		btnEventDate = (Button) findViewById(R.id.et_create_invitation_date);
		btnEventTime = (Button) findViewById(R.id.et_create_invitation_time);
		tvEventTime = (TextView) findViewById(R.id.tv_create_invitation_time);
		tvOthers = (TextView) findViewById(R.id.tv_create_invitation_others);
		etOthers = (EditText) findViewById(R.id.et_create_invitation_others);
		tvInvitationSend = (TextView) findViewById(R.id.tv_create_invitation_send);
		rlInvitationSend = (RelativeLayout) findViewById(R.id.rl_create_invitation_send);
		tvOthersWordCount = (TextView) findViewById(R.id.tv_create_invitation_others_word_count);
		
		mCancelLayout = (LinearLayout) findViewById(R.id.ll_invitation_form_cancel);
		mPretendShareLayout = (RelativeLayout) findViewById(R.id.rl_invitation_form_pretend_share);
		mWhatsAppButton = (Button) findViewById(R.id.btn_invitation_form_share_whatsapp);
		mMessengerButton = (Button) findViewById(R.id.btn_invitation_form_share_messenger);
		mWeChatButton = (Button) findViewById(R.id.btn_invitation_form_share_wechat);
		mMoreButton = (Button) findViewById(R.id.btn_invitation_form_share_more);
		mShareCancelButton = (Button) findViewById(R.id.btn_invitation_form_share_cancel);
		
		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_invitation_form_result_display);
		mReload = (Reload) findViewById(R.id.reload_invitation_form_result_display);

		rlInvitationSend.setAlpha(0.5f);
		tvRestaurantName.setText(mRestaurant.name);
		tvRestaurantAddress.setText(mRestaurant.address);
		tvRestaurantAddressLabel.setText(getResources().getString(R.string.restaurant_address));
		tvEventName.setText(getResources().getString(R.string.event_name));
		tvEventDate.setText(getResources().getString(R.string.event_date));
		tvEventTime.setText(getResources().getString(R.string.event_time));
		tvOthers.setText(getResources().getString(R.string.event_others));
		tvInvitationSend.setText(R.string.invitation_ok);

		LayoutParams params = ivRestaurantThumbnail.getLayoutParams();
		// Sizes the image to the screen width minus both margins with a fixed ratio. For example,
		// a width of 1000 gives a height of 1000 * 331 / 495 = 668 after integer division.
		params.width = AppApplication.SCREEN_WIDTH - (getResources().getDimensionPixelSize(R.dimen.create_invitation_imageview_margin) * 2);
		params.height = params.width * 331 / 495;
		ivRestaurantThumbnail.setLayoutParams(params);

		getImage(mRestaurant.thumbnail);

		// These values are non-null only in edit mode. The ready flags are set directly because
		// the text watchers are attached later, in setCreateInvitationListeners, and so do not
		// fire for this setText.
		if (eventName != null) {
			etEventName.setText(eventName);
			eventNameReady = true;
		}
		if (eventDate != null) {
			btnEventDate.setText(eventDate);
			eventDateReady = true;
		}
		if (eventTime != null) {
			btnEventTime.setText(eventTime);
			eventTimeReady = true;
		}
		if (eventOthers != null) {
			etOthers.setText(eventOthers);
		}

		// The counters are computed by hand for the same reason: no watcher exists yet to update
		// them.
		tvEventNameWordCount.setText(String.valueOf(EVENT_NAME_WORD_LIMIT - etEventName.getText().length()));
		tvOthersWordCount.setText(String.valueOf(OTHERS_WORD_LIMIT - etOthers.getText().length()));
		
		if(getFacebookHelper().getUserId() != null && !getFacebookHelper().getUserId().isEmpty() &&
				getFacebookHelper().getAccessToken() != null && !getFacebookHelper().getAccessToken().isEmpty()) {
			mRSVPLayout.setVisibility(View.VISIBLE);
		} else {
			mRSVPLayout.setVisibility(View.INVISIBLE);
		}
		// In edit mode all three fields are already filled, so the send button is enabled right
		// away. A new form stays dimmed until the user fills it.
		if(isEdit) {
			isAllReady();
		}
	}
	
	/**
	 * Edit mode means the arguments carry a party item with a non-empty id. That item then
	 * supplies the restaurant and every field. Otherwise the restaurant comes from the
	 * "restaurant" argument.
	 */
	private void isEditDetect() {
		if(getPartyItemFromArguments() != null && getPartyItemFromArguments().idString != null && !getPartyItemFromArguments().idString.isEmpty()) {
			isEdit = true;
			implementDefaultDate();
		} else {
			isEdit = false;
			getRestaurant();
		}
	}
	
	/**
	 * Derives every form field from the item's date so that a re-parse in checkIsContentModified
	 * can match partyDate. For example, an evening time formats as "7:30" plus "PM" lowercased to
	 * "pm", giving "7:30pm", the same shape tpListener produces.
	 */
	private void implementDefaultDate() {
		mRestaurant = mPartyItem.restaurant;
		eventName = mPartyItem.nameString;
		eventOthers = mPartyItem.otherString;
		Locale locale = new Locale("en");
		SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format_with_year), locale);
		SimpleDateFormat serviceDateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
		SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("h:mm", locale);
		SimpleDateFormat apmFormat = new SimpleDateFormat("aa", locale);
		
		eventDate = dateFormat.format(mPartyItem.partyDate);
		eventDate2 = serviceDateFormat.format(mPartyItem.partyDate);
		apm = apmFormat.format(mPartyItem.partyDate).toLowerCase(locale);
		eventTime = simpleTimeFormat.format(mPartyItem.partyDate) + apm;
		
		Calendar cCalendar = Calendar.getInstance();
		cCalendar.setTime(mPartyItem.partyDate);
		// Seeds the picker dialogs and the card date from the party date instead of today.
		hour = cCalendar.get(Calendar.HOUR_OF_DAY);
		min = cCalendar.get(Calendar.MINUTE);
		year = cCalendar.get(Calendar.YEAR);
		month = cCalendar.get(Calendar.MONTH);
		day = cCalendar.get(Calendar.DATE);
	}
	
	/**
	 * Reads the argument item once and caches it in mPartyItem. Any exception while reading, such
	 * as missing arguments, leaves it null, so isEditDetect falls back to create mode.
	 */
	private PartyItem getPartyItemFromArguments() {
		if(mPartyItem == null){
			try{
				mPartyItem = (PartyItem) getArguments().getSerializable("party_item");
				if(mPartyItem.idString == null && !mPartyItem.idString.isEmpty()) {
					mPartyItem = null;
				}
			} catch(Exception e) {
				e.printStackTrace();
				mPartyItem = null;
			}
		}
		return (PartyItem) mPartyItem;
	}

	/**
	 * Builds the card layout off screen, fills it from the current fields, measures it with no
	 * size limits and lays it out at that size. It then draws it into a new fixed-size 640 by 1136
	 * bitmap, and anything beyond that area is clipped.
	 */
	private Bitmap getInvitationCard() {
		RelativeLayout view = new RelativeLayout(getActivity());
		View invitationCard = getActivity().getLayoutInflater().inflate(R.layout.invitation_card, view, true);

		TextView tvICTitle = (TextView) invitationCard.findViewById(R.id.invitation_card_event_name);
		TextView tvICOthers = (TextView) invitationCard.findViewById(R.id.invitation_card_event_others);
		TextView tvICYear = (TextView) invitationCard.findViewById(R.id.invitation_card_event_year);
		TextView tvICDate = (TextView) invitationCard.findViewById(R.id.invitation_card_event_date);
		TextView tvICTime = (TextView) invitationCard.findViewById(R.id.invitation_card_event_time);
		TextView tvICRestaurantName = (TextView) invitationCard.findViewById(R.id.invitation_card_restaurant_name);
		TextView tvICRestaurantAddress = (TextView) invitationCard.findViewById(R.id.invitation_card_restaurant_address);
		ImageView ivICRestaurantThumbnail = (ImageView) invitationCard.findViewById(R.id.invitation_card_restaurant_thumbnail);

		SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format), new Locale("en"));
		// Uses the picker fields, so the card shows the chosen day, or today or the party's day if
		// no date was picked.
		Date date = new GregorianCalendar(year, month, day).getTime();
		String dateString = format.format(date);
		SpannableString spannableString = new SpannableString(dateString);
		// Enlarges characters 0 to 1 and 3 to 4 of the formatted date. This assumes the resource
		// format yields at least five characters.
		spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new RelativeSizeSpan(1.5f), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		tvICTitle.setText(eventName);
		tvICOthers.setText(eventOthers);
		tvICDate.setText(spannableString);
		tvICYear.setText(String.valueOf(calendar.get(Calendar.YEAR)) + getString(R.string.year));
		tvICTime.setText(eventTime);
		tvICRestaurantName.setText(mRestaurant.name);
		tvICRestaurantAddress.setText(mRestaurant.address);
		// Uses the static thumbnail from getImage. If that download has not finished, the card is
		// drawn without it.
		ivICRestaurantThumbnail.setImageBitmap(RestaurantInvitationActivity.restaurantThumbnail);
			
		view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec
				.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(640, 1136, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		view.draw(c);
		
		return bitmap;
	}
	
	/**
	 * Returns null when no card has been rendered. Otherwise it makes sure the temp directory
	 * exists and writes the PNG there under a dot-prefixed name.
	 */
	private File saveInvitationCardAsTemp() {
		File file = null;
		if(RestaurantInvitationActivity.sInvitationCardBitmap != null) {
			Utility.createDirectoryIfNotExist(Constants.DIR_PATH_TEMP);
			file = new File(Constants.DIR_PATH_TEMP, ".Invitation_Card_Temp.png");
			saveImage(RestaurantInvitationActivity.sInvitationCardBitmap, file.toString());
		}
		return file;
	}
	
	public static void saveImage(Bitmap bmp, String fileName) {
		try {
	        FileOutputStream out = new FileOutputStream(fileName);
	        // PNG is lossless, so the quality value 100 has no effect on the output.
	        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
	        out.flush();
	        out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	private Facebook_v_3_5_Helper getFacebookHelper() {
		return ((RestaurantInvitationActivity)getActivity()).facebookHelper;
	}

	/**
	 * Converts a 0 to 23 hour into 12-hour form and sets apm as a side effect. Noon stays 12 pm,
	 * midnight becomes 12 am, and 13 to 23 drop by 12.
	 */
	private String padding_timeStr(int hour) {
		if (hour > 12) {
			apm = "pm";
			hour = hour - 12;
		} else if (hour == 12) {
			apm = "pm";
		} else if (hour == 0) {
			hour = 12;
			apm = "am";
		} else {
			apm = "am";
		}
		return String.valueOf(hour);
	}

	/**
	 * Caches the restaurant from the arguments on the first call. In edit mode mRestaurant is
	 * already set from the party item, so the arguments are not read.
	 */
	private Restaurant getRestaurant() {
		if(mRestaurant == null) {
			mRestaurant = (Restaurant) getArguments().getSerializable("restaurant");
		}
		return (Restaurant) mRestaurant;
	}
	
	/**
	 * Defaults the pickers to the current date and time. For a new invitation these values open
	 * the dialogs and draw the card date until the user picks something else.
	 */
	private void initialDate() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
	}

}
