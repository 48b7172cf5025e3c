/*
 * Pins down the static FizyConst rules: version strings compared by number, times formatted as
 * minutes and seconds, the listen log kept as a first-in first-out queue, and package expiry read
 * from the cached date in shared preferences. Robolectric supplies the application context that
 * the expiry helper writes through.
 */
package com.velsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;

/** The rules that the version check, the player's clock, the listen log and the package expiry rest on. */
@RunWith(RobolectricTestRunner.class)
public class FizyConstRulesTest {

	@Test
	public void versionsCompareByNumberAndTimesShowAsMinutesAndSeconds() {
		// Segments compare as numbers, so 9 is less than 10; the next lines show a missing segment
		// counts as zero, so "2.1.0" equals "2.1".
		assertEquals(-1, FizyConst.compareVersion("2.9.1", "2.10.0"));
		assertEquals(-1, FizyConst.compareVersion("2.1", "2.1.1"));
		assertEquals(0, FizyConst.compareVersion("2.1.0", "2.1"));
		assertEquals(1, FizyConst.compareVersion("3.0", "2.12.5"));
		// 215999 ms is 215.999 s, which drops to 215 s, that is 3 min 35 s: the fraction is cut
		// off, not rounded.
		assertEquals("03:35", FizyConst.getsongDuration(215999));
		// 3665 s is 61 min 5 s; minutes are not carried over into hours.
		assertEquals("61:05", FizyConst.secondstoduration(3665));
	}

	@Test
	public void listenLogsLeaveTheQueueInTheOrderTheyCame() {
		// The queue is static, and the final null check expects it to hold only these two entries.
		FizyConst.addlistenlog("5001", "search", 31, false);
		FizyConst.addlistenlog("5002", "playlist", 45, true);
		assertEquals("5001", FizyConst.getfirstlog().getTrackId());
		FizyConst.removefirstlistenlog();
		assertEquals("5002", FizyConst.getfirstlog().getTrackId());
		assertTrue(FizyConst.getfirstlog().getOffline());
		FizyConst.removefirstlistenlog();
		assertNull(FizyConst.getfirstlog());
	}

	@Test
	public void packageExpiresAfterItsLastDay() {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// An expiry equal to today is not expired: the package lasts through its last day.
		expiry(day.format(new Date()));
		assertFalse(FizyConst.isexpiredatepass());
		// 86400000 ms is one day, so this stores yesterday's date, which is past and must trigger
		// the package message.
		expiry(day.format(new Date(System.currentTimeMillis() - 86400000L)));
		assertTrue(FizyConst.shouldShowPackageMessage());
	}

	private static void expiry(String date) {
		// Stores a day-only date string under the cached expiry key in the same preferences file
		// the app code uses.
		FizyApplication.getAppContext().getSharedPreferences(FizyManager.FIZY_PREFS, 0).edit()
				.putString(FizyManager.UDKEY_CACHED_EXPIRE_DATE, date).commit();
	}
}
