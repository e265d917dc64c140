/* Stand-in for the Sina Weibo share SDK's TextObject (text of a share to the Weibo app). */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String text;
}
