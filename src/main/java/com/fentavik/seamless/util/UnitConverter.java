/*
 * Turns dp sizes into whole pixels by using the given Device's display density and rounding to the
 * nearest pixel.
 */
package com.fentavik.seamless.util;

import com.fentavik.seamless.model.Device;

public class UnitConverter {

	/**
	 * Pixels on this device for a size given in dp, e.g. a 50 dp banner is 150 px at density 3.
	 */
	public int dpToPixel(int value, Device device) {
		return Math.round(value * device.getDisplayMetrics().density);
	}
}
