// Stands in for the ad network's native-ad error codes com.fentavik.seamless.mopub.nativeads.NativeErrorCode.
package com.fentavik.seamless.mopub.nativeads;

/**
 * Just NETWORK_NO_FILL; MoPub's enum has more codes.
 */
public enum NativeErrorCode {
	NETWORK_NO_FILL
}
