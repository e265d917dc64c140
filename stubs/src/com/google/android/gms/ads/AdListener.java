/* Stand-in for Google Mobile Ads' AdListener (hears ad events); the stand-in ads load no ad, so it is never called. */
package com.google.android.gms.ads;

public abstract class AdListener {

	/**
	 * Only onAdLoaded; the SDK's listener has more callbacks.
	 */
	public void onAdLoaded() {
	}
}
