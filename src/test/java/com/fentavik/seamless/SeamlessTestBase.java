package com.fentavik.seamless;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import com.velsalin.ServerTestBase;

/**
 * The ad library on its own, in a plain activity of a plain application, against the stub server.
 */
@Config(application = Application.class)
public abstract class SeamlessTestBase extends ServerTestBase {

	protected Activity activity;

	@Before
	public void createActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Lets the library's worker threads and the main looper run until done holds.
	 */
	protected static void await(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
