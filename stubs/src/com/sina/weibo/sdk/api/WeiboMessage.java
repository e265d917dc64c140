/* Stand-in for the Sina Weibo share SDK's WeiboMessage (a one-object share to the Weibo app). */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
