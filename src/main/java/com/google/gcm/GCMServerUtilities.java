/*
 * Holds static settings shared by the GCM code: the sender id, the activity that GCMPopUpActivity
 * opens when the app is not running, and the dialog and notification icons. isAppsRunning reads a
 * flag kept in AppApplication, and that flag decides whether the popup forwards a URL to a running
 * MainActivity or starts REDIRECT_CLASS. register sends a new registration id to the backend.
 */
package com.google.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolor.AppApplication;
import com.fenvolor.Preferences;
import com.fenvolor.Utility;
import com.pellavik.MainActivity;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager;

/**
 * Helper class for GCM registration and notification actions.
 */
public final class GCMServerUtilities {

    static String SENDER_ID = "";

    static Class<?> REDIRECT_CLASS = MainActivity.class;

    static int ICON_LAUNCHER = R.drawable.ic_launcher;
    static int ICON_NOTICFICATION = R.drawable.ic_launcher;


    static boolean isAppsRunning() {
        return AppApplication.GCM_isAppsRunning;
    }
	
	/**
	 * The URL goes to MainActivity as the "uri_scheme" extra, even when it is null. CLEAR_TOP
	 * removes activities stacked above an existing MainActivity, and any launch failure is only
	 * logged.
	 */
	static void customNoticificationAction(Activity activity, String gcmUrl) {

        Utility.Log("customNoticificationAction");
        try {
					
			Bundle bundle = new Bundle();
	        bundle.putString("uri_scheme", gcmUrl);
	        Intent intent = new Intent();
        	intent.setClass(activity, MainActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtras(bundle);
        	activity.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    
     static void unregister (Context context, String regId){

     }
    
     static void register (Context context, String regid){     
     	   // The task is built from the user email stored in Preferences and the registration id,
     	   // then started.
     	   new ConnectionManager.RegisterPushTask(new Preferences(context).getUserEmail(), regid).startTask();
     
     }





}
