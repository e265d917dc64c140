/* Stand-in for the Sina Weibo share SDK's IWeiboHandler (receives the Weibo app's answers). */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
