/*
 * Shows the outcome of a coupon redemption as a popup: the coupon's image, title and description,
 * plus either a success message with a confirm button or the passed message with cancel and retry
 * buttons. It reads the coupon, the result flag and the message from its arguments. The user's
 * choice goes back as result code 5 for confirm and 6 for cancel; retry sets no explicit code.
 */
package com.pellavik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.apis.DataObjectManager;

public class CouponRedeemPopupActivity extends BasePopupActivity {
	
	public ImageView couponImageView;
	public TextView couponTitleTextView;
	public TextView couponDescriptionTextView;
	private ImageView redeemResultImageView;
	private TextView redeemResultTextView;
	private RelativeLayout confirmLayout;
	private RelativeLayout cancelLayout;
	private RelativeLayout retryLayout;
	private Button cancelButton;
	private Button retryButton;
	private DataObjectManager.Coupon mCoupon;
	private boolean isSuccess;
	private String mErrorMsg;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_coupon_redeem_popup;
	}
 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Without arguments there is nothing to show, so the popup closes before touching any
    	// view.
    	if (getArguments() == null) {
    		finish();
    		return;
    	}
    	
    	mCoupon = (DataObjectManager.Coupon) getArguments().getSerializable("coupon");
    	isSuccess = getArguments().getBoolean("coupon_redeem_result");
    	// May be a server error or the scanner's incorrect-coupon text; it is shown only on
    	// failure.
    	mErrorMsg = getArguments().getString("coupon_redeem_result_msg");
    	
    	setCoupon(mCoupon);
    	setRedeemResult(isSuccess);
    	
    	cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancelClicked();
			}
    		
    	});
    	
    	retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRetryClicked();
			}
    		
    	});
    }
	
	@Override
	protected void connectViews() {
		super.connectViews();
	
		couponImageView = (ImageView) findViewById(R.id.img_coupon_image);
		couponTitleTextView = (TextView) findViewById(R.id.text_coupon_title);
		couponDescriptionTextView = (TextView) findViewById(R.id.text_coupon_description);
		redeemResultImageView = (ImageView) findViewById(R.id.img_popup_redeem_result);
		redeemResultTextView = (TextView) findViewById(R.id.text_popup_redeem_result);
		confirmLayout = (RelativeLayout) findViewById(R.id.rl_popup_confirm_btn);
		cancelLayout = (RelativeLayout) findViewById(R.id.rl_popup_cancel_btn);
		retryLayout = (RelativeLayout) findViewById(R.id.rl_popup_retry_btn);
		cancelButton = (Button) findViewById(R.id.btn_popup_cancel);
		retryButton = (Button) findViewById(R.id.btn_popup_retry);
	}
	
	private void setCoupon(DataObjectManager.Coupon coupon) {
		// The image arrives asynchronously and is set only when a bitmap comes back; the text
		// below is set right away.
		BaseNetworkManager.GetCachedImageTask getImageTask = new BaseNetworkManager.GetCachedImageTask(this, coupon.image) {

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				
				if (result != null) {
					couponImageView.setImageBitmap(result);
				}
			}
	    };
    	getImageTask.startTask();
	
		
		couponTitleTextView.setText(coupon.title);
		couponDescriptionTextView.setText(coupon.description);
	}
	
	private void setRedeemResult(boolean success) {
		String msg;
		// Only one button group is visible: confirm on success, or cancel plus retry on failure.
		if (success) {
			msg = getString(R.string.coupon_redeem_success);
			confirmLayout.setVisibility(View.VISIBLE);
			cancelLayout.setVisibility(View.GONE);
			retryLayout.setVisibility(View.GONE);			
		}
		else {
			msg = mErrorMsg;
			confirmLayout.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.VISIBLE);
			retryLayout.setVisibility(View.VISIBLE);
		}

		// The result icon's enabled state follows the outcome.
		redeemResultImageView.setEnabled(success);
		redeemResultTextView.setText(msg);
	}
	
	@Override
	protected void onConfirmClicked() {
		// Code 5 is set before the base confirm handling runs; the scanner activity treats it as
		// done and closes.
		setResult(5);
		super.onConfirmClicked();
	}
 
	/**
	 * Code 6 also makes the scanner activity close.
	 */
	protected void onCancelClicked() {
		setResult(6);
		finish();
	}
	
	protected void onRetryClicked() {
		// No result is set, so the caller receives the default RESULT_CANCELED and the scanner
		// activity stays open.
		finish();
	}

}
