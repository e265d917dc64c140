/*
 * Shows the signed-in user's profile. Each time the screen resumes, it requests the profile with
 * the stored email and token, then fills in the email, username and round thumbnail. A spinner
 * covers the request. A null result shows a reload control that repeats the request. Any other
 * non-user result is shown as a status message in a one-button dialog. The fetched user is kept in
 * mUser and handed to EditProfileActivity when the edit button is tapped.
 */
package com.pellavik.membership;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.base.BaseFragmentActivity;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.dialog.OneButtonDialog;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;
import com.pellavik.util.RoundFacebookImageView;

public class MyProfileActivity extends BaseFragmentActivity implements OnClickListener{

	
	private ProgressLoading	mProgressLoading;
	private Reload			mReload;
	ImageButton			btn_close;

	private RoundFacebookImageView img_proPicThumbnail;

	TextView		tv_email;
	TextView 		tv_username;
	TextView 			btn_editProfile;
	
	/**
	 * Stays null until a profile request succeeds, and the edit button does nothing while it is
	 * null.
	 */
	private DataObjectManager.User mUser;
	
	/**
	 * Kept in a field so that the dialog's own button listener can dismiss it.
	 */
	private OneButtonDialog dFragment;
	
	private ConnectionManager.GetProfileTask		mGetProfileTask;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both buttons must already be bound by this point, or setting their listeners fails with
		// a NullPointerException.
		setOnClickListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the profile whenever the screen returns to
		// the foreground, for example after EditProfileActivity closes.
		GetProfile();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_profile;
	}

	@Override
	protected void connectViews() {
		
		mProgressLoading = (ProgressLoading) findViewById(R.id.loading);
		mReload = (Reload) findViewById(R.id.reload);
		
		btn_close = (ImageButton) findViewById(R.id.btn_close);
		
		img_proPicThumbnail = (RoundFacebookImageView)findViewById(R.id.img_proPicThumbnail);
		
		tv_email = (TextView)findViewById(R.id.tv_email);
		tv_username = (TextView)findViewById(R.id.tv_username);
		btn_editProfile = (TextView) findViewById(R.id.btn_editProfile);
		
	}

	@Override
	protected void setTextLang() {
		
	}
	
	private void setOnClickListener()
	{
		btn_close.setOnClickListener(this);
		btn_editProfile.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		
		if(v == btn_editProfile)
		{
			if(mUser != null)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The user object travels as a serializable extra under the key "user".
				bundle.putSerializable("user", mUser);
				intent.setClass(MyProfileActivity.this, EditProfileActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		else if(v == btn_close)
		{
			finish();
		}
	}
	
	
	
	
	
	public void GetProfile()
	{
		// Credentials are read from preferences at call time, so each new request uses the current
		// login values.
		mGetProfileTask = new ConnectionManager.GetProfileTask(AppApplication.sPreferences.getUserEmail(), AppApplication.sPreferences.getUserToken()) {

			@Override
			protected void onPreExecute() {

				mProgressLoading.setVisibility(View.VISIBLE);
				// Hiding the reload control matters when this request is a retry started from that
				// control.
				mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				mProgressLoading.setVisibility(View.INVISIBLE);
				// There are three outcomes. A User fills the screen. Any other non-null object is
				// read as an APIStatus and its message is shown in a dialog. Null shows the reload
				// control.
				if (result != null) {
					if (result instanceof DataObjectManager.User) {
						DataObjectManager.User user = (DataObjectManager.User) result;
						// The email shown is the stored login email, not a field of the returned
						// user.
						tv_email.setText(AppApplication.sPreferences.getUserEmail());
						tv_username.setText(user.username);
						getImage(user.thumbnail);
						
						// It is stored only after the views are filled, and this assignment is
						// what makes the edit button work.
						mUser = user;
					}
					else
					{
						android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
						dFragment = new OneButtonDialog(
								MyProfileActivity.this.getResources().getString(R.string.prompt), 
								((DataObjectManager.APIStatus)result).message, 
								MyProfileActivity.this.getResources().getString(R.string.confirm), 
								new OnClickListener(){
									@Override
									public void onClick(View v) {
										
										dFragment.dismiss();
									}
				        });  
				        dFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Custom_Dialog);  
				        dFragment.show(fm, "Dialog Fragment");
					}
				} else {
					mReload.setVisibility(View.VISIBLE);
					// The retry calls GetProfile again, which builds a fresh task and replaces
					// mGetProfileTask.
					mReload.setReloadClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GetProfile();
						}
					});
				}
			}
		};

		mGetProfileTask.startTask();
	}
	
	
	
	
	private void getImage(String url)
	{
		BaseNetworkManager.GetCachedImageTask getCachedImageTask = new BaseNetworkManager.GetCachedImageTask(MyProfileActivity.this, url) {
			
			@Override
			protected void onPostExecute(Bitmap result) {
				
				super.onPostExecute(result);
				// A null bitmap leaves whatever image the view already had.
				if(result != null)
				{
					img_proPicThumbnail.setImageBitmap(result);
				}
			}
		};
		
		getCachedImageTask.startTask();
	}
	
	
	

}
