/*
 * Shows the invitation card bitmap left in RestaurantInvitationActivity.sInvitationCardBitmap and
 * asks the user to confirm. The "invitation_platform" extra picks the wording, confirming sets
 * result code 10, and cancel finishes the popup without setting a result.
 */
package com.pellavik.food;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavik.BasePopupActivity;
import com.pellavik.R;

public class RestaurantInvitationCardPopupActivity extends BasePopupActivity {

	private ImageView mInvitationCardImageView;
	private TextView mInvitationTextView;
	private TextView mSendInvitationTextView;
	private Button mCancelButton;
	private Bitmap mInvitationCardBitmap;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_invitation_card_popup;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// finish() does not return, so the image view below still receives the card, even when it
		// is null.
		if (getInvitationCard() == null) {
			finish();
		}
		
		mInvitationCardImageView.setImageBitmap(getInvitationCard());
		
		// confirmation text depends on whether the card is sent or saved
		switch (getInviationPlatform()) {
		// Codes 100, 101, 102 and 104 get the send wording and 103 gets the save wording. Any
		// other code leaves the layout's own texts.
		case 100:
		case 101:
		case 102:
		case 104:
			mInvitationTextView.setText(getString(R.string.invitation_popup_send_confirm));
			mSendInvitationTextView.setText(getString(R.string.invitation_popup_send));
			break;
			
		case 103:
			mInvitationTextView.setText(getString(R.string.invitation_popup_save_confirm));
			mSendInvitationTextView.setText(getString(R.string.invitation_popup_save));
			break;
		}
		
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void connectViews() {
		super.connectViews();
		
		mInvitationCardImageView = (ImageView) findViewById(R.id.img_popup_invitation_card);
		mInvitationTextView = (TextView) findViewById(R.id.text_popup_invitation_card);
		mSendInvitationTextView = (TextView) findViewById(R.id.text_popup_confirm);
		mCancelButton = (Button) findViewById(R.id.btn_popup_cancel);
	}

	@Override
	protected void onConfirmClicked() {
		// The result is set before the base handler runs, so it is already in place if that
		// handler closes the popup.
		setResult(10);
		super.onConfirmClicked();
	}
	
	/**
	 * Copies the static reference on the first call, so later changes to the static field are not
	 * seen here.
	 */
	private Bitmap getInvitationCard() {
		if (mInvitationCardBitmap == null) {
			mInvitationCardBitmap = RestaurantInvitationActivity.sInvitationCardBitmap;
		}
		return mInvitationCardBitmap;
	}
	
	private int getInviationPlatform() {
		// Bundle.getInt gives 0 for a missing key, which matches no case in onCreate.
		return getArguments().getInt("invitation_platform");
	}

}
