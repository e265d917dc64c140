/* Stand-in for the Facebook SDK 3.x HttpMethod (Graph API requests); see Request. */
package com.facebook;

/**
 * Lacks DELETE, which the SDK's HttpMethod also has.
 */
public enum HttpMethod {
	GET, POST
}
