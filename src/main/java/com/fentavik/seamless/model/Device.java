/*
 * Collects device facts for the caller through the Android platform and Google Play services: a
 * display name, the advertising ID, screen, battery and storage objects, installed-package checks,
 * SIM operator, connection class and cellular signal strength. Most methods are independent
 * lookups through a passed Context, and on failure or absence they return an empty string rather
 * than null. Signal strength is asynchronous: getCurrentSignalStrength only registers a listener,
 * and the static currentSignalStrength field is filled later by its callbacks. Callers must
 * therefore call it first and read the field once an update has arrived.
 */
package com.fentavik.seamless.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.fentavik.seamless.util.StringHelper;

import java.io.File;
import java.io.IOException;

public class Device extends PhoneStateListener {

	/**
	 * Last reading in dBm as a decimal string, shared by all instances and written from the
	 * listener callback. It stays empty until the first callback arrives, and again whenever the
	 * modem reports ASU 99.
	 */
	public static String			currentSignalStrength	= "";

	/**
	 * The signal listener registered last; the next call to getCurrentSignalStrength unregisters it.
	 */
	private static PhoneStateListener	signalListener			= null;

	public String					accessToken;

	public String getName()
	{
		return getName(new StringHelper());
	}

	/**
	 * The startsWith test is case-sensitive, so the manufacturer is prepended only when the model
	 * does not already begin with it exactly. For example, manufacturer "Google" and model "Pixel
	 * 7" give the capitalized manufacturer plus " Pixel 7".
	 */
	public String getName(final StringHelper stringHelper)
	{
		final String manufacturer = Build.MANUFACTURER;
		final String model = Build.MODEL;
		if (model.startsWith(manufacturer))
		{
			return stringHelper.capitalize(model);
		}
		else
		{
			return stringHelper.capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * The Play services lookup blocks, so callers should run this off the main thread. The result
	 * is empty when services are missing or repairable, when no info comes back, or when the ID
	 * itself is null.
	 */
	public String getAdvertisingID(final Context context)
	{
		// Get the advertising id info
		AdvertisingIdClient.Info adInfo = null;
		String advertisingID = "";
		try
		{
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		}
		catch (final IOException exception)
		{
			// Unrecoverable error connecting to Google Play services (e.g.,
			// the old version of the service doesn't support getting AdvertisingId).
		}
		catch (final GooglePlayServicesRepairableException e)
		{
			// Encountered a recoverable error connecting to Google Play services.
			return advertisingID;
		}
		catch (final GooglePlayServicesNotAvailableException e)
		{
			// Google Play services is not available entirely.
			return advertisingID;
		}

		// An IOException falls through to here with adInfo still null, giving the same empty
		// result as the other failures.
		if (adInfo == null)
		{
			return advertisingID;
		}

		advertisingID = adInfo.getId();

		if (advertisingID == null)
		{
			advertisingID = "";
		}

		return advertisingID;
	}

	public DisplayMetrics getDisplayMetrics()
	{
		return Resources.getSystem().getDisplayMetrics();
	}

	public Battery getBattery()
	{
		return new Battery();
	}

	/**
	 * Wraps the device's data directory, the partition holding app-private data.
	 */
	public Storage getInternalStorage()
	{
		final File file = Environment.getDataDirectory();
		return new Storage(file);
	}

	/**
	 * Wraps the root of primary external storage whether or not it is currently mounted.
	 */
	public Storage getExternalStorage()
	{
		final File file = Environment.getExternalStorageDirectory();
		return new Storage(file);
	}

	/**
	 * Only the existence of package info matters. GET_ACTIVITIES just fills extra detail that is
	 * discarded, and NameNotFoundException is the "not installed" signal.
	 */
	public boolean isAppInstalled(final Context context, final String packagename)
	{
		final PackageManager packageManager = context.getPackageManager();
		boolean installed = false;
		try
		{
			packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			installed = false;
		}
		return installed;
	}

	public String getCarrierName(final Context context)
	{
		final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator yields the numeric MCC+MNC code, not a display name, and an empty string
		// when no SIM is ready.
		final String carrierName = manager.getSimOperator();
		return carrierName.toLowerCase();
	}

	/**
	 * Nothing is returned; the value appears later in currentSignalStrength, and each call
	 * replaces the previous registration.
	 */
	public void getCurrentSignalStrength(final Context context)
	{

		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Every call registers a new listener that updates the shared static field, and unregisters
		// the one the call before registered.
		final PhoneStateListener phoneStateListener = new PhoneStateListener()
		{

			@Override
			public void onSignalStrengthsChanged(final SignalStrength signalStrength)
			{
				super.onSignalStrengthsChanged(signalStrength);
				final int signalStrenghtASU = signalStrength.getGsmSignalStrength();
				final int signalStrenghtTimesTwo = 2 * signalStrenghtASU;
				// This converts GSM ASU to dBm as 2 * ASU - 113. For example, ASU 20 gives -73,
				// and the range 0..31 spans -113..-51. ASU 99 means unknown and leaves the field empty.
				final int signalStrenghtdBM = signalStrenghtTimesTwo - 113;
				currentSignalStrength = signalStrenghtASU == 99 ? "" : signalStrenghtdBM + "";
			}
		};

		final int eventsToListen = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
		if (signalListener != null)
		{
			// The old listener is unregistered before the reference is swapped, so at most one
			// listener from this method stays active.
			telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		}
		signalListener = phoneStateListener;
		telephonyManager.listen(phoneStateListener, eventsToListen);

	}

	/**
	 * Returns "wifi", a mobile generation label, or an empty string when there is no active
	 * network, the mobile subtype is unknown, or the transport is something else such as Ethernet.
	 */
	public String getConnectionType(final Context context)
	{

		String networkType = "";
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork == null)
		{
			return networkType;
		}
		if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
		{
			networkType = "wifi";
		}
		else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
		{
			final TelephonyManager m_telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final int networkTypeInt = m_telephonyManager.getNetworkType();

			// Subtypes are bucketed by generation; for example, NETWORK_TYPE_HSPAP falls in the
			// first group and yields "3g". Any subtype not listed, including newer ones, drops to
			// the default and gives an empty string.
			switch (networkTypeInt)
			{
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				networkType = "3g";
				break;

			case TelephonyManager.NETWORK_TYPE_LTE:
				networkType = "4g";
				break;

			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				networkType = "2g";
				break;

			case TelephonyManager.NETWORK_TYPE_GPRS:
				networkType = "gprs";
				break;

			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			default:
				networkType = "";
				break;
			}

		}

		return networkType;

	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}
}
