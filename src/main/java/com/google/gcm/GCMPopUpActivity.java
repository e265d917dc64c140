package com.google.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pellavik.R;

/**
 * Shows a pushed message as a dialog. Launched with no extras, it only closes (app running) or
 * opens the app (not running).
 */
public class GCMPopUpActivity extends Activity {
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		
		if(bundle == null){ //Case: Activity onCreate with no data; check if app running or going to run
            if(GCMServerUtilities.isAppsRunning()){ //Case: Activity onCreate without data and app running; finish activity
            	finish();
            }else{ //Case: Activity onCreate without data and app not running; redirect activities
            	start(null);
            }
        }else{ //Case: Activity onCreate with data; popup dialog
            String Language = "tc"; //Default: Traditional Chinese
            String GcmViewBtn = "";
            String GcmCloseBtn = "";
            
            if(Language.equals("tc")){ //TC
                GcmViewBtn = getResources().getString(R.string.gcm_view_tc);
                GcmCloseBtn = getResources().getString(R.string.gcm_close_tc);
            }else if(Language.equals("sc")){ //SC
                GcmViewBtn = getResources().getString(R.string.gcm_view_sc);
                GcmCloseBtn = getResources().getString(R.string.gcm_close_sc);
            }else{ //EN
                GcmViewBtn = getResources().getString(R.string.gcm_view_en);
                GcmCloseBtn = getResources().getString(R.string.gcm_close_en);
            }
            
            final String GcmContent = bundle.getString("content");
            String GcmTitle = bundle.getString("title");
            final String GcmUrl = bundle.getString("url");
            
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
            // The view button is left out only when the app is running and no url came. Otherwise
            // it dismisses the dialog and passes the url, possibly null, to start.
            if(!GCMServerUtilities.isAppsRunning() || GcmUrl != null){ //Hide view button while app is running and there is no url
	            alt_bld.setPositiveButton(GcmViewBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
	                    start(GcmUrl);
					}
				});
            }
            alt_bld.setNegativeButton(GcmCloseBtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
            
            alertDialog = alt_bld.create();
            alertDialog.setIcon(GCMServerUtilities.ICON_LAUNCHER);
            alertDialog.setMessage(GcmContent);
            alertDialog.setCanceledOnTouchOutside(false);
            // Back still cancels the dialog, but touches outside it do not, so the message cannot
            // be closed by accident.
            alertDialog.setCancelable(true);
            
            if(GcmTitle == null){
                alertDialog.setTitle(R.string.app_name);
            }else{
                alertDialog.setTitle(GcmTitle);
            }
            
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
            
            // Both listeners finish the activity, so closing the dialog by either button or back
            // never leaves an empty activity on screen.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finishActivity();
                }
            });
            
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishActivity();
                }
            });
        }
	}
	
	private void finishActivity(){
        finish();
    }
	
	@Override
	protected void onDestroy() {
		// Dismissing here stops the dialog from outliving the window it was attached to.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * A running app gets the url through customNoticificationAction. Otherwise REDIRECT_CLASS is
	 * started with the url as its "uri_scheme" extra when present. A failed launch is only logged.
	 */
	private void start(String gcmUrl) {
		if (GCMServerUtilities.isAppsRunning()) {
			// Apps running, custom notification action
			GCMServerUtilities.customNoticificationAction(this, gcmUrl);
		} else {
			// Apps not running, redirect activities
			Intent intent = new Intent(GCMPopUpActivity.this,
					GCMServerUtilities.REDIRECT_CLASS);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (gcmUrl != null) {

				intent.putExtra("uri_scheme", gcmUrl);
			}
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
