/*
 * Lets the user edit the gathering held by the host GatheringDetailActivity, then either save it
 * to the server or pass it to the device calendar. onActivityCreated binds views, attaches
 * listeners, fills the form from the activity's gathering, and seeds the picker fields with the
 * current moment. The date and time pickers write their choice into year/month/day/hour/min and
 * also into the date and time text views. Both editGathering and setEventToCalendar later parse
 * those text views back into dates, so whatever the views show must match the patterns those
 * methods parse. The host activity must be a GatheringDetailActivity, because several methods cast
 * to it.
 */
package com.pellavik.gathering;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.os.Bundle;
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

public class EditGatheringFragment extends Fragment implements OnClickListener {
	private TextView btn_finish_edit, tv_gathering_time, tv_gathering_date,
			tv_gathering_alarm;
	private DataObjectManager.Restaurant restaurant;
	private EditText et_gathering_name, et_gathering_location;
	private ToggleButton img_private_box;
	/**
	 * Picker state: month is 0-based as in Calendar.MONTH, and hour is 0–23; the picker dialogs
	 * open on these values.
	 */
	private int year, month, day, hour, min;
	/**
	 * apm is set only as a side effect of padding_timeStr and is appended by tpListener to build
	 * the time text.
	 */
	private String eventTime, eventDate, apm = "";

	private ConnectionManager.EditGatheringTask mEditGatheringTask;
	private ProgressLoading mProgressLoading;
	private Reload mReload;
	private OneButtonDialog dFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gathering_info_form, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((GatheringDetailActivity) getActivity())
				.setHeader(getActivity().getResources().getString(
						R.string.edit_gathering));
		((GatheringDetailActivity) getActivity()).setEditVisible(false);
		// Views must be bound first, because setOnClickListener and initViewData dereference the
		// fields that connectViews assigns.
		connectViews();
		setOnClickListener();

