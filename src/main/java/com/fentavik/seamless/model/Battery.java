/*
 * Reads the charge without keeping a receiver, because registering a null receiver for
 * ACTION_BATTERY_CHANGED just returns the last sticky broadcast.
 */
package com.fentavik.seamless.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery state, read from the sticky battery broadcast.
 */
public class Battery {

	/**
	 * Charge level in percent, or -1 when the system has not reported one.
	 */
	public int getLevel(final Context context)
	{
		// The application context lets this call be made from any context, including one belonging
		// to a receiver.
		final Intent status = context.getApplicationContext().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (status == null)
		{
			return -1;
		}
		final int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		final int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level < 0 || scale <= 0)
		{
			return -1;
		}
		// Scaled to a percentage with integer division: level 45 on a scale of 50 gives 90.
		return level * 100 / scale;
	}
}
