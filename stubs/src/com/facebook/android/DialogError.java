/* Stand-in for the old Facebook Android SDK 2.x DialogError. */
package com.facebook.android;

public class DialogError extends Throwable {

	/**
	 * Takes only a message; the SDK's also takes an error code and a failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
