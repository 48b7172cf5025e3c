// Stands in for the ad network's error codes com.fentavik.seamless.mopub.mobileads.MoPubErrorCode.
package com.fentavik.seamless.mopub.mobileads;

/**
 * Just NO_FILL; MoPub's enum lists many more codes.
 */
public enum MoPubErrorCode {
	NO_FILL
}
