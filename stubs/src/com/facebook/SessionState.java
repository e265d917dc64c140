/* Stand-in for the Facebook SDK 3.x SessionState (sign-in service); see Session. */
package com.facebook;

public enum SessionState {
	/**
	 * The SDK also has OPENING, OPENED_TOKEN_UPDATED and CLOSED_LOGIN_FAILED, which its isOpened
	 * and isClosed count too.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