		initViewData();
		initialDate();
		// Starts a timed analytics event that onDestroy closes under the same name.
		GRTrackingManager.logEventTimeStart("Gathering - Update", null);
	}

	public void onDestroy() {
		GRTrackingManager.logEventTimeEnd("Gathering - Update");
		super.onDestroy();
	}

	protected View findViewById(int resId) {
		// getView() is only available once onCreateView has returned, so this helper works from
		// onActivityCreated onward.
		return getView().findViewById(resId);
	}

	protected void connectViews() {
		mProgressLoading = ((ProgressLoading) findViewById(R.id.loading));
		mReload = ((Reload) findViewById(R.id.reload));
		et_gathering_name = (EditText) findViewById(R.id.et_gathering_name);
		et_gathering_location = (EditText) findViewById(R.id.et_gathering_location);
		tv_gathering_time = (TextView) findViewById(R.id.tv_gathering_time);
		tv_gathering_date = (TextView) findViewById(R.id.tv_gathering_date);
		tv_gathering_alarm = (TextView) findViewById(R.id.tv_gathering_alarm);
		img_private_box = (ToggleButton) findViewById(R.id.img_private_box);
		btn_finish_edit = (TextView) findViewById(R.id.btn_invite_friends);

	}

	public void initViewData() {

		btn_finish_edit.setText(getActivity().getResources().getString(
				R.string.finish_edit));

		DataObjectManager.Gathering mGathering = ((GatheringDetailActivity) getActivity())
				.getmGathering();
		// The restaurant is kept for editGathering, which sends its id, or "0" when the gathering
		// has no restaurant.
		restaurant = mGathering.restaurant;

		et_gathering_name.setText(mGathering.title);

		SimpleDateFormat sdf1 = new SimpleDateFormat(getActivity()
				.getResources().getString(R.string.year_month_day));

		// The date is shown in the year_month_day pattern with the default locale, and
		// editGathering parses the text back with that same pattern.
		tv_gathering_date.setText(sdf1.format(mGathering.gatheringTime));

		// Locale.US fixes the AM/PM markers, so 14:05 shows as "2:05 PM", which is the form
		// sdfTimeP in editGathering parses.
		SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a", Locale.US);
		tv_gathering_time.setText(sdf2.format(mGathering.gatheringTime));
		img_private_box.setChecked(mGathering.isPrivate);

		if (restaurant != null) {
			et_gathering_location.setText(restaurant.name);
			// A location tied to a restaurant is locked; without a restaurant the location stays
			// free text.
			et_gathering_location.setEnabled(false);
		}

	}

	protected void setOnClickListener() {
		tv_gathering_date.setOnClickListener(this);
		tv_gathering_time.setOnClickListener(this);
		tv_gathering_alarm.setOnClickListener(this);
		img_private_box.setOnClickListener(this);
		btn_finish_edit.setOnClickListener(this);
	}

	public void setEventToCalendar() {

		Calendar beginTime = Calendar.getInstance();
		// The pattern is the date pattern and the time pattern joined with no separator, matching
		// the two view texts concatenated below.
		SimpleDateFormat sdf = new SimpleDateFormat(getActivity()
				.getResources().getString(R.string.year_month_day) + "h:mm a",
				Locale.US);
		try {
			beginTime.setTime(sdf.parse(tv_gathering_date.getText().toString()
					+ tv_gathering_time.getText().toString()));
		} catch (ParseException e) {
			// On a parse failure beginTime keeps its getInstance value, so the calendar event
			// starts at the current moment.
			e.printStackTrace();
		}

		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setType("vnd.android.cursor.item/event")
				.putExtra("beginTime", beginTime.getTimeInMillis())
				.putExtra("title", et_gathering_name.getText().toString())
				.putExtra("eventLocation",
						et_gathering_location.getText().toString())
				.putExtra("rrule", "FREQ=DAILY;COUNT=1");

		startActivity(intent);

	}

	private void initialDate() {

		// The pickers open on today and now, not on the gathering's stored time.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);

	}

	private OnDateSetListener dpListener = new OnDateSetListener() {
		public void onDateSet(DatePicker view, int pYear, int monthOfYear,
				int dayOfMonth) {
			year = pYear;
			month = monthOfYear;
			day = dayOfMonth;

			// GregorianCalendar takes the 0-based month straight from the picker, and the time
			// part is midnight.
			Date mDate = new GregorianCalendar(year, month, day).getTime();

			SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_with_year), new Locale("en"));
			eventDate = sdf.format(mDate);

			tv_gathering_date.setText(eventDate);
		}
	};

	private OnTimeSetListener tpListener = new OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			hour = hourOfDay;
			min = minute;
			// Java evaluates the concatenation left to right, so padding_timeStr sets apm before
			// apm is appended. For example, 9 and 5 give "9" plus "0" plus "5" plus " AM", which
			// is "9:05 AM".
			eventTime = padding_timeStr(hour) + ":" + (min > 9 ? "" : "0")
					+ min + apm;
			tv_gathering_time.setText(eventTime);
		}
	};

	// Converts a 24-hour value to its 12-hour form and sets apm accordingly.
	private String padding_timeStr(int hour) {
		String str;
		// Maps 0 to 12 AM, 1–11 to AM unchanged, 12 to 12 PM, and 13–23 to hour−12 PM; for
		// example, 18 becomes "6" with " PM".
		if (hour > 12) {
			apm = " PM";
			str = String.valueOf(hour - 12);
		} else if (hour == 12) {
			apm = " PM";
			str = String.valueOf(hour);
		} else if (hour == 0) {
			apm = " AM";
			str = String.valueOf(12);
		} else {
			apm = " AM";
			str = String.valueOf(hour);

		}
		return str;
	}

	/**
	 * Checks name, location, date and time in that order, and reports only the first empty one as
	 * please_enter plus that field's label. In that case it shows a one-button prompt and returns
	 * false.
	 */
	private boolean feildCheck() {
		boolean result = true;
		String caption = getActivity().getResources().getString(
				R.string.please_enter);

		if (et_gathering_name.getText().toString().length() == 0) {
			result = false;
			caption = caption
					+ getActivity().getResources().getString(
							R.string.gathering_name);
		} else if (et_gathering_location.getText().toString().length() == 0) {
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

		if (result == false) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// The dialog is stored in a field so the anonymous button listener can dismiss it.
			dFragment = new OneButtonDialog(getActivity().getResources()
					.getString(R.string.prompt), caption, getActivity()
					.getResources().getString(R.string.confirm),
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dFragment.dismiss();

						}
					});
			dFragment.setStyle(DialogFragment.STYLE_NORMAL,
					R.style.Custom_Dialog);
			dFragment.show(fm, "Dialog Fragment");

		}

		return result;

	}

	private void editGathering() {

		// If parsing fails, nothing is sent.
		String tempDate = "";
		String tempTime = "";
		SimpleDateFormat sdfDateP = new SimpleDateFormat(getActivity()
				.getResources().getString(R.string.year_month_day), Locale.US);
		// The server receives the date as yyyyMMdd and the time in 24-hour HH:mm, so "2:05 PM" is
		// sent as "14:05".
		SimpleDateFormat sdfDateF = new SimpleDateFormat("yyyyMMdd", Locale.US);
		SimpleDateFormat sdfTimeP = new SimpleDateFormat("h:mm a", Locale.US);
		SimpleDateFormat sdfTimeF = new SimpleDateFormat("HH:mm", Locale.US);
		try {
			Date date = sdfDateP.parse(tv_gathering_date.getText().toString());
			tempDate = sdfDateF.format(date);
			Date time = sdfTimeP.parse(tv_gathering_time.getText().toString());
			tempTime = sdfTimeF.format(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}

		mEditGatheringTask = new ConnectionManager.EditGatheringTask(
				((GatheringDetailActivity) getActivity()).getmGathering().id,
				((GatheringDetailActivity) getActivity()).getFbHelper()
						.getUserId(),
				((GatheringDetailActivity) getActivity()).getFbHelper()
						.getAccessToken(), et_gathering_name.getText()
						.toString(),
				restaurant == null ? "0" : restaurant.id,
				et_gathering_location.getText().toString(), tempDate, tempTime,
				img_private_box.isChecked()) {
			@Override
			protected void onPreExecute() {
				// Shows the spinner and hides any earlier retry view before the request runs.
				mProgressLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				// Success closes the whole host activity. On failure the Reload view retries
				// editGathering, which reparses the current form text rather than reusing the
				// earlier values.
				if (result) {
					getActivity().finish();
				} else {
					mReload.setVisibility(View.VISIBLE);
					mReload.setReloadClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							editGathering();
						}
					});
				}
			}
		};
		mEditGatheringTask.startTask();

	}

	/**
	 * The OK button casts the host to GatheringInvitationActivity and switches to its
	 * invite-friends fragment before dismissing the dialog.
	 */
	public void popSuccessfulCreatedDialog() {

		FragmentManager fm = getActivity().getSupportFragmentManager();
		dFragment = new OneButtonDialog(getActivity().getResources().getString(
				R.string.created_gathering_title), getActivity().getResources()
				.getString(R.string.created_gathering_caption), getActivity()
				.getResources().getString(R.string.ok), new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((GatheringInvitationActivity) getActivity())
						.goToGatheringInviteFriendsFragment();
				dFragment.dismiss();

			}
		});
		dFragment.setStyle(DialogFragment.STYLE_NORMAL,
				R.style.Custom_Dialog);
		dFragment.show(fm, "Dialog Fragment");

	}

	@Override
	public void onClick(View v) {
		// Dispatches on view identity against the fields bound in connectViews.
		if (v == tv_gathering_date) {

			DatePickerDialog d = new DatePickerDialog(getActivity(),
					dpListener, year, month, day);
			Long millis = System.currentTimeMillis();
			// The minimum date is one minute before now, so today stays selectable while past days
			// are blocked.
			d.getDatePicker().setMinDate(millis - 60000);
			d.show();

		} else if (v == tv_gathering_time) {

			TimePickerDialog t = new TimePickerDialog(getActivity(),
					tpListener, hour, min, false);
			t.show();

		} else if (v == tv_gathering_alarm) {

			// The calendar and save actions both run only after feildCheck passes.
			if (feildCheck()) {
				setEventToCalendar();
			}

		} else if (v == btn_finish_edit) {
			if (feildCheck()) {
				editGathering();
			}
		}

	}
}
