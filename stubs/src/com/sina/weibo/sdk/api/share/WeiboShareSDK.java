/*
 * Stand-in for the Sina Weibo share SDK (shares through the Weibo app). No Weibo app: a sent request is
 * kept in SENT and answered as sent (errCode 0) on the main thread to the handler given to
 * handleWeiboResponse, as when the Weibo app returns.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {

	/** Every request sent. */
	public static final List<BaseRequest> SENT = new ArrayList<BaseRequest>();

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			private IWeiboHandler.Response mHandler;

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				// This only stores the handler, ignores the intent and always returns true,
				// whereas the SDK reads an answer carried by the intent and hands it over at once.
				mHandler = handler;
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				SENT.add(request);
				final BaseResponse response = new BaseResponse();
				response.transaction = request.transaction;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (mHandler != null) {
							mHandler.onResponse(response);
						}
					}
				});
				return true;
			}
		};
	}
}
