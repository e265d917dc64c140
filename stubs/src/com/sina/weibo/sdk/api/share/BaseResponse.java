/* Stand-in for the Sina Weibo share SDK's BaseResponse (the Weibo app's answer; errCode 0 ok, 1 cancel, 2 fail). */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
	public String transaction;
}
