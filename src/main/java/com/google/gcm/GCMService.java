/*
 * Receives GCM callbacks and turns each incoming message into a status-bar notification. onMessage
 * copies the extras into static GCMMessage fields, then builds the notification either with a
 * custom RemoteViews layout (API 11 and up) or with the standard builder. Tapping either
 * notification opens GCMPopUpActivity with the text and URL as extras. A counter in
 * SharedPreferences supplies notification ids. setTime and update format the timestamp for the
 * custom layout: a time of day when it is close to now, otherwise a short date.
 */
package com.google.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.pellavik.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GCMService extends GCMBaseIntentService
{
    private static final String TAG = "GCMService";

    private static final String KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID";
    
    /**
     * This is fixed at false, so on API 11 and up CustomNotification always runs, and
     * GenealNotification only runs below API 11.
     */
    private static final Boolean isUseGeneralLayout = false; //true = general layout; false = custom layout

    public GCMService()
    {
        // The base class receives the sender id from the static GCMServerUtilities.SENDER_ID.
        super(GCMServerUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId)
    {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // Forwards the new id to the backend through GCMServerUtilities.register.
        GCMServerUtilities.register(context, registrationId);
        System.out.println( "dev token "+registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
        Log.i(TAG, "Device unregistered");
        
        // unregister is only called when GCMRegistrar records that this device was registered on
        // the server.
        if (GCMRegistrar.isRegisteredOnServer(context))
        {
        	GCMServerUtilities.unregister(context, registrationId);
        }
        else
        {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent)
    {
        // These static fields are overwritten by every message, so code reading GCMMessage sees
        // only the most recent payload.
        GCMMessage.gcmMsg = intent.getStringExtra("msg");
        GCMMessage.gcmTitle = intent.getStringExtra("title");
        GCMMessage.gcmType = intent.getStringExtra("type");
        GCMMessage.gcmUrl = intent.getStringExtra("url");
        
        Log.i(TAG, "Received message "+intent.toString() + GCMMessage.gcmUrl);
    	// Messages whose "from" extra is "google.com/iid" post no notification.
    	if(!intent.getStringExtra("from").equals("google.com/iid")){
	        // When there is no "msg" extra, a placeholder title and text are shown with a null
	        // URL, so the popup opens without a link.
	        if(GCMMessage.gcmMsg == null){
	        	String GcmTitle = "Custom Title Here";
				String GcmMsg = "From GCM: you got message!";
        		String GcmUrl = null;
	            if ( !isUseGeneralLayout && Build.VERSION.SDK_INT >= 11){
	            	CustomNotification(context, GcmMsg, GcmUrl);
	            }else{
	            	GenealNotification(context, GcmTitle, GcmMsg, GcmUrl);
	            }
	        }else{
	            if ( !isUseGeneralLayout && Build.VERSION.SDK_INT >= 11){
	            	CustomNotification(context, GCMMessage.gcmMsg, GCMMessage.gcmUrl);
	            }else{
	            	GenealNotification(context, GCMMessage.gcmTitle, GCMMessage.gcmMsg, GCMMessage.gcmUrl);
	            }
	        }
    	}
    }

    @Override
    protected void onDeletedMessages(Context context, int total)
    {
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId)
    {
        Log.e(TAG, "Received error: " + errorId);
    }
    
    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
        Log.e(TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }
    
    //for versions earlier than 3.0
	public void GenealNotification(Context context, String GcmTitle, String GcmMsg, String GcmUrl){
		SharedPreferences mSharedPreferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Each notification uses the stored counter as its id, and the counter then goes up by
		// one. For example, stored 4 posts id 4 and saves 5, so a new notification does not
		// replace earlier ones. The default is 0 on first use.
		int notificationID = mSharedPreferences.getInt(KEY_NOTIFICATION_ID, 0);

		Intent detailIntent = new Intent(this, GCMPopUpActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", GcmTitle);
		bundle.putString("content", GcmMsg);
		bundle.putString("url", GcmUrl);
		detailIntent.putExtras(bundle);
		if (Build.VERSION.SDK_INT >= 11){
			// FLAG_ACTIVITY_TASK_ON_HOME only exists from API 11.
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		}
		// A unique action makes each intent unequal to earlier ones. Without it, request code 0
		// with FLAG_UPDATE_CURRENT would match the earlier PendingIntent and overwrite the extras
		// of notifications that are still posted.
		detailIntent.setAction(Long.toString(System.currentTimeMillis()));
		PendingIntent detailPendingIntent = PendingIntent.getActivity(this, 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		editor.putInt(KEY_NOTIFICATION_ID, notificationID+1);
		editor.commit();
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		.setSmallIcon(GCMServerUtilities.ICON_NOTICFICATION)
		.setContentText(GcmMsg)
		.setContentTitle(GcmTitle)
		.setContentIntent(detailPendingIntent)
		.setAutoCancel(true);

		PackageManager pm = getPackageManager();
		// DEFAULT_ALL includes vibration, so the defaults are only applied when the VIBRATE
		// permission is granted.
		if (pm.checkPermission("android.permission.VIBRATE", getPackageName())== PackageManager.PERMISSION_GRANTED) {
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
		}
		
		// The notification is posted under the counter id read above. setAutoCancel removes it
		// when it is tapped.
		notificationmanager.notify(notificationID, mBuilder.build());
	}

	public void CustomNotification(Context context, String GcmMsg, String GcmUrl)
	{
		SharedPreferences mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
        int notificationID = mSharedPreferences.getInt(KEY_NOTIFICATION_ID, 0);
	
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.gcm_status_bar_latest_event_content);       		
		
		Bundle bundle = new Bundle();
		// No "title" extra is put here, so GCMPopUpActivity falls back to the app name for the
		// dialog title.
		bundle.putString("content", GcmMsg);
		bundle.putString("url", GcmUrl);
        Intent intent = new Intent(this, GCMPopUpActivity.class);
		intent.putExtras(bundle);
		// setFlags replaces any earlier flags. NO_HISTORY is then added, so the popup is not kept
		// in the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		intent.setAction(Long.toString(System.currentTimeMillis()));
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);  

		// Fill the message and time of the custom layout.
		remoteViews.setTextViewText(R.id.text, GcmMsg);
		// The time text is the current moment, formatted by setTime and update.
		remoteViews.setTextViewText(R.id.time, setTime(context, System.currentTimeMillis()));
	    
        NotificationManager notificationmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        editor.putInt(KEY_NOTIFICATION_ID, notificationID+1);
        editor.commit();
        
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
												.setSmallIcon(GCMServerUtilities.ICON_LAUNCHER)
												.setContentIntent(pIntent)
												.setAutoCancel(true)
												.setContent(remoteViews);
		PackageManager pm = getPackageManager();
		if (pm.checkPermission("android.permission.VIBRATE", getPackageName())== PackageManager.PERMISSION_GRANTED) {
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
		}
		notificationmanager.notify(notificationID, mBuilder.build());
	}
	
	/**
	 * Stores the instant twice: mTimeMillis with seconds cleared, used by update as the base for
	 * range checks, and mTime as given, which is what gets formatted. It then returns update's
	 * result.
	 */
	public String setTime(Context context, long time) {
		Time t = new Time();
		t.set(time);
		
        // Clear out any seconds.
        t.second = 0;
        mTimeMillis = t.toMillis(false /* use isDst */);
        mTime = new Date(time);
		return update(context);
	}
	
	private int mLastDisplay = -1;
    private DateFormat mLastFormat;
    /**
     * Both are written by setTime and read by update. A null mTime means setTime has not run yet.
     */
    private Date mTime;
    private long mTimeMillis;

    // Format modes.
    private static final int SHOW_TIME = 0;
    private static final int SHOW_MONTH_DAY_YEAR = 1;
	
	public String update(Context context) {
        // Nothing to format until setTime has been called.
            if (mTime == null) {
                return "";
            }
            int display;

            Time t = new Time();

            // First figure out the range for 12 hours ago to 12 hours from now.
            t.set(mTimeMillis);
            t.second = 0;
            // Time fields may go out of range, and toMillis normalizes them. For example, a base
            // of 09:30 gives before = 21:30 on the previous day.
            t.hour -= 12;
            long before = t.toMillis(false /* use isDst */);

            // Adding the 12 hours back restores the base hour, so after equals the base time
            // itself.
            t.hour += 12;
            long after = t.toMillis(false /* use isDst */);

            // Now the range for this morning.
            t.hour = 0;
            t.minute = 0;
            long morningBefore = t.toMillis(false /* use isDst */);

            // Now the range for tonight.
            t.monthDay += 1;
            long nightAfter = t.toMillis(false /* use isDst */);

            // Figure out the current time.
            long now = System.currentTimeMillis();
            t.set(now);
            t.second = 0;
            // now is truncated to the minute like the base. Example: base 09:30, now 15:00 on the
            // same day falls in the day range, so a time is shown. Base 23:50, now 00:10 the next
            // day falls in neither range, so a date is shown.
            now = t.normalize(false /* use isDst */);

            // Display a time if now falls on the same day as the given time
            // or within the computed 12 hour range. Otherwise, display the date.
            if ((now >= morningBefore && now < nightAfter) ||
                    (now >= before && now < after)) {
                // It falls into the time range. Show it as a time.
                display = SHOW_TIME;
            } else {
                // Show it as a date.
                display = SHOW_MONTH_DAY_YEAR;
            }

            DateFormat format;

            // Use the same formatter to avoid unnecessary allocations.
            if (display == mLastDisplay && mLastFormat != null) {
                format = mLastFormat;
            } else {
                switch (display) {
                    case SHOW_TIME:
                        // Get the Time base format.
                        format = getTimeFormat(context);
                        break;

                    case SHOW_MONTH_DAY_YEAR:
                        // Get the Date base format.
                        format = getDateFormat(context);
                        break;

                    default:
                        // Only reachable if display holds a value other than the two constants.
                        throw new RuntimeException("unknown display value: " + display);
                }

                mLastFormat = format;
            }

            // The comparisons use minute-truncated values, but the original mTime is formatted.
            // Whether seconds appear depends on the chosen pattern.
            return format.format(mTime);
        }

     // Create a format for the time to display AM/PM versions.
     @SuppressLint("SimpleDateFormat")
	private DateFormat getTimeFormat(Context context) {
         // The twelve-hour pattern resource is the default, and it is replaced when the system
         // uses 24-hour time.
         int res = R.string.twelve_hour_time_format;

         if (android.text.format.DateFormat.is24HourFormat(context)) {
             res = R.string.twenty_four_hour_time_format;
         }

         String format = context.getString(res);

         // The resource string is used directly as a SimpleDateFormat pattern in the default
         // locale.
         return new SimpleDateFormat(format);
     }

     // Create a format for the date in the same format as the system.
     @SuppressLint("SimpleDateFormat")
	private DateFormat getDateFormat(Context context) {
         DateFormat format;
         // Reads the user's system date format setting. A null or empty value, or a pattern
         // SimpleDateFormat rejects, falls back to the locale's SHORT date format.
         String formatString = Settings.System.getString(context.getContentResolver(),
                 Settings.System.DATE_FORMAT);
         if (formatString == null || "".equals(formatString)) {
             format = DateFormat.getDateInstance(DateFormat.SHORT);
         } else {
             try {
                 format = new SimpleDateFormat(formatString);
             } catch (IllegalArgumentException e) {
                 // Fall back to default when the format is unknown.
                 format = DateFormat.getDateInstance(DateFormat.SHORT);
             }
         }
         return format;
     }
}
