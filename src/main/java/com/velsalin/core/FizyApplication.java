/*
 * Sets up process-wide state when the app starts and exposes it to the rest of the program.
 * onCreate stores the application context in a static field and configures Google Analytics. It
 * then loads five Roboto typefaces from assets, captures the default display's metrics and looks
 * up the advertising ID on a background thread. Typefaces and metrics are instance fields read
 * through getters. The context, tracker and analytics object are statics that stay null until
 * onCreate has run, and md5 is a standalone helper that hex-encodes an MD5 digest.
 */
package com.velsalin.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.fentavik.seamless.SeamlessConfig;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FizyApplication extends Application {

	/**
	 * Static so that code without a Context can reach it through getAppContext; it is null before
	 * onCreate assigns it.
	 */
	private static Context context;

	private static final String GA_PROPERTY_ID = "UA-XXXXXXXX-X";

	private static final String TRACKING_PREF_KEY = "trackingPreference";

	// Dispatch period in seconds.
	private static final int GA_DISPATCH_PERIOD = 30;

	// Prevent hits from being sent to reports, i.e. during testing.
	private static final boolean GA_IS_DRY_RUN = false;

	// GA Logger verbosity.
	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

	// Global Tracker object.
	private static Tracker mTracker;

	// Global GA Analytics object.
	private static GoogleAnalytics mGa;

	private Typeface boldTypeface;
	private Typeface lightTypeface;
	private Typeface regularTypeface;
	private Typeface mediumTypeface;
	private Typeface thinTypeface;

	private DisplayMetrics displayMetrics;

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned before anything else because the advertising thread started at the end of
		// onCreate reads it.
		context = getApplicationContext();
		initializeGa();

		regularTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");
		lightTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Bold.ttf");
		mediumTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.ttf");
		thinTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Thin.ttf");

		// Filled once from the default display at startup; getDisplayMetrics hands out this same
		// object.
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(displayMetrics);

		setAdvertisingField();

	}

	public static Context getAppContext() {
		return context;
	}

	/**
	 * AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be called on the main thread, so
	 * the lookup runs on its own thread. Every caught failure leaves adInfo null, and the Seamless
	 * app token is set only when an advertising ID was actually obtained.
	 */
	private void setAdvertisingField() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// If the adInfo is null, then play services is not available
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient
							.getAdvertisingIdInfo(context);
				} catch (IOException e) {
					// Unrecoverable error connecting to Google Play services
					// (e.g.,
					// the old version of the service doesn't support getting
					// AdvertisingId).
				} catch (GooglePlayServicesNotAvailableException e) {
					// Google Play services is not available entirely.
				} catch (IllegalStateException e) {
				} catch (GooglePlayServicesRepairableException e) {
				}

				if (adInfo != null && adInfo.getId() != null) {
					SeamlessConfig
							.setAppToken("YOUR_SEAMLESS_APP_TOKEN");
				}
			}
		});
		thread.start();
	}

	@Override
	public void onTerminate() {
		Log.d("fizy", "onterminate");
		super.onTerminate();
	}

	public Typeface getRegularTypeface() {
		return regularTypeface;
	}

	public Typeface getMediumTypeface() {
		return mediumTypeface;
	}

	public Typeface getLightTypeface() {
		return lightTypeface;
	}

	public Typeface getBoldTypeface() {
		return boldTypeface;
	}

	public Typeface getThinTypeface() {
		return thinTypeface;
	}

	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	/**
	 * Returns the MD5 digest of the string's bytes, encoded in the platform default charset, as 32
	 * lowercase hex characters, or an empty string if MD5 is unavailable.
	 */
	public static final String md5(String string) {
		try {
			String hash;
			// Create MD5 Hash
			MessageDigest digest = MessageDigest
					.getInstance("MD5");
			digest.update(string.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF maps the signed byte into 0..255; without it a byte of -1
				// would give ffffffff instead of ff. A value of 10 gives "a", which the loop below
				// pads to "0a" so every byte adds exactly two characters.
				hash = Integer.toHexString(aMessageDigest & 0xFF);
				while (hash.length() < 2)
					hash = "0" + hash;
				hexString.append(hash);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Stores the analytics object and tracker that getGaInstance and getGaTracker return; both
	 * stay null until onCreate calls this.
	 */
	private void initializeGa() {
		mGa = GoogleAnalytics.getInstance(this);

		// Initialize the GA tracker.
		mTracker = mGa.getTracker(GA_PROPERTY_ID);

		// Set dispatch period.
		GAServiceManager.getInstance().setLocalDispatchPeriod(
				GA_DISPATCH_PERIOD);

		// Set dryRun flag.
		mGa.setDryRun(GA_IS_DRY_RUN);

		// Set Logger verbosity.
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

		// Set the opt out flag when user updates a tracking preference.
		SharedPreferences userPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// The opt-out flag follows the boolean stored under TRACKING_PREF_KEY, defaulting to
		// false. It is updated only when that key changes after registration, and changes to any
		// other key are ignored.
		userPrefs
				.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
					public void onSharedPreferenceChanged(
							SharedPreferences sharedPreferences, String key) {
						if (key.equals(TRACKING_PREF_KEY)) {
							GoogleAnalytics.getInstance(
									getApplicationContext()).setAppOptOut(
									sharedPreferences.getBoolean(key, false));
						}
					}
				});
	}

	public static Tracker getGaTracker() {
		return mTracker;
	}

	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}
}
