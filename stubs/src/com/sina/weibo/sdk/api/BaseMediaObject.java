/* Stand-in for the Sina Weibo share SDK's BaseMediaObject (content of a share to the Weibo app). */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
	public String actionUrl;
	public String title;
	public String description;
}
