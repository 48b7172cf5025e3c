/*
 * Gives every ad library test a fresh, fully set-up Activity before each test. The activity is
 * built under a plain Application, so the app's own application class is not used. The stub server
 * and waitFor come from ServerTestBase.
 */
package com.fentavik.seamless;

import android.app.Activity;
import android.app.Application;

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
}
