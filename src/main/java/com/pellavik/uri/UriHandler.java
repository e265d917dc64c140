/*
 * Turns a URI into app navigation. The coupon, blogger and scanner methods split the URI into
 * name/value pairs with BaseNetworkManager.getParamsFromURL and take the first pair whose name
 * matches. They then either start an activity with that value in its extras or call a MainActivity
 * method. The three coupon methods all open CouponActivity and differ in the integer under
 * "coupon_action" and in how a missing id is handled. No state is kept between calls, and every
 * method is static.
 */
package com.pellavik.uri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.CouponActivity;
import com.pellavik.MainActivity;
import com.pellavik.QRCodeScannerActivity;
import com.pellavik.apis.DataObjectManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class UriHandler {
	/**
	 * A parse failure or a URI without coupon_id leaves coupon null; the activity is still
	 * started, with action 102 and no "coupon" extra at all.
	 */
	public static void campaginToCoupon(Context context,String uri){
		DataObjectManager.Coupon coupon = null;
		ArrayList<NameValuePair> params;
		try {
			params = BaseNetworkManager.getParamsFromURL(uri);
			for (NameValuePair param : params){
				if (param.getName().equals("coupon_id")) { 
					coupon = new DataObjectManager.Coupon();
					coupon.coupon_id = param.getValue();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			coupon = null;
		}
    	Bundle extras = new Bundle();
		extras.putInt("coupon_action", 102);
		if (coupon != null){
			extras.putSerializable("coupon", coupon);
		}

    	final Intent intent = new Intent();
        intent.setClass(context, CouponActivity.class);
        intent.putExtras(extras);
    	
    	try {
    		context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}        
	}
	/**
	 * Parses like campaginToCoupon but uses action 101, and the "coupon" key is always written, so
	 * a missing id gives a null value under it rather than no key.
	 */
	public static void pushToCoupon(Context context,String uri){
		DataObjectManager.Coupon coupon = null;
		ArrayList<NameValuePair> params;
		try {
			params = BaseNetworkManager.getParamsFromURL(uri);
			for (NameValuePair param : params){
				if (param.getName().equals("coupon_id")) { 
					coupon = new DataObjectManager.Coupon();
					coupon.coupon_id = param.getValue();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			coupon = null;
		}
    	Bundle extras = new Bundle();
		extras.putInt("coupon_action", 101);
		extras.putSerializable("coupon", coupon);
        	
    	final Intent intent = new Intent();
        intent.setClass(context, CouponActivity.class);
        intent.putExtras(extras);
        
    	try {
    		context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}        
	}
	/**
	 * Does nothing when blogger_id is absent or parsing throws; otherwise hands the activity a
	 * Blogger that holds only the id.
	 */
	public static void uriToBlogger(MainActivity activity,String uri){
		DataObjectManager.Blogger blogger = null;
		ArrayList<NameValuePair> params;
		try {
			params = BaseNetworkManager.getParamsFromURL(uri);
			for (NameValuePair param : params){
				if (param.getName().equals("blogger_id")) { 
					blogger = new DataObjectManager.Blogger();
					blogger.id = param.getValue();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			blogger = null;
		}
		if(blogger!=null){
			activity.toBloggerPost(blogger);
		}        
	}
	public static void uriToQRCodeScanner(Activity activity,String uri){
		// This call is not inside a try, so a parsing exception leaves this method. Only the first
		// "redirect" pair is used, and without one nothing is started.
		ArrayList<NameValuePair> params = BaseNetworkManager.getParamsFromURL(uri);
		String redirect = null;
		for (NameValuePair pair : params) {
			if (pair.getName().equals("redirect")) {
				redirect = pair.getValue();
				break;
			}
		}
		if(redirect!=null){
			Bundle extras = new Bundle();
			extras.putString("qrcode_redirect_link", redirect);
			
	    	final Intent intent = new Intent();
	        intent.setClass(activity, QRCodeScannerActivity.class);
	        intent.putExtras(extras);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        
	        try {
	        	// Request code 4 is the value the calling activity's onActivityResult receives for
	        	// this scan.
	        	activity.startActivityForResult(intent, 4);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }	
		}
	}
	public static void unlockCoupon(Context context,String uri){
		String coupon_id = null;
		ArrayList<NameValuePair> params;
		try {
			params = BaseNetworkManager.getParamsFromURL(uri);
			for (NameValuePair param : params){
				if (param.getName().equals("coupon_id")) { 
					coupon_id = param.getValue();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			coupon_id = null;
		}
    	Bundle extras = new Bundle();
		extras.putInt("coupon_action", 103);
		// The id goes in as a String under "unlock_coupon_id" with action 103, and is null when
		// absent or when parsing failed.
		extras.putSerializable("unlock_coupon_id", coupon_id);
        	
    	final Intent intent = new Intent();
        intent.setClass(context, CouponActivity.class);
        intent.putExtras(extras);
        
    	try {
    		context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	/**
	 * The schema argument is not read; the call always goes straight to the invitation list.
	 */
	public static void openInvitationList(MainActivity activity, String schema){
		activity.toInvitationList();
	}
}
