// Stands in for the ad network's native request parameters com.fentavik.seamless.mopub.nativeads.RequestParameters.
package com.fentavik.seamless.mopub.nativeads;

public class RequestParameters {

	public static final class Builder {
		private String keywords;

		public final Builder keywords(String keywords) {
			this.keywords = keywords;
			return this;
		}

		public final RequestParameters build() {
			return new RequestParameters(keywords);
		}
	}

	/**
	 * Kept but never readable: there is no getKeywords as in MoPub.
	 */
	private final String keywords;

	private RequestParameters(String keywords) {
		this.keywords = keywords;
	}
}
