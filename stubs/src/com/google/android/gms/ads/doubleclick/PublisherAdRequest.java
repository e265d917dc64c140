/* Stand-in for Google Mobile Ads' PublisherAdRequest (a DoubleClick ad request); the stand-in ads load no ad. */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	/**
	 * The builder has no options, unlike the SDK's.
	 */
	public static final class Builder {

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
