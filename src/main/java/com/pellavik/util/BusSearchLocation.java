/*
 * Custom view that shows the chosen bus start or destination area as a line of text next to a
 * current-location button. A BusChoosedArea object holds the state: setters replace or change it,
 * then refreshLocationText rebuilds the label and the button look from it. The area survives view
 * recreation through the bundle written in onSaveInstanceState. Clicks on the button go to a
 * listener that the owner registers.
 */
package com.pellavik.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;

public class BusSearchLocation extends RelativeLayout {

	public interface OnCurrentLocationIconClick {
		public void onLocationIconClick(View v);
	}

	/******************************************************************************
	 * 
	 * Private Members
	 * 
	 ******************************************************************************/

	private TextView mBusSearchAreaTextView;
	private Button mCurrentLocationButton;
	private DataObjectManager.BusChoosedArea mChoosedBusArea;

	private OnCurrentLocationIconClick mCurrentLocationIconClick;

	/******************************************************************************
	 * 
	 * Construction / Init
	 * 
	 ******************************************************************************/

	public BusSearchLocation(Context context) {
		super(context);
		init();
	}

	public BusSearchLocation(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BusSearchLocation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The superclass state is nested in the bundle so that onRestoreInstanceState can unwrap
		// it under the same key before passing it on.
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putSerializable("busareas", mChoosedBusArea);
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) // implicit null check
		{
			Bundle bundle = (Bundle) state;
			mChoosedBusArea = (DataObjectManager.BusChoosedArea) bundle.getSerializable("busareas");
			super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
		} else
			super.onRestoreInstanceState(state);

		// Runs on both branches, so the label reflects whatever area is held after the restore.
		refreshLocationText();
	}

	public void clear() {
		// Replaces only the place; the area name and the isLocation and isStart flags stay as they
		// were.
		getBusChoosedArea().place = new DataObjectManager.BusPlace();

		refreshLocationText();
	}

	/******************************************************************************
	 * 
	 * Private Methods
	 * 
	 ******************************************************************************/

	private void init() {
		inflate(getContext(), R.layout.component_bus_search_area, this);
		connectViews();

		// The defaults are destination mode without a location, so the first refresh hides the
		// button unless a setter changes the flags first.
		mChoosedBusArea = new DataObjectManager.BusChoosedArea();
		mChoosedBusArea.isLocation = false;
		mChoosedBusArea.isStart = false;

		mCurrentLocationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no null check, so a listener must be set with
				// setOnLocationItemClickedListener before the button can be pressed.
				mCurrentLocationIconClick.onLocationIconClick(v);
			}
		});
	}

	private void connectViews() {
		mBusSearchAreaTextView = (TextView) findViewById(R.id.text_bus_search_area);
		mCurrentLocationButton = (Button) findViewById(R.id.btn_bus_search_current_location);
	}

	private void refreshLocationText() {
		String displayString = getBusAreaString();

		
		// A start area with a location gets the active icon, a start area without one gets the
		// inactive icon, and a destination hides the button. No branch here makes the button
		// visible again once it is hidden.
		if (getIsLocation() && getBusChoosedArea().isStart) {
			mCurrentLocationButton.setBackgroundResource(R.drawable.btn_lbs_active);
		}
		else if (getBusChoosedArea().isStart) {
			mCurrentLocationButton.setBackgroundResource(R.drawable.btn_lbs_inactive);
		}
		else {
			mCurrentLocationButton.setVisibility(View.GONE);
		}
		
		// When there is no usable area text, the label falls back to a prompt chosen by isStart.
		if (displayString != null) {
			mBusSearchAreaTextView.setText(displayString);
		}
		else {
			if (getBusChoosedArea().isStart)
				mBusSearchAreaTextView.setText(getResources().getString(R.string.choose_start_area));
			else
				mBusSearchAreaTextView.setText(getResources().getString(R.string.choose_dest_area));
		}
		invalidate();
	}

	/******************************************************************************
	 * 
	 * Public Methods
	 * 
	 ******************************************************************************/

	public void setText(String text_string) {
		mBusSearchAreaTextView.setText(text_string);
		invalidate();
	}

	public void setIsLocationDisplay(boolean isLocation, boolean isStart) {
		getBusChoosedArea().isLocation = isLocation;
		getBusChoosedArea().isStart = isStart;
		
		refreshLocationText();
	}

	public void setBusChoosedArea(DataObjectManager.BusChoosedArea busChoosedArea) {
		// A null argument is ignored and the old area is kept. Otherwise the given object itself
		// is stored, so setIsLocationDisplay and clear later write into it.
		if (busChoosedArea != null) {
			mChoosedBusArea = busChoosedArea;

			refreshLocationText();
		}
	}

	public void setOnLocationItemClickedListener(OnCurrentLocationIconClick onCurrentLocationIconClick) {
		mCurrentLocationIconClick = onCurrentLocationIconClick;
	}

	public void setLocationButtonClickable(boolean isClickble) {
		mCurrentLocationButton.setClickable(isClickble);
	}

	public boolean getIsLocation() {
		return getBusChoosedArea().isLocation;
	}

	public String getBusAreaString() {
		String busAreaString = null;
		// Area, place and place name must all be present, or the result stays null.
		if (getBusChoosedArea() != null && getBusChoosedArea().place != null && getBusChoosedArea().place.name != null) {
			if (getIsLocation()) {
				busAreaString = getBusChoosedArea().place.name;
			} else {
				// Example: area name "North" and place name "Pier 3" give "North - Pier 3"; with
				// isLocation set, only "Pier 3" is used.
				busAreaString = getBusChoosedArea().name + " - " + getBusChoosedArea().place.name;
			}

		}

		// An empty string and a bare separator count as no text. An empty area name with an empty
		// place name gives " - ", which trims to "-" and becomes null.
		if (busAreaString != null && (busAreaString.equals("") || busAreaString.trim().equals("-"))) {
			busAreaString = null;
		}
		return busAreaString;
	}
	
	public DataObjectManager.BusChoosedArea getBusChoosedArea(){
		return mChoosedBusArea;
	}
}
