package com.fenvolor.base;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.fenvolor.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

/**
 * The very basic AsyncTask class for network access with a upper limit of time out value.
 *
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{
	 static final String TAG= "BaseAsyncTask";
	/**
	 * 20000 ms = 20 sec, used unless setTimeout is called.
	 */
	private static final int DEFAULT_TIME_OUT_MILLS = 20000;
	
	private static final int CANCEL_TASK 	 = 1;
	
	private String mURL;
	private List<NameValuePair> mParamsList;
	private int mTimeOut = DEFAULT_TIME_OUT_MILLS;
	private TimerTask mTimerTask;
	private Timer mTimeOutTimer;
	
	public void setURL(String url) {
		mURL = url;
	}
	public String getURL() { return mURL; };
	/**
	 * Set the maximum time for a HTTP task. If time out value does not clear,
	 *  this HTTP task would automatically be cancelled. 
	 * @param mills 1 sec = 1000 mills
	 */
	public void setTimeout(int mills) { mTimeOut = mills; }
	/**
	 * @return The time out value. The unit is milli-sec.
	 */
	public int getTimeout() { return mTimeOut; }
	
	public List<NameValuePair> getParamsList() { return mParamsList; }
	public void addParam(NameValuePair param) { 
		
		if (mParamsList == null)
			mParamsList = new ArrayList<NameValuePair>();
		mParamsList.add(param);
	}
	
	/**
	 * After this, getParamsList() returns null until the next addParam creates a new list.
	 */
	public void clearParam() { mParamsList = null; }
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startTask(Params... params) {
		try {
			// From Honeycomb on, plain execute() runs tasks one at a time; the thread pool lets
			// several tasks run in parallel.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		        executeOnExecutor(THREAD_POOL_EXECUTOR, params );
		    else 
		    	execute( params);
		}
		catch (Exception e) {  e.printStackTrace(); }
		// A timeout of zero or less starts no timer, so the task never times out.
		if (mTimeOut> 0) {
			mTimeOutTimer = new Timer();
			mTimeOutTimer.schedule(getTimeOutTimerTask(), mTimeOut);
		}
	}
	
	/**
	 * To completely cancel all asyncTask. The onPostExecuted method would not be called
	 */
	public void cancelTask() { 
		// Dropping the handler stops a timeout already in progress from posting
		// onPostExecute(null).
		if (mHandler != null) 
			mHandler = null;
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimeOutTimer != null)
			mTimeOutTimer.purge();
		if (mTimeOutTimer != null)
			 mTimeOutTimer.cancel();
		mTimeOutTimer = null;
		cancel(true); 
	}

	@Override
	protected Result doInBackground(Params... params) {
		if (isCancelled()) {
			return null;
		}
		return null;
	}
	
	
	/**
	 * On timeout this delivers onPostExecute(null) to subclasses, but only while the task is still
	 * RUNNING.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			/// Time out! Cancel task
			if (msg.what == CANCEL_TASK) {
				if ( getStatus() == Status.RUNNING ) {
					onPostExecute(null);
				}
			}
			super.handleMessage(msg);
		}
	};
	private TimerTask getTimeOutTimerTask() {
		
		// Created once and reused, so cancelTask can cancel the same instance the timer holds.
		if (mTimerTask == null)
			mTimerTask =  new TimerTask() { 
				// Runs on the Timer's own thread, so it posts to the handler rather than calling
				// onPostExecute directly.
				@Override public void run() {
					try {
						if ( getStatus() == Status.RUNNING ) {
							// Integer division: 20000 ms logs "20 sec", 1500 ms logs "1 sec".
							Utility.Error("BaseAsyncTask time is out in " + mTimeOut / 1000 + " sec!");
							Message msg = new Message();
							// 1 is CANCEL_TASK; the handler is then nulled so at most one timeout
							// message is sent.
							msg.what = 1;
							if (mHandler != null) {
								mHandler.sendMessage(msg);
								mHandler = null;
							}
							BaseAsyncTask.this.cancel(true);
						}
					}catch (Exception e) { e.printStackTrace(); }
					
					// One-shot: after firing, the task and timer are released whether or not the
					// task was running.
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
					if (mTimeOutTimer != null) {
						
						try {
							mTimeOutTimer.purge();
							mTimeOutTimer.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						mTimeOutTimer = null;
					}
					
					}
				};
		return mTimerTask;
	}
	
	
	
}
