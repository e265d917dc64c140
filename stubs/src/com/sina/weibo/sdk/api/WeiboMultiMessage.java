/* Stand-in for the Sina Weibo share SDK's WeiboMultiMessage (a text, image and media share to the Weibo app). */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
