/* Stand-in for Google Mobile Ads' PublisherInterstitialAd (a full-screen DoubleClick ad); it loads no ad, so it never shows. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

	private String mAdUnitId;
	private AdListener mAdListener;

	public PublisherInterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/**
	 * Empty; the SDK throws here if no ad unit id was set.
	 */
	public void loadAd(PublisherAdRequest request) {
	}

	/** Nothing is loaded, so nothing shows. */
	public void show() {
	}
}
