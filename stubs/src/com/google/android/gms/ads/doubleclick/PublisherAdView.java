/*
 * Stand-in for Google Mobile Ads' PublisherAdView (a DoubleClick banner view). No ad server: it loads no
 * ad, so it stays an empty view and its listener hears nothing.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

	private AdSize[] mAdSizes;
	private String mAdUnitId;
	private AdListener mAdListener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdSizes(AdSize... adSizes) {
		mAdSizes = adSizes;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/**
	 * Empty; the SDK requests an ad here and throws if the ad sizes or ad unit id were not set
	 * first.
	 */
	public void loadAd(PublisherAdRequest request) {
	}

	public void destroy() {
	}

	/** With no ad loaded it takes no room, except what its layout fixes. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}
}
