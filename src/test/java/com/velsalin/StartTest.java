/*
 * Drives the app's start-up in Robolectric against the stub server: each test builds
 * SplashActivity and reads which activity it asked to start, or which dialog it showed. The splash
 * decides only after background work, so results are polled through this class's own waitFor. That
 * overload of the base one waits for a non-null value, moves the looper's clock forward so delayed
 * posts run, and gives null rather than failing after about 4 s.
 */
package com.velsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyManager;
import com.velsalin.ui.MainActivity;
import com.velsalin.ui.SplashActivity;
import com.velsalin.ui.TerminationActivity;
import com.velsalin.ui.WelcomeFizyActivity;

/** Job 1: the splash checks the version, then routes to the welcome or (through termination) the main screen. */
public class StartTest extends ServerTestBase {

	@Before
	public void noUser() {
		FizyManager.fizyUser = null;
	}

	@Test
	public void withoutStoredUserOpensWelcome() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// A null from nextStarted means nothing was started in time, and that fails here as a
		// NullPointerException.
		assertEquals(WelcomeFizyActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void storedVerifiedUserGoesThroughTerminationToMain() throws Exception {
		FizyManager.setfizyapplication((FizyApplication) RuntimeEnvironment.getApplication());
		// org.json's lenient parser accepts the bare keys and single quotes. The line after clears
		// only the in-memory user, so the splash must find the account through whatever this call
		// kept elsewhere.
		FizyManager.initWithUserDictionary(new JSONObject(
				"{id:'1001',username:'demo',email:'demo@example.com',auth_token:'',playlists:[]}"), 1, null);
		FizyManager.fizyUser = null;

		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent termination = nextStarted();
		assertEquals(TerminationActivity.class.getName(), termination.getComponent().getClassName());
		// The splash's own intent is passed on, so TerminationActivity sees its extras.
		Robolectric.buildActivity(TerminationActivity.class, termination).setup();
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// isShown needs the view and every parent to be visible, so this checks that the main
		// screen really put up its content.
		assertTrue(Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.contentFrameLayout).isShown());
	}

	@Test
	public void newerServerVersionShowsUpdateDialog() throws Exception {
		server.setLatestVersion("2.2.0", "Version 2.2.0 is out: please update.");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
		assertTrue(dialog.isShowing());
		// The splash stays on the dialog and starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("Version 2.2.0 is out: please update.",
				((TextView) dialog.findViewById(R.id.emailverificationdescriptionTextView)).getText().toString());
	}

	private static Intent nextStarted() throws InterruptedException {
		return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Runs the main looper (and its clock) along with the tasks, for up to 4 s, until check gives non-null. */
	private static <T> T waitFor(Supplier<T> check) throws InterruptedException {
		T result = null;
		// 200 rounds of 20 ms give about 4 s of wall time and 4 s of looper time.
		for (int i = 0; i < 200 && result == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			result = check.get();
		}
		return result;
	}
}
