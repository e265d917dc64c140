/*
 * Inflates a banner layout that responds to clicks once setRestaurant has supplied a restaurant. A
 * click then logs a tracking event and opens GatheringInvitationActivity, passing the restaurant
 * under the "restaurant" extra.
 */
package com.pellavik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.gathering.GatheringInvitationActivity;

public class InvitationBanner extends RelativeLayout {

	/**
	 * Set by setRestaurant. While it is null, clicks do nothing.
	 */
	private DataObjectManager.Restaurant mRestaurant;
	
	
	public InvitationBanner(Context context) {
		super(context);
		init();
	}

	public InvitationBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InvitationBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Inflation also runs in the layout editor, so the banner can be previewed there. Only the
		// click handling is skipped.
		inflate(getContext(), R.layout.component_invitation_banner, this);
		if(!isInEditMode()) {
			setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(mRestaurant!=null) {
						
						// The event is logged only for clicks that go on to launch the activity.
						GRTrackingManager.logEvent(getContext(), "Food Search- Invitation Selected", null);
						
						Bundle extras = new Bundle();
						extras.putSerializable("restaurant", mRestaurant);
						Intent intent = new Intent();
						intent.setClass(getContext(), GatheringInvitationActivity.class);
						intent.putExtras(extras);
						// The cast requires the view's context to be an Activity. Any exception
						// from the cast or the launch is printed and the click is dropped.
						try {
							((Activity)getContext()).startActivity(intent);
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	public void setRestaurant(DataObjectManager.Restaurant restaurant) {
		mRestaurant = restaurant;
	}
}
