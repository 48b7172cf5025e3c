/*
 * Runs the app's account screens against the stub server, launching each activity by hand with the
 * Intent the previous screen started, since Robolectric only records started activities. Clicks
 * and typed text drive the screens. Results are read from the recorded intents, toasts, the latest
 * dialog and the server's logs. Static state such as the Facebook token property, FizyConst's
 * login fields and FizyManager.fizyUser outlives a test, so it is cleared or set explicitly. await
 * and settle advance the main looper's clock so timers and posted callbacks run.
 */
package com.velsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.facebook.Session;
import com.squareup.picasso.Picasso;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.ui.CreateNewAccountActivity;
import com.velsalin.ui.ForgotPasswordActivity;
import com.velsalin.ui.LoginFizyAccountActivity;
import com.velsalin.ui.MainActivity;
import com.velsalin.ui.SplashActivity;
import com.velsalin.ui.TerminationActivity;
import com.velsalin.ui.WelcomeFizyActivity;

/** Jobs 2-7: the open-in-browser link, log in, create account, forgot password, Facebook, termination. */
public class AccountJobsTest extends ServerTestBase {

	/**
	 * Runs both before and after every test, so a token property or login field left by one test
	 * cannot steer the next.
	 */
	@Before
	@After
	public void noFacebookAccount() {
		System.clearProperty("facebook.access.token");
		FizyConst.afterloggedsystem = false;
		FizyConst.registeredusername = null;
		FizyConst.registeredpassword = null;
		ShadowToast.reset();
	}

