// Stands in for the Google Play services exception com.google.android.gms.common.GooglePlayServicesNotAvailableException.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

	/**
	 * Takes a message, where Play services' exception takes an int error code.
	 */
	public GooglePlayServicesNotAvailableException(String message) {
		super(message);
	}
}
