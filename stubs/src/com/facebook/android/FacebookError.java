/* Stand-in for the old Facebook Android SDK 2.x FacebookError. */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	/**
	 * The SDK also has a constructor taking an error type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
