// Stands in for the Google Play services exception com.google.android.gms.common.GooglePlayServicesRepairableException.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

	/**
	 * Takes only a message; Play services' version also carries a status code and a repair intent.
	 */
	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