	@Test
	public void browserLinkOpensHttpAddressOnlyAndSkipsVersionCheck() throws Exception {
		// The url parameter keeps everything after url=, including its own ?a=1, and that address
		// is opened with a view intent.
		launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("fizy://openInNativeWebBrowser?url=https://example.com/page?a=1")));
		Intent view = started(null);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/page?a=1", view.getDataString());
		// settle gives the splash screen time for any follow-up. Nothing else starts, so neither
		// the version check nor the next screen runs.
		settle();
		assertNull(next());

		launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("fizy://openInNativeWebBrowser?url=javascript:alert(1)")));
		settle();
		assertNull(next());
	}

	@Test
	public void loginByUsernameAndEmailReachesMainThroughTermination() throws Exception {
		Activity welcome = launch(WelcomeFizyActivity.class, null);
		// The welcome sign-in button only starts the login screen, which the test then launches
		// from the recorded intent.
		welcome.findViewById(R.id.signinLinearLayout).performClick();
		Intent loginIntent = started(LoginFizyAccountActivity.class);

		logIn(launch(LoginFizyAccountActivity.class, loginIntent), "demo", "secret1");
		Intent termination = started(TerminationActivity.class);
		launch(TerminationActivity.class, termination);
		Intent main = started(MainActivity.class);
		launch(MainActivity.class, main);

		// Cleared so the second login, by email, must set the user again. Its name then resolves
		// to the account's username demo.
		FizyManager.fizyUser = null;
		logIn(launch(LoginFizyAccountActivity.class, loginIntent), "demo@example.com", "secret1");
		started(TerminationActivity.class);
		assertEquals("demo", FizyManager.fizyUser.getUserName());
		// No request sent to the server may carry the password as plain text.
		for (String request : server.requests())
			assertFalse(request, request.contains("secret1"));
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		logIn(launch(LoginFizyAccountActivity.class, null), "demo", "nope");
		// The toast shows the server's own message, and no screen is started.
		assertEquals("The password is wrong.", await(AccountJobsTest::toast));
		assertNull(next());
	}

	@Test
	public void unverifiedLoginShowsVerificationDialogWhoseResendSendsMail() throws Exception {
		logIn(launch(LoginFizyAccountActivity.class, null), "newbie", "secret2");
		// newbie's account is unverified, so login shows the verification dialog instead of moving
		// on. Resend mails the account's address and closes the dialog.
		Dialog dialog = verificationDialog();
		dialog.findViewById(R.id.dialogButtonResend).performClick();
		await(() -> server.verificationMails().isEmpty() ? null : true);
		assertEquals(Arrays.asList("newbie@example.com"), server.verificationMails());
		assertEquals(string(R.string.emailsent), await(AccountJobsTest::toast));
		assertFalse(dialog.isShowing());
		assertNull(next());
	}

	@Test
	public void createAccountChecksPasswordsAndServerAndThenLogsIn() throws Exception {
		Activity create = launch(CreateNewAccountActivity.class, null);
		// Mismatched passwords are caught on the screen: a toast appears and no account is made on
		// the server.
		fill(create, "fresh", "fresh@example.com", "pass1", "pass2");
		settle();
		assertEquals(string(R.string.passwordnotmatch), toast());
		assertFalse(server.accountExists("fresh"));

		// Reset so the next await sees the server's toast rather than the earlier one.
		ShadowToast.reset();
		fill(create, "demo", "other@example.com", "pass1", "pass1");
		assertEquals("This username is taken.", await(AccountJobsTest::toast));

		// A valid form creates the account and starts the login screen. Launching that screen
		// shows the verification dialog for the new, unverified account. Resend mails the address
		// exactly as typed, plus sign included.
		fill(create, "fresh", "fresh+news@example.com", "pass1", "pass1");
		launch(LoginFizyAccountActivity.class, started(LoginFizyAccountActivity.class));
		assertTrue(server.accountExists("fresh"));
		verificationDialog().findViewById(R.id.dialogButtonResend).performClick();
		assertEquals("fresh", FizyManager.fizyUser.getUserName());
		assertEquals(Arrays.asList("fresh+news@example.com"), await(() -> server.verificationMails().isEmpty() ? null : server.verificationMails()));
	}

	@Test
	public void forgotPasswordSendsResetMailOrShowsServerMessage() throws Exception {
		Activity login = launch(LoginFizyAccountActivity.class, null);
		// The forgot-password link starts its screen, which is launched here from the recorded
		// intent.
		login.findViewById(R.id.forgetpasswordTextView).performClick();
		Activity forgot = launch(ForgotPasswordActivity.class, started(ForgotPasswordActivity.class));

		type(forgot, R.id.usernameoremailEditText, "nobody");
		forgot.findViewById(R.id.okButton).performClick();
		// An unknown name gets the server's message as a toast.
		assertEquals("No account with this username.", await(AccountJobsTest::toast));

		type(forgot, R.id.usernameoremailEditText, "demo@example.com");
		forgot.findViewById(R.id.okButton).performClick();
		// A known email gets a dialog with the local reset text, and the server logs one reset
		// mail to that address.
		Dialog dialog = await(() -> shownDialog(R.id.usermessageTextView));
		assertEquals(string(R.string.wesentyouemailwithresetinstructions), text(dialog, R.id.usermessageTextView));
		assertEquals(Arrays.asList("demo@example.com"), server.resetMails());
	}

	@Test
	public void facebookLinkedAccountLogsIn() throws Exception {
		// With this token, the Facebook login finds an identity linked to the account fbuser.
		System.setProperty("facebook.access.token", "fb-token-linked");
		// The first Facebook login: no session is open yet, as in a new process.
		ReflectionHelpers.setStaticField(Session.class, "activeSession", null);
		launch(WelcomeFizyActivity.class, null).findViewById(R.id.loginwithfacebookaccountButton).performClick();
		// At this point the latest dialog is the connecting dialog shown during login, and it must
		// be closed once login finishes.
		Dialog connecting = ShadowDialog.getLatestDialog();
		started(TerminationActivity.class);
		assertEquals("fbuser", FizyManager.fizyUser.getUserName());
		assertFalse(connecting.isShowing());
	}

	@Test
	public void welcomeSlideshowStopsWhenTheScreenIsDestroyed() {
		// Clearing the singleton makes Picasso.with build a new instance for this activity. Its
		// pending-load map, targetToAction, is then read by reflection.
		ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
		ActivityController<WelcomeFizyActivity> welcome = Robolectric.buildActivity(WelcomeFizyActivity.class).setup();
		ImageView background = (ImageView) welcome.get().findViewById(R.id.animatedimageview);
		Map<?, ?> loading = ReflectionHelpers.getField(Picasso.with(welcome.get()), "targetToAction");
		// The first photo shows at once; the next one has arrived and waits for its fade-in.
		await(() -> background.getDrawable() instanceof TransitionDrawable && loading.isEmpty() ? true : null);
		Drawable shown = background.getDrawable();
		// Five seconds of looper time pass after destroy. The drawable must still be the same
		// object and no load may be queued, so no timer or fetch outlived the screen.
		welcome.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertSame(shown, background.getDrawable());
		assertTrue(loading.isEmpty());
	}

	@Test
	public void facebookNewIdentityRegistersOnceThenLogsIn() throws Exception {
		// This token belongs to an identity with no account, so the app asks once to create one.
		System.setProperty("facebook.access.token", "fb-token-new");
		Activity welcome = launch(WelcomeFizyActivity.class, null);
		welcome.findViewById(R.id.loginwithfacebookaccountButton).performClick();
		Dialog registerOnce = await(() -> shownDialog(R.id.dialogButtonOK));
		assertEquals(string(R.string.createfizyaccount), text(registerOnce, R.id.emailverificationtitleTextView));
		registerOnce.findViewById(R.id.dialogButtonOK).performClick();

		// OK starts the create screen. A valid form there makes the account and starts the login
		// screen.
		Activity create = launch(CreateNewAccountActivity.class, started(CreateNewAccountActivity.class));
		fill(create, "facey", "facey@example.com", "pass1", "pass1");
		started(LoginFizyAccountActivity.class);
		assertTrue(server.accountExists("facey"));

		// A second click now finds the account made for this identity and logs in as facey.
		welcome.findViewById(R.id.loginwithfacebookaccountButton).performClick();
		started(TerminationActivity.class);
		assertEquals("facey", FizyManager.fizyUser.getUserName());
	}

	@Test
	public void facebookWithoutSignedInAccountSendsNothing() throws Exception {
		// No token property is set, so the click starts nothing and sends nothing. The Facebook id
		// stays empty and no user is set.
		launch(WelcomeFizyActivity.class, null).findViewById(R.id.loginwithfacebookaccountButton).performClick();
		settle();
		assertNull(next());
		assertEquals("", FizyManager.FACEBOOK_ID);
		assertNull(FizyManager.fizyUser);
	}

	@Test
	public void terminationSwitchShowsTerminationPageInsteadOfMain() throws Exception {
		// signIn gives 200 for demo with secret1. The user is then cleared, so the screen decides
		// from what the sign-in left behind.
		assertEquals(200, signIn("demo", "secret1"));
		FizyManager.fizyUser = null;
		server.setTermination(true);
		// With the termination switch on, the splash screen starts the termination screen instead
		// of main. That screen loads the web page for the signed-in username with inApp=true, and
		// nothing starts after it.
		launch(SplashActivity.class, null);
		Activity termination = launch(TerminationActivity.class, started(TerminationActivity.class));
		WebView web = await(() -> (WebView) termination.findViewById(R.id.terminationWebView));
		assertEquals(System.getProperty("fizy.web.url") + "/pages/termination?username=demo&inApp=true",
				shadowOf(web).getLastLoadedUrl());
		assertNull(next());
	}

	// ---- helpers ----

	private static Activity launch(Class<? extends Activity> cls, Intent intent) {
		// setup takes the activity through create, start and resume and makes it visible, so views
		// can be clicked and dialogs shown.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent next() {
		// Pops the next recorded started-activity intent, or returns null when there is none, so
		// each intent is returned only once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next started activity and checks that it is cls (null: any). */
	private static Intent started(Class<? extends Activity> cls) {
		// await keeps polling, so this fails only through waitFor's time limit if nothing starts.
		Intent intent = await(AccountJobsTest::next);
		if (cls != null) {
			assertEquals(cls.getName(), intent.getComponent().getClassName());
		}
		return intent;
	}

	private static void logIn(Activity login, String username, String password) {
		type(login, R.id.usernameoremailEditText, username);
		type(login, R.id.passwordEditText, password);
		login.findViewById(R.id.okButton).performClick();
	}

	private static void fill(Activity create, String username, String email, String password, String retyped) {
		type(create, R.id.usernameEditText, username);
		type(create, R.id.emailaddressEditText, email);
		type(create, R.id.passwordEditText, password);
		type(create, R.id.retypepasswordEditText, retyped);
		create.findViewById(R.id.okButton).performClick();
	}

	private static Dialog verificationDialog() {
		Dialog dialog = await(() -> shownDialog(R.id.dialogButtonResend));
		assertEquals(string(R.string.emailverificationtitle), text(dialog, R.id.emailverificationtitleTextView));
		return dialog;
	}

	/** The latest dialog, once it is showing and holds the view id. */
	private static Dialog shownDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returning null until the dialog is showing and holds the id lets await keep polling.
		return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
	}

	/**
	 * Sets the text directly on the view, with no simulated key presses.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Lets any started task finish and the main looper's clock run on by 6 s. */
	private static void settle() throws InterruptedException {
		// Thirty rounds of a 10 ms sleep and 200 ms of looper time give about 300 ms of real time
		// to background threads and 6000 ms to the looper clock.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	/** Runs the tasks and the main looper (and its clock) until check gives non-null, for up to 10 s. */
	private static <T> T await(Supplier<T> check) {
		// A one-element array carries the value out of the lambda, since a lambda cannot assign a
		// local variable.
		Object[] box = new Object[1];
		waitFor(() -> {
			// Each poll moves the main looper's clock by 20 ms, so delayed posts come due while
			// background tasks run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The value is stored before the null check, so the non-null value that ended the wait
			// is the one returned.
			return (box[0] = check.get()) != null;
		});
		@SuppressWarnings("unchecked")
		T result = (T) box[0];
		return result;
	}
}
