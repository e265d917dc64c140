/*
 * Wraps the Weibo share SDK behind BaseSocialMediaHelper so callers can post text, a post
 * thumbnail or a bitmap to Weibo. The constructor creates the API object, hooks a response handler
 * to the host Activity's intent and registers the app. Each share method then stores its listener
 * in mShareListener, builds a message and sends it through that same API object. The response
 * handler reports to whichever listener the latest share call stored. Login, logout and user
 * lookups do nothing and return false or null.
 */
package com.fenvolor.util.share.sina;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.fenvolor.Utility;
import com.fenvolor.base.BaseSocialMediaHelper;
import com.pellavik.apis.DataObjectManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class Sina_2_3_Helper extends BaseSocialMediaHelper {

	/**
	 * Created once in the constructor and reused by every share call.
	 */
	private IWeiboShareAPI mWeiboAPI = null;
	/**
	 * Overwritten by each share call, so a response is reported to the listener of the most recent
	 * share.
	 */
	private OnSocialMediaCallbackListener mShareListener;
	
	public Sina_2_3_Helper(Context context, String appKey) {
		super(context);
		
		mWeiboAPI = WeiboShareSDK.createWeiboAPI(context, appKey);
		// The context must be an Activity, because its intent is read here and every share call
		// casts getContext() to Activity.
		mWeiboAPI.handleWeiboResponse(((Activity) context).getIntent(), new IWeiboHandler.Response() {
			
			@Override
			public void onResponse(BaseResponse baseResp) {
				Utility.Log("mWeiboAPI onResponse");
				// 0 completes the share, 1 and 2 report an error
				  switch (baseResp.errCode) {
                  case 0:
                 	if(mShareListener!=null) mShareListener.onCompleted();
                      break;
                  case 1:
                 	if(mShareListener!=null) mShareListener.onError();
                      break;
                  case 2:
                 	if(mShareListener!=null) mShareListener.onError();
                      break;
              }				
			}
		});
		mWeiboAPI.registerApp();
	}
	
	/**
     * 检测是否已经安装微博客户端
     */
	 public static boolean isSupportAppShare(Context context, String appkey) {
		// Builds a separate API object, without registering the app, only to ask whether the
		// installed Weibo client supports the share API.
		IWeiboShareAPI weiboapi = WeiboShareSDK.createWeiboAPI(context, appkey);
		return weiboapi.isWeiboAppSupportAPI();
	}
	
	@Override
	public void login(OnSocialMediaCallbackListener listener) {
	}

	@Override
	public boolean isAlreadyLogin() {
		return false;
	}

	@Override
	public void logout() {
	}

	@Override
	public String getUserName() {
		return null;
	}

	@Override
	public String getUserId() {
		return null;
	}

	@Override
	public void shareMsg(ShareContent content, OnSocialMediaCallbackListener listener) {
		mShareListener = listener;
		
		WeiboMessage weiboMessage = new WeiboMessage();
		TextObject textObject = new TextObject();
		// A text-only post joins title and link with one space, so title "Sale" with link "abc"
		// becomes "Sale abc".
		textObject.text=content.title+" "+content.link;
		weiboMessage.mediaObject=textObject;
		
		SendMessageToWeiboRequest req = new SendMessageToWeiboRequest();
		// The transaction id is the current time in milliseconds.
		req.transaction=String.valueOf(System.currentTimeMillis());
		req.message=weiboMessage;
		
		
		mWeiboAPI.sendRequest((Activity)getContext(), req);
		
	}
	
	public void shareMsg(ShareContent content, OnSocialMediaCallbackListener listener,DataObjectManager.PostItem item) {
	
		mShareListener = listener;
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		ImageObject imageObject = new ImageObject();
		imageObject.title=content.title;
		imageObject.actionUrl=content.link;
		// The post item's thumbnail is used as a file path for the image, and no description is
		// set; item must not be null.
		imageObject.imagePath=item.thumbnail;
		weiboMessage.mediaObject = imageObject;
		
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction=String.valueOf(System.currentTimeMillis());
		request.multiMessage=weiboMessage;
		mWeiboAPI.sendRequest((Activity)getContext(), request);
		
		
	}

	@Override
	public void shareMsgWithPic(ShareContent content, Bitmap pic, OnSocialMediaCallbackListener listener) {
		mShareListener = listener;
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		ImageObject imageObject = new ImageObject();
		imageObject.title=content.title;
		imageObject.description = content.description;
		imageObject.actionUrl=content.link;
		// Unlike the PostItem overload, the image comes from the bitmap and a description is
		// added.
		imageObject.setImageObject(pic);
		weiboMessage.mediaObject = imageObject;
		
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction=String.valueOf(System.currentTimeMillis());
		request.multiMessage=weiboMessage;
		
		mWeiboAPI.sendRequest((Activity)getContext(), request);
		

	}

	

	

}
