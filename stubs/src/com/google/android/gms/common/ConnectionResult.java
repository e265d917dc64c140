/* Stand-in for Google Play services' ConnectionResult (status codes of the Play services app). */
package com.google.android.gms.common;

public class ConnectionResult {
	/**
	 * Only SUCCESS is defined here.
	 */
	public static final int SUCCESS = 0;
}
