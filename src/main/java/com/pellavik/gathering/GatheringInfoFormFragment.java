/*
 * Collects a gathering's name, location, date, time and privacy flag, then sends them to the
 * server through a create-gathering task. The date and time pickers write formatted text into the
 * form's text views. That same text is later parsed back, both for the calendar-insert intent and
 * for the compact date and time strings the task sends. A restaurant taken from the host activity
 * fixes the location; without one, the typed location is sent. On success the new gathering is
 * stored in the host activity and a dialog leads on to the invite-friends screen; on failure a
 * reload control lets the user retry.
 */
package com.pellavik.gathering;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.dialog.OneButtonDialog;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class GatheringInfoFormFragment extends Fragment implements
		OnClickListener {

	private ProgressLoading mProgressLoading;
	private Reload mReload;
	
	private EditText et_gathering_name;
	private EditText et_gathering_location;
	private TextView tv_gathering_time;
	private TextView tv_gathering_date;
	private TextView tv_gathering_alarm;
	private ToggleButton img_private_box;
	private TextView btn_invite_friends;

	/**
	 * Kept so onDestroy can cancel a pending request; each retry replaces it with a newly built
	 * task.
	 */
	private ConnectionManager.CreateGatheringTask mCreateGatheringTask;

	/**
	 * Built once in setUpAlarmDialog; its rows follow the order of alarmOptionsId, so a tapped row
	 * index picks the matching string.
	 */
	private AlertDialog alarmAlert;
	private int[] alarmOptionsId = new int[] { R.string.no_alarm,
			R.string.alarm_before_one_day, R.string.alarm_before_two_day,
			R.string.alarm_before_one_week };
	/**
	 * year, month, day, hour and min seed the pickers: initialDate sets them to now and each
	 * picker callback updates them, so reopening a picker shows the last choice.
	 */
	private int year;
	private int month;
	private int day;
	private String eventDate;
	private int hour;
	private int min;
	/**
	 * Written by padding_timeStr as a side effect and read right after that call in tpListener.
	 */
	private String apm = "";
	private String eventTime;

	private OneButtonDialog dFragment;
	
	/**
	 * Null when the launching intent carries no restaurant; createGathering then sends the typed
	 * location instead of a restaurant id.
	 */
	private DataObjectManager.Restaurant restaurant;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gathering_info_form,
				null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((GatheringInvitationActivity) getActivity()).setHeader(getActivity()
				.getResources().getString(R.string.create_gathering));
		((GatheringInvitationActivity) getActivity()).setBackVisible(false);
		// connectViews must run first, because the next steps use the view fields it fills, and
		// getView() only returns the layout once onCreateView has returned.
		connectViews();
		setOnClickListener();
		initViewData();
		initialDate();
		setUpAlarmDialog();
		// Started here and ended in onDestroy under the same event name.
		GRTrackingManager.logEventTimeStart("Gathering - Create", null);
	}
	
	@Override
	public void onDestroy() {
		// A request that is still running is cancelled and dropped when the fragment is destroyed.
		if (mCreateGatheringTask != null) {
			mCreateGatheringTask.cancelTask();
			mCreateGatheringTask = null;
		}
		GRTrackingManager.logEventTimeEnd("Gathering - Create");
		super.onDestroy();
	}

	protected View findViewById(int resId) {
		return getView().findViewById(resId);
	}

	protected void connectViews() {
		mProgressLoading = (ProgressLoading) findViewById(R.id.loading);
		mReload = (Reload) findViewById(R.id.reload);
		et_gathering_name = (EditText) findViewById(R.id.et_gathering_name);
		et_gathering_location = (EditText) findViewById(R.id.et_gathering_location);
		tv_gathering_time = (TextView) findViewById(R.id.tv_gathering_time);
		tv_gathering_date = (TextView) findViewById(R.id.tv_gathering_date);
		tv_gathering_alarm = (TextView) findViewById(R.id.tv_gathering_alarm);
		img_private_box = (ToggleButton) findViewById(R.id.img_private_box);
		btn_invite_friends = (TextView) findViewById(R.id.btn_invite_friends);
	}

	public void initViewData() {
		restaurant = ((GatheringInvitationActivity)getActivity()).getRestaurant();
		// With a known restaurant, the location is filled in and locked, so the shown text matches
		// the restaurant id sent later.
		if(restaurant != null){
			et_gathering_location.setText(restaurant.name);
			et_gathering_location.setEnabled(false);
		}
	}

	protected void setOnClickListener() {
		tv_gathering_date.setOnClickListener(this);
		tv_gathering_time.setOnClickListener(this);
		tv_gathering_alarm.setOnClickListener(this);
		img_private_box.setOnClickListener(this);
		btn_invite_friends.setOnClickListener(this);
	}

	public void setUpAlarmDialog() {
		CharSequence[] alarmOptions = new CharSequence[alarmOptionsId.length];
		for (int i = 0; i < alarmOptionsId.length; i++) {
			alarmOptions[i] = getActivity().getResources().getString(
					alarmOptionsId[i]);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getResources().getString(
				R.string.hint_gathering_alarm));
		builder.setItems(alarmOptions,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// item is the tapped row's index; for example, 1 maps to
						// alarm_before_one_day.
						tv_gathering_alarm.setText(getActivity()
								.getResources().getString(
										alarmOptionsId[item]));
						tv_gathering_alarm.setTextColor(getActivity()
								.getResources().getColor(
										R.color.theme_red));
						alarmAlert.cancel();
					}
				});
		alarmAlert = builder.create();
	}

	public void setEventToCalendar() {
		Calendar beginTime = Calendar.getInstance();
		// The pattern is the resource date pattern followed directly by "h:mm a". This matches the
		// date text and time text joined with no separator, such as the date text followed by
		// "3:05 PM".
		SimpleDateFormat sdf = new SimpleDateFormat(getActivity().getResources().getString(R.string.year_month_day)+"h:mm a", Locale.US);
        try {
        	beginTime.setTime(sdf.parse(tv_gathering_date.getText().toString()+tv_gathering_time.getText().toString()));
		} catch (ParseException e) {
			// If parsing fails, beginTime keeps the current moment and the intent is still sent.
			e.printStackTrace();
		}
		// Opens a calendar insert screen prefilled with the start time, title and location; the
		// RRULE limits it to a single occurrence.
		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setType("vnd.android.cursor.item/event")
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
						beginTime.getTimeInMillis())
				.putExtra(CalendarContract.Events.TITLE,
						et_gathering_name.getText().toString())
				.putExtra(CalendarContract.Events.EVENT_LOCATION,
						et_gathering_location.getText().toString())
				.putExtra(CalendarContract.Events.RRULE,
						"FREQ=DAILY;COUNT=1");
		startActivity(intent);
	}
	
	private DatePickerDialog.OnDateSetListener dpListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int pYear, int monthOfYear,
				int dayOfMonth) {
			year = pYear;
			month = monthOfYear;
			day = dayOfMonth;
			// month is zero-based as DatePicker delivers it, which matches what GregorianCalendar
			// expects.
			Date date = new GregorianCalendar(year, month, day).getTime();
			// An English locale keeps month words in a form that Locale.US parsers can read, and
			// setEventToCalendar and createGathering parse this text with Locale.US.
			SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format_with_year),new Locale("en")); 
			eventDate = format.format(date);
			tv_gathering_date.setText(eventDate);
		}
	};
	
	private TimePickerDialog.OnTimeSetListener tpListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			hour = hourOfDay;
			min = minute;
			// padding_timeStr runs before apm is appended, so apm already holds this hour's
			// suffix. For example, 15 and 5 give "3:05 PM", and 0 and 30 give "12:30 AM".
			eventTime = padding_timeStr(hour) + ":"
					+ ((min > 9) ? "" : "0") + min + apm;
			tv_gathering_time.setText(eventTime);
		}
	};


	private void initialDate() {
		// Only the picker seeds are set here; the date and time views stay empty, so feildCheck
		// still requires an explicit pick.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
	}

	// Converts a 24-hour value to 12-hour text and sets the AM/PM suffix in apm
	private String padding_timeStr(int i) {
		String tempAM_PMStr = String.valueOf(i);
		// For example, 13 gives "1" with PM, 12 stays "12" with PM, 0 becomes "12" with AM, and 9
		// stays "9" with AM.
		if (i > 12) {
			apm = " PM";
			tempAM_PMStr = String.valueOf(i - 12);
		} else if (i == 12) {
			apm = " PM";
		} else if (i == 0) {
			apm = " AM";
			tempAM_PMStr = String.valueOf(12);
		} else {
			apm = " AM";
		}
		return tempAM_PMStr;
	}

	private boolean feildCheck() {
		boolean result = true;
		String caption = getActivity().getResources().getString(
				R.string.please_enter);
		// Fields are checked in the order name, location, date, time; only the first empty field
		// is named in the prompt, appended to the please_enter text.
		if (et_gathering_name.getText().toString()
				.length() == 0) {
			result = false;
			caption = caption
					+ getActivity().getResources().getString(
							R.string.gathering_name);
		} else if (et_gathering_location.getText().toString()
				.length() == 0) {
			result = false;
			caption = caption
					+ getActivity().getResources().getString(
							R.string.gathering_restaurant);
		} else if (tv_gathering_date.getText().toString().length() == 0) {
			result = false;
			caption = caption
					+ getActivity().getResources().getString(
							R.string.gathering_date);
		} else if (tv_gathering_time.getText().toString().length() == 0) {
			result = false;
			caption = caption
					+ getActivity().getResources().getString(
							R.string.gathering_time);
		}
		// Any empty field shows a one-button prompt whose button only dismisses it, and false
		// stops the caller's action.
		if (!result) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			dFragment = new OneButtonDialog(getActivity().getResources()
					.getString(R.string.prompt), caption, getActivity()
					.getResources().getString(R.string.confirm),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dFragment.dismiss();
						}
					});
			dFragment.setStyle(DialogFragment.STYLE_NORMAL,
					R.style.Custom_Dialog);
			dFragment.show(fm, "Dialog Fragment");
		}
		return result;
	}

	private void createGathering() {
		String dateString = "";
        String timeString = "";
        // Converts the display text to the sent formats; for example, "3:05 PM" becomes "15:05"
        // and the picked date becomes yyyyMMdd.
        SimpleDateFormat fromDate = new SimpleDateFormat(getActivity().getResources().getString(R.string.year_month_day), Locale.US);
        SimpleDateFormat toDate = new SimpleDateFormat("yyyyMMdd", Locale.US);
        SimpleDateFormat fromTime = new SimpleDateFormat("h:mm a", Locale.US);
        SimpleDateFormat toTime = new SimpleDateFormat("HH:mm", Locale.US);
        try {
        	Date date = fromDate.parse(tv_gathering_date.getText().toString());
        	dateString = toDate.format(date);
        	Date time = fromTime.parse(tv_gathering_time.getText().toString());
        	timeString = toTime.format(time);
		} catch (ParseException e) {
			// If parsing fails, the date and time strings stay empty, or only the date is set, and
			// the request is still sent.
			e.printStackTrace();
		}
        
        // With a known restaurant, its id is sent with an empty location string; otherwise "0" is
        // sent as the id, together with the typed location text.
        if(restaurant != null){
        	mCreateGatheringTask = new ConnectionManager.CreateGatheringTask(
					AppApplication.sPreferences.getUserEmail(),
					((GatheringInvitationActivity) getActivity())
							.getFbHelper().getUserId(),
					((GatheringInvitationActivity) getActivity())
							.getFbHelper().getAccessToken(), et_gathering_name
							.getText().toString(), restaurant.id, "",
							dateString,
					timeString, img_private_box.isChecked()) {

				@Override
				protected void onPreExecute() {
					// Shows the spinner and hides any reload control left over from an earlier
					// failure.
					mProgressLoading.setVisibility(View.VISIBLE);
					mReload.setVisibility(View.INVISIBLE);
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(DataObjectManager.Gathering result) {
					super.onPostExecute(result);
					mProgressLoading.setVisibility(View.INVISIBLE);
					// A null result counts as failure. The reload control then calls
					// createGathering again, which rebuilds the task from the current form
					// contents.
					if (result != null) {
						
						((GatheringInvitationActivity) getActivity())
								.setGathering(result);
						popSuccessfulCreatedDialog();
					} else{
						mReload.setVisibility(View.VISIBLE);
						mReload.setReloadClickListener(new OnClickListener() {
			                @Override
			                public void onClick(View v) {
			                	createGathering();
			                }
			            });
					}
				}
			};
        } else {
		// start task
		mCreateGatheringTask = new ConnectionManager.CreateGatheringTask(
				AppApplication.sPreferences.getUserEmail(),
				((GatheringInvitationActivity) getActivity())
						.getFbHelper().getUserId(),
				((GatheringInvitationActivity) getActivity())
						.getFbHelper().getAccessToken(), et_gathering_name
						.getText().toString(), "0", et_gathering_location
						.getText().toString(), dateString,
						timeString,
				img_private_box.isChecked()) {

			// Same callbacks as the restaurant branch above.
			@Override
			protected void onPreExecute() {
				mProgressLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(DataObjectManager.Gathering result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				if (result != null) {
					((GatheringInvitationActivity) getActivity())
							.setGathering(result);
					popSuccessfulCreatedDialog();
				} else{
					mReload.setVisibility(View.VISIBLE);
					mReload.setReloadClickListener(new OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	createGathering();
		                }
		            });
				}
			}
		};
        }
		// Both branches assign mCreateGatheringTask, so it is never null at this point.
		mCreateGatheringTask.startTask();
	}

	public void popSuccessfulCreatedDialog() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		dFragment = new OneButtonDialog(getActivity().getResources().getString(
				R.string.created_gathering_title), getActivity().getResources()
				.getString(R.string.created_gathering_caption), getActivity()
				.getResources().getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				((GatheringInvitationActivity) getActivity())
					.goToGatheringInviteFriendsFragment();
				// Navigation runs before the dismiss, replacing this form in the activity's
				// container.
				dFragment.dismiss();
			}
		});
		dFragment.setStyle(DialogFragment.STYLE_NORMAL,
				R.style.Custom_Dialog);
		dFragment.show(fm, "Dialog Fragment");
	}

	@Override
	public void onClick(View v) {
		if (v == tv_gathering_date) {
			DatePickerDialog d = new DatePickerDialog(getActivity(), dpListener, year, month, day);
			Long millis = System.currentTimeMillis();
			// The lower bound is one minute before now, so past days are blocked while today stays
			// selectable.
			d.getDatePicker().setMinDate(millis-(1000 * 60));
			d.show();
		} else if (v == tv_gathering_time) {
			// false selects the 12-hour picker; the callback still receives a 24-hour hour value.
			TimePickerDialog t = new TimePickerDialog(getActivity(), tpListener, hour, min, false);
			t.show();
		} else if (v == tv_gathering_alarm) {
			// Validates the form, then hands the event to a calendar app.
			if (feildCheck()) {
				setEventToCalendar();
			}
		} else if (v == btn_invite_friends) {
			if (feildCheck()){
				// createGathering runs only after every required field has been filled.
				createGathering();
			}
		}
	}
}
