/*
 * Builds a banner header. Constructing the view inflates header_ad into itself, looks up the
 * publisher ad view and requests an ad with default settings. The ad view is made visible once an
 * ad has loaded.
 */
package com.pellavik.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.pellavik.R;

public class AdHeader extends LinearLayout{
	private Context context;
	private PublisherAdView mAdView;
	
	public AdHeader(Context _context) {
		super(_context);
		context = _context;
		init();
	}

	public void init(){
		inflate(getContext(), R.layout.header_ad, this);
		connectViews();
	}
	private void connectViews(){
		mAdView = (PublisherAdView) findViewById(R.id.campagin_banenr_ad);
		
		
		// Create an ad request.
		PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
		PublisherAdRequest adRequest = adRequestBuilder.build();
		mAdView.loadAd(adRequest);
		
		mAdView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Visibility changes only on a successful load; a failed load leaves whatever
				// visibility the layout gave the ad view.
				mAdView.setVisibility(View.VISIBLE);
			}
		});
	}
}
