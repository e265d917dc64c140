/*
 * Shows one coupon's title and opens CouponActivity for it when clicked. setCouponId cancels any
 * earlier request and starts one using the stored user email. A non-null result is kept in mCoupon
 * and reveals the view. A click first notifies the optional listener, then launches the activity
 * with the coupon and an action code.
 */
package com.pellavik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.pellavik.CouponActivity;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;

public class RelatedCoupon extends RelativeLayout {
	
	private OnRelatedCouponClickListener mClickListener;
	private TextView mCouponNameTextView;
	private ConnectionManager.GetUserVaildCouponTask mGetUserVaildCouponTask;
	/**
	 * Null until a request succeeds. Clicks before then do nothing.
	 */
	private DataObjectManager.Coupon mCoupon;
	
	public RelatedCoupon(Context context) {
		super(context);
		init();
	}

	public RelatedCoupon(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RelatedCoupon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setOnRelatedCouponClickListener(OnRelatedCouponClickListener listener) {
		mClickListener = listener;
	}
	
	private void init() {
		inflate(getContext(), R.layout.component_related_coupon, this);
		// Hidden even in the layout editor, unlike the click setup below.
		setVisibility(View.GONE);
		if(!isInEditMode()){
			connectViews();
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mCoupon != null){
						// The listener is told before the activity starts and cannot stop the
						// launch.
						if(mClickListener != null) {
							mClickListener.onClick(mCoupon);
						}
						Bundle mBundle = new Bundle();
						mBundle.putInt("coupon_action", 100);
						mBundle.putSerializable("coupon", mCoupon);
						
						Intent intent = new Intent();
						intent.setClass(getContext(), CouponActivity.class);
						intent.putExtras(mBundle);
						// The cast requires the view's context to be an Activity. Any exception
						// from the cast or the launch is printed and swallowed.
						try {
							((Activity) getContext()).startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	private void connectViews(){
		mCouponNameTextView = (TextView)findViewById(R.id.text_detail_related_coupon);
	}
	public void setCouponId(String couponId){
		if(mGetUserVaildCouponTask != null){
			mGetUserVaildCouponTask.cancelTask();
			mGetUserVaildCouponTask = null;
		}
		mGetUserVaildCouponTask = new ConnectionManager.GetUserVaildCouponTask(AppApplication.sPreferences.getUserEmail(),couponId){
			@Override
			protected void onPostExecute(DataObjectManager.Coupon result) {
				super.onPostExecute(result);
				// A null result keeps the previous coupon, title and visibility.
				if(result!=null){
					mCoupon = result;
					mCouponNameTextView.setText(result.title);
					setVisibility(View.VISIBLE);
				}
			}
		};
		mGetUserVaildCouponTask.startTask();
	}
	
	public void destroy(){
		if(mGetUserVaildCouponTask != null){
			mGetUserVaildCouponTask.cancelTask();
			mGetUserVaildCouponTask = null;
		}
	}
	
	public interface  OnRelatedCouponClickListener {
		public void onClick(DataObjectManager.Coupon coupon);
	}
}
