// Stands in for the Facebook Android SDK 3.x class com.facebook.Response (the answer a Request hands to its callback).
package com.facebook;

public class Response {

	/**
	 * Carries nothing, unlike the SDK's Response with its graph object and error.
	 */
	Response() {
	}
}
