/*
 * Walks the app as a launch would instead of asserting anything: it builds the launcher activity,
 * waits for the activity it starts, prints every visible non-empty text of the current window and
 * of a showing dialog, then builds the next activity from the started intent. The loop ends when
 * nothing is started within the poll budget or the intent names no component.
 */
package com.velsalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.velsalin.ui.SplashActivity;

/**
 * Starts the app in its host against the stub server: the launcher activity, then each activity
 * the app starts, as the OS would, printing what each screen shows. Run:
 * mvn -B -o -q test -Dtest=LauncherRun -Dsurefire.failIfNoSpecifiedTests=false
 */
public class LauncherRun extends ServerTestBase {

	@Test
	public void run() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		while (activity != null) {
			Intent next = null;
			// 250 rounds of 20 ms real sleep plus 20 ms of looper time give each screen about 5 s
			// to start the next; the real sleep gives background threads time to get the stub
			// server's answers.
			for (int i = 0; i < 250 && next == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			// Printing happens after the polling, so the output shows the screen after its loading
			// has run.
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
			// Only the most recently created dialog is checked, and it is printed only while it is
			// still showing.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog");
				print(dialog.getWindow().getDecorView());
			}
			// An intent without a component is implicit and leaves the app, so it is reported but
			// not built.
			if (next != null && next.getComponent() == null) {
				System.out.println("== started outside the app: " + next);
			}
			// asSubclass throws ClassCastException if the named class is not an Activity.
			activity = next == null || next.getComponent() == null ? null
					: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
							.setup().get();
		}
	}

	private static void print(View view) {
		// isShown also fails when an ancestor is hidden, so texts of hidden views and empty texts
		// are skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		// Depth-first over children in index order, so texts print in the order of the view tree.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
