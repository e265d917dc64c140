/* Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException. */
package com.facebook;

/**
 * Has only the no-argument constructor, while the SDK class also takes a message.
 */
public class FacebookOperationCanceledException extends FacebookException {
}
