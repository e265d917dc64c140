/* Stand-in for the Facebook SDK 3.x SessionDefaultAudience (sign-in service). */
package com.facebook;

/**
 * Only FRIENDS exists here; the SDK also has NONE, ONLY_ME and EVERYONE.
 */
public enum SessionDefaultAudience {
	FRIENDS
}
