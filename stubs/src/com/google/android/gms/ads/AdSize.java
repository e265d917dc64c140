/* Stand-in for Google Mobile Ads' AdSize (the size of a banner, in dp). */
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Only BANNER, and no size getters.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
}
