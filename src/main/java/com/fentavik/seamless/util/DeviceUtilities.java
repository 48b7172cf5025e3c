/*
 * Holds one Device for the whole process, created on the first call. Because the getter is
 * synchronized, first calls racing on different threads still create only one Device.
 */
package com.fentavik.seamless.util;

import com.fentavik.seamless.model.Device;

public class DeviceUtilities {

	private static Device currentDevice = null;

	/**
	 * The process-wide Device. Device is a PhoneStateListener, which needs a Looper, so the first
	 * call must come from the main thread.
	 */
	public static synchronized Device getCurrentDevice() {
		if (currentDevice == null) {
			currentDevice = new Device();
		}
		return currentDevice;
	}
}
