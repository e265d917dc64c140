/* Stand-in for the Facebook SDK 3.x SessionLoginBehavior (sign-in service); the local session has no login UI. */
package com.facebook;

/**
 * Only SSO_WITH_FALLBACK; the SDK also has SSO_ONLY and SUPPRESS_SSO.
 */
public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
