/*
 * Gives Robolectric tests one stub HTTP server for the whole JVM, plus helpers that drive the app
 * against it. startServer runs before each test class but builds the server only on the first
 * call, because the static field outlives the class. resetServer runs before each test: it
 * restores the server's data and clears FizyManager's cached user, radios, moods and Facebook id,
 * so no test inherits another's state. signIn and the grid check use the app's own code and rely
 * on waitFor to pump the main looper while background tasks finish.
 */
package com.velsalin;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyManager;
import com.velsalin.core.tasks.LoginFizyAccountHttpTask;

import stubserver.StubServer;

/**
 * Starts the stub server once per test JVM and points every outside host that the code names at it,
 * before any app class reads its setting. Each test starts from the server's data files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		if (server != null) {
			return;
		}
		server = new StubServer(new File("stubs/server/data"));
		String base = "http://127.0.0.1:" + server.start(0);
		System.setProperty("fizy.api.url", base);
		System.setProperty("fizy.web.url", base);
		System.setProperty("fizy.download.url", base);
		System.setProperty("seamless.ads.url", base + "/ads/manifest");
		System.setProperty("seamless.video.url", base + "/video/manifest");
		System.setProperty("seamless.collect.url", base + "/survey");
		System.setProperty("facebook.graph.url", base + "/graph");
	}

	@Before
	public void resetServer() {
		server.reset();
		FizyManager.fizyUser = null;
		FizyManager.fizyRadios = null;
		FizyManager.fizyMoods = null;
		FizyManager.FACEBOOK_ID = "";
	}

	/** Logs the account in with the app's own login task, as the login screen does (the
	 * app's screens hand FizyManager the application first); returns its result. */
	protected static int signIn(String username, String password) {
		FizyManager.setfizyapplication((FizyApplication) RuntimeEnvironment.getApplication());
		// An Activity that is built but never created serves as the task's context.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		LoginFizyAccountHttpTask task = new LoginFizyAccountHttpTask(activity, username, password);
		task.setCurrentActivity(activity);
		return task.perform();
	}

	/** Opens the grid's first cell, then taps the title strip of the closed second cell: that
	 * cell opens (its play button shows) and the first one closes. */
	protected static void assertStripOfClosedCellOpensIt(GridView grid) {
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Cells open asynchronously, so each state is awaited before the next tap.
		waitFor(() -> grid.getChildAt(0).findViewById(R.id.playImageButton).isShown());
		grid.getChildAt(1).findViewById(R.id.overlayView).performClick();
		waitFor(() -> grid.getChildAt(1).findViewById(R.id.playImageButton).isShown());
		assertFalse(grid.getChildAt(0).findViewById(R.id.playImageButton).isShown());
	}

	/** Runs the main looper until the condition holds: the app's tasks run on AsyncTask's pool. */
	protected static void waitFor(BooleanSupplier condition) {
		// This allows ten seconds of wall time; idle() runs only what is due now and leaves the
		// looper's clock where it is.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// The pause gives the pool's threads time to post their results before the next
				// idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
