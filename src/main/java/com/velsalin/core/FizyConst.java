/*
 * Gathers the app's result codes, configuration strings and mutable static state, together with
 * helpers for navigation, dialogs, network checks, formatting and player rules. Two small stores
 * live in the shared preferences: a listen-log queue kept as one JSON array, and per-playlist
 * offline flags keyed by playlist id. Every dialog helper starts from setalertwindow, which builds
 * the common layout and hides Cancel and Resend; callers then reveal and rewire the buttons they
 * need. The two confirm dialogs and the two notclicked flags work together to keep a playlist's
 * offline switch in step with its stored flag.
 */
package com.velsalin.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsalin.android.main.R;
import com.velsalin.core.tasks.CreateNewPlaylistHttpTask;
import com.velsalin.core.tasks.SendVerificationMailHttpTask;
import com.velsalin.core.tasks.TaskObserver;
import com.velsalin.ui.CreateNewAccountActivity;
import com.velsalin.ui.MainActivity;
import com.velsalin.ui.WelcomeFizyActivity;
import com.velsalin.ui.fragments.PlayerFragment;

import io.vov.vitamio.MediaPlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Shared constants, state and helpers of the app. All members are static.
 */
public class FizyConst {

	// Result codes handed to TaskObserver.onTaskFinished. They stay clear of 200 and the Task codes
	// (9001, 9003, 9004, 9999) and, except the register code, of every HTTP status.
	public static final int FIZY_REGISTER_USER_SUCCESS_CODE = 201;
	/**
	 * Codes from 1001 up run one after another, so a new code takes the next number after 1023 and
	 * must not reuse any value named in the comment above.
	 */
	public static final int FIZY_LOGIN_USER_VERIFICATION_REQUIRED_CODE = 1001;
	public static final int FIZY_LOGIN_USER_WITH_FACEBOOK_REGISTER_NEW_ACCOUNT_CODE = 1002;
	public static final int FIZY_VERIFICATION_MAIL_SENT_SUCCESS_CODE = 1003;
	public static final int FIZY_VERIFICATION_MAIL_SENT_FAILED_CODE = 1004;
	public static final int FIZY_REQUIRE_UPDATE_VERSION = 1005;
	public static final int FIZY_RESULT_CODE_SEARCH_DONE = 1006;
	public static final int FIZY_RESULT_CODE_EMPTY_SEARCH_RESULT = 1007;
	public static final int FIZY_START_ARTIST_RADIO_AT_PLAYER_SUCCESS_CODE = 1008;
	public static final int FIZY_START_ARTIST_RADIO_AT_PLAYER_FAILED_CODE = 1009;
	public static final int FIZY_GET_SONG_INFO_SUCCESS_CODE = 1010;
	public static final int FIZY_GET_SONG_INFO_FAILED_CODE = 1011;
	public static final int FIZY_GET_SONG_IMAGE_SUCCESS_CODE = 1012;
	public static final int FIZY_GET_SONG_IMAGE_FAILED_CODE = 1013;
	public static final int FIZY_LOAD_MOOD_SONGS_SUCCESS_CODE = 1014;
	public static final int FIZY_ADD_OR_UPDATE_PLAYLIST_SUCCESS_CODE = 1015;
	public static final int FIZY_ADD_OR_UPDATE_PLAYLIST_FAILED_CODE = 1016;
	public static final int FIZY_UPDATE_PLAYLIST_FAILED_CODE = 1017;
	public static final int FIZY_DELETE_PLAYLIST_FAILED_CODE = 1018;
	public static final int FIZY_ADD_SONG_TO_PLAYLIST_SUCCESS_CODE = 1019;
	public static final int FIZY_ADD_SONG_TO_PLAYLIST_SONG_ALREADY_AT_LIST_ERROR_CODE = 1020;
	public static final int FIZY_REMOVE_SONG_FROM_PLAYLIST_SUCCESS_CODE = 1021;
	public static final int FIZY_REMOVE_SONG_FROM_PLAYLIST_FAILED_CODE = 1022;
	public static final int FIZY_SEND_LISTEN_LOG_CODE = 1023;

	// Configuration
	public static final String CurrentAppVersion = "2.1.0";
	public static final String FACEBOOK_API_ID = "YOUR_FACEBOOK_API_ID";
	public static final String BUGSENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";
	/**
	 * Built once at class load from the system property fizy.web.url, with the built-in base used
	 * when the property is unset. The [:IMAGEID] token is left in the string exactly as written.
	 */
	public static final String FIZY_ENTRANCE_IMAGE_PATH = System.getProperty("fizy.web.url", "http://musicapp.example") + "/img/entrance-[:IMAGEID].png";
	public static final String PLAYER_REFRESH_DATA_INTENT = "com.velsalin.android.main.PLAYER_REFRESH_DATA";

	// State
	public static MediaPlayer fizyPlayer = null;
	public static boolean playeractivated = false;
	public static boolean afterloggedsystem = false;
	public static boolean firstRun = false;
	public static boolean songretrieving = false;
	public static boolean volumecontrolactivated = false;
	/**
	 * Both flags start true and are set to false only by the No buttons of the two confirm dialogs
	 * below; nothing in this class sets them back to true.
	 */
	public static boolean notclickednoatconfirmuserabout3gdownloadsongsdialog = true;
	public static boolean notclickednoatconfirmalldownloadedsongswillremovewindow = true;
	public static PreviousFragmentKey currentpreviousfragment = null;
	public static int selectedmoodId = 0;
	public static int selectedplaylistIndex = 0;
	public static int currentPlayerPosition = 0;
	// Used by Picasso's resize before the cover view is laid out, so they start above 0.
	public static int albumcoverImageViewWidth = 300;
	public static int albumcoverImageViewHeight = 300;
	public static String currentArtistRadioName = null;
	public static String fizycurrentSongUrl = null;
	public static String fizycurrentSongAlbumPicUrl = null;
	public static String forgetpasswordusername = null;
	public static String registeredusername = null;
	public static String registeredpassword = null;

	/**
	 * Key of the single preference string that holds the whole listen-log queue as one JSON array.
	 */
	private static final String UDKEY_LISTEN_LOGS = "UDKEY_LISTEN_LOGS";
	/**
	 * Prefix of the per-playlist offline keys: a playlist with id 42 is stored under
	 * UDKEY_OFFLINE_PLAYLIST_42. resetofflineplaylist relies on every such key starting with this
	 * prefix.
	 */
	private static final String UDKEY_OFFLINE_PLAYLIST = "UDKEY_OFFLINE_PLAYLIST_";
	/**
	 * One Gson instance serves every conversion here; Gson keeps no per-call state and may be
	 * shared across threads.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * Opens the preferences file named by FizyManager.FIZY_PREFS in mode 0 (private) through
	 * FizyApplication.getAppContext, so these helpers work without an activity.
	 */
	private static SharedPreferences getprefs()
	{
		return FizyApplication.getAppContext().getSharedPreferences(FizyManager.FIZY_PREFS, 0);
	}

	// Navigation
	public static void openplayerpage(FragmentManager fm)
	{
		// Opens a player with no arguments, unlike callplayerpage, which hands it a song list.
		showplayerfragment(fm, new PlayerFragment());
	}

	public static void callplayerpage(FragmentManager fm, ArrayList<FizySong> songs, int index, boolean artistRadioON)
	{
		// The song list travels as one JSON string under songlist, next to the start index and the
		// radio flag. The reading side must therefore decode it against the same FizySong fields.
		Bundle arguments = new Bundle();
		arguments.putString("songlist", GSON.toJson(songs));
		arguments.putInt("selectedsongindex", index);
		arguments.putBoolean("artistRadioON", artistRadioON);
		PlayerFragment playerfragment = new PlayerFragment();
		playerfragment.setArguments(arguments);
		showplayerfragment(fm, playerfragment);
	}

	private static void showplayerfragment(FragmentManager fm, PlayerFragment playerfragment)
	{
		// The fragment is cached in MainActivity before the transaction, so the cache already
		// holds it while the commit is still pending.
		MainActivity.setcachedfragments(playerfragment);
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);
		// replace removes whatever sits in contentFrameLayout, and the class-name tag lets the
		// player be found again with findFragmentByTag.
		fragmentTransaction.replace(R.id.contentFrameLayout, playerfragment, playerfragment.getClass().getName());
		// commitAllowingStateLoss allows the switch even after the activity has saved its state.
		// The cost is that the change is lost if the activity is later recreated from that saved
		// state.
		fragmentTransaction.commitAllowingStateLoss();
	}

	public static void logout(Activity a)
	{
		// The stored user is deleted even when a is null; only the screen change needs an
		// activity.
		FizyManager.deleteUser(a);
		if (a != null)
		{
			Intent intent = new Intent(a, WelcomeFizyActivity.class);
			// NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back from the
			// welcome screen cannot return to a logged-in screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			a.startActivity(intent);
			a.finish();
		}
	}

	// Toasts and dialogs
	public static void displaytoastmessage(Activity a, String msg, boolean iserror)
	{
		// The player service may call this with no activity left.
		if (a == null)
			return;
		// The inflated layout replaces the toast's default view, and its title shows the error or
		// the information string depending on iserror.
		View toastview = LayoutInflater.from(a).inflate(R.layout.customtoast, null);
		((TextView) toastview.findViewById(R.id.custommessagetitleTextView)).setText(iserror ? R.string.errortitle : R.string.information);
		((TextView) toastview.findViewById(R.id.custommessageTextView)).setText(msg);
		Toast toast = Toast.makeText(a, msg, Toast.LENGTH_LONG);
		toast.setView(toastview);
		toast.show();
	}

	private static void setalertwindow(final Dialog d, Activity a, int title, int message)
	{
		// requestWindowFeature must run before setContentView, or Android throws, so this order is
		// fixed.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		d.setContentView(R.layout.custom_alert_window);
		((TextView) d.findViewById(R.id.emailverificationtitleTextView)).setText(a.getString(title));
		((TextView) d.findViewById(R.id.emailverificationdescriptionTextView)).setText(a.getString(message));
		Button okbutton = (Button) d.findViewById(R.id.dialogButtonOK);
		okbutton.setText(a.getString(R.string.ok));
		okbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
			}
		});
		Button cancelbutton = (Button) d.findViewById(R.id.dialogButtonCancel);
		cancelbutton.setText(a.getString(R.string.cancel));
		cancelbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
			}
		});
		// Every dialog starts with only OK showing. Callers that need Cancel or Resend make them
		// visible again after this call, and some replace OK's dismiss listener.
		cancelbutton.setVisibility(View.GONE);
		d.findViewById(R.id.dialogButtonResend).setVisibility(View.GONE);
	}

	private static void showinformationwindow(Activity a, int message)
	{
		// A new Dialog on each call, titled with the information string and with OK as its only
		// button.
		Dialog d = new Dialog(a);
		setalertwindow(d, a, R.string.information, message);
		d.show();
	}

	public static void showverificationalertwindow(final Dialog d, FizyApplication app, final Activity a)
	{
		setalertwindow(d, a, R.string.emailverificationtitle, R.string.emailverificationdescription);
		// Resend is revealed only here. Its click casts a to TaskObserver, so the activity passed
		// in must implement that interface or the click throws ClassCastException.
		Button resendbutton = (Button) d.findViewById(R.id.dialogButtonResend);
		resendbutton.setText(a.getString(R.string.resend));
		resendbutton.setVisibility(View.VISIBLE);
		resendbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The observer, the activity, dismisses the dialog once the mail is sent.
				SendVerificationMailHttpTask sendverificationmailhttptask = new SendVerificationMailHttpTask(a);
				sendverificationmailhttptask.setCurrentActivity(a);
				sendverificationmailhttptask.start(a, (TaskObserver) a, true, a.getString(R.string.resending), false);
			}
		});
		d.show();
	}

	public static void showregisteroncealertwindow(final Dialog d, FizyApplication app, final Activity a)
	{
		setalertwindow(d, a, R.string.createfizyaccount, R.string.signupwithfizyaccount);
		d.findViewById(R.id.dialogButtonCancel).setVisibility(View.VISIBLE);
		// Replaces the dismiss-only listener from setalertwindow, so OK now also opens account
		// creation. Cancel, made visible just above, still only dismisses.
		d.findViewById(R.id.dialogButtonOK).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// FizyManager.FACEBOOK_ID is already set, so the new account is linked to it.
				d.dismiss();
				a.startActivity(new Intent(a, CreateNewAccountActivity.class));
			}
		});
		d.show();
	}

	public static void showexpiredategonewindow(Activity a)
	{
		showinformationwindow(a, R.string.expiredategone);
	}

	public static void showsubscriptionendalertwindow(Activity a)
	{
		// The player service may call this with no activity left.
		if (a == null)
			return;
		showinformationwindow(a, R.string.yoursubscriptionended);
	}

	public static void displaypremiumrequiredialog(Activity a)
	{
		showinformationwindow(a, R.string.forthisfeaturepleasesubscribetopremiummembership);
	}

	private static void setconfirmwindow(final Dialog d, Activity a, int message, View.OnClickListener yes, View.OnClickListener no)
	{
		setalertwindow(d, a, R.string.information, message);
		// Closing without an answer would leave the switch out of step with the playlist.
		d.setCancelable(false);
		// setalertwindow has already hidden Cancel. OK is reused here as Yes, and Cancel is
		// revealed as No, each with the caller's listener.
		Button yesbutton = (Button) d.findViewById(R.id.dialogButtonOK);
		yesbutton.setText(a.getString(R.string.yes));
		yesbutton.setOnClickListener(yes);
		Button nobutton = (Button) d.findViewById(R.id.dialogButtonCancel);
		nobutton.setText(a.getString(R.string.no));
		nobutton.setVisibility(View.VISIBLE);
		nobutton.setOnClickListener(no);
		d.show();
	}

	public static void confirmuserabout3gdownloadsongswindow(final Dialog d, FizyApplication app, Activity a, final FizyPlayList pl, final boolean isChecked, final CompoundButton sw)
	{
		setconfirmwindow(d, a, R.string.areyousuretodownloadsongsat3g, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
				// Yes stores the state the switch asked for, here the checked value, as the
				// playlist's offline flag.
				reinitiliazeplaylist(pl, isChecked);
			}
		}, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
				// The switch listener runs again inside setChecked; this flag keeps it from
				// opening the remove dialog, until the page is built again.
				notclickednoatconfirmuserabout3gdownloadsongsdialog = false;
				sw.setChecked(false);
			}
		});
	}

	public static void confirmalldownloadedsongswillremovewindow(final Dialog d, FizyApplication app, Activity a, final FizyPlayList pl, boolean isChecked, final CompoundButton sw)
	{
		setconfirmwindow(d, a, R.string.areyousuretoremovedownloadedsong, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
				// Yes turns the playlist's offline flag off, whatever the switch passed in.
				reinitiliazeplaylist(pl, false);
			}
		}, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
				// The switch listener runs again inside setChecked; this flag keeps it from
				// opening the 3G dialog, until the page is built again.
				notclickednoatconfirmalldownloadedsongswillremovewindow = false;
				sw.setChecked(true);
			}
		});
	}

	public static void createplaylist(final Activity a, FizyApplication app, final Dialog d, final TaskObserver obs)
	{
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		d.setContentView(R.layout.add_playlist_window);
		((TextView) d.findViewById(R.id.createnewplaylistTextView)).setText(a.getString(R.string.createnewplaylist));
		final EditText nameedittext = (EditText) d.findViewById(R.id.addnewplaylistnameEditText);
		nameedittext.setHint(a.getString(R.string.playlistname));
		Button okbutton = (Button) d.findViewById(R.id.dialogButtonOK);
		okbutton.setText(a.getString(R.string.createandadd));
		okbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The observer adds the song to the new playlist and then dismisses the dialog.
				CreateNewPlaylistHttpTask createnewplaylisthttptask = new CreateNewPlaylistHttpTask(a, nameedittext.getText().toString());
				createnewplaylisthttptask.setCurrentActivity(a);
				// The name is read when OK is clicked, not when the dialog opens, so an empty
				// field is sent as an empty name.
				createnewplaylisthttptask.start(a, obs, true, a.getString(R.string.creatingandaddingplaylist), false);
			}
		});
		Button cancelbutton = (Button) d.findViewById(R.id.dialogButtonCancel);
		cancelbutton.setText(a.getString(R.string.cancel));
		cancelbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
			}
		});
		d.show();
	}

	public static void sharesongintent(Activity a, FizySong s)
	{
		// MainActivity opens the player for a fizy://track link from its trackID parameter.
		Intent shareintent = new Intent(Intent.ACTION_SEND);
		shareintent.setType("text/plain");
		shareintent.putExtra(Intent.EXTRA_SUBJECT, a.getString(R.string.fizyandroidsharesubject));
		shareintent.putExtra(Intent.EXTRA_TEXT, songtitlewithartistname(s.getArtistName(), s.getTitle()) + " fizy://track?trackID=" + s.getFizySongShortID());
		a.startActivity(Intent.createChooser(shareintent, a.getString(R.string.sharethissong)));
	}

	public static void rotateretryimageview(ImageView v)
	{
		// One full turn around the view's centre (pivot at 0.5 of its own width and height),
		// lasting 1000 ms and not repeated.
		RotateAnimation rotateanimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateanimation.setDuration(1000);
		v.startAnimation(rotateanimation);
	}

	// Device and network
	public static boolean isconnectednet(Context c)
	{
		// Only the active network is checked, and null means there is no network at all.
		NetworkInfo networkinfo = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return networkinfo != null && networkinfo.isConnected();
	}

	public static boolean isConnectedWifi(Context c)
	{
		NetworkInfo networkinfo = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Returns false on a connected mobile network, and also while Wi-Fi is still connecting.
		return networkinfo != null && networkinfo.isConnected() && networkinfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isDeviceBrandVestel()
	{
		return "vestel".equalsIgnoreCase(Build.BRAND) || "vestel".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static ScreenSizeType checkScreenSize(Activity a)
	{
		// Masks out the size bits: LARGE and XLARGE give Large, NORMAL gives Medium, and SMALL or
		// UNDEFINED fall through to Small.
		int screensize = a.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screensize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
			return ScreenSizeType.screensizeTypeLarge;
		else if (screensize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			return ScreenSizeType.screensizeTypeMedium;
		return ScreenSizeType.screensizeTypeSmall;
	}

	public static int getScreenHeight(Activity a)
	{
		return a.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dpToPx(int dp, Context c)
	{
		// Rounds to the nearest pixel: 24 dp at density 2 is 48 px, and 5 dp at density 1.5 is
		// 7.5, which rounds to 8.
		return Math.round(dp * c.getResources().getDisplayMetrics().density);
	}

	public static View getViewByPosition(int pos, ListView lv)
	{
		// ListView keeps children only for visible rows, so positions outside the first-to-last
		// visible range return null. For example, first position 10 with 5 children covers 10 to
		// 14, and position 12 maps to child 2.
		int firstposition = lv.getFirstVisiblePosition();
		int lastposition = firstposition + lv.getChildCount() - 1;
		if (pos < firstposition || pos > lastposition)
			return null;
		return lv.getChildAt(pos - firstposition);
	}

	// Text and numbers
	public static String lowertext(String text)
	{
		if (text == null)
			return null;
		// Turkish rules lower-case "I" to dotless "ı" and "İ" to "i", so results for these letters
		// differ from the default locale.
		return text.toLowerCase(new Locale("tr", "TR"));
	}

	public static String songtitlewithartistname(String artist, String title)
	{
		// With no artist the title alone is returned. A null title is joined as text, giving
		// "Artist - null".
		if (artist == null)
			return title;
		return artist + " - " + title;
	}

	public static String turkishCharToUtf8(String text, boolean flag)
	{
		return text;
	}

	public static String getsongDuration(int millis)
	{
		// Keeps whole seconds only: 185999 ms becomes 185 s and shows as 03:05.
		return secondstoduration(millis / 1000);
	}

	public static String secondstoduration(int seconds)
	{
		// Minutes are not capped at 59, so 3725 seconds shows as 62:05.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	public static int safeLongToInt(long l)
	{
		// Throws instead of letting the cast wrap around; 2147483648 would otherwise become
		// -2147483648.
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE)
			throw new IllegalArgumentException(l + " cannot be cast to int without changing its value.");
		return (int) l;
	}

	public static int compareVersion(String a, String b)
	{
		// Splits on literal dots and compares part by part as integers, counting missing parts as
		// 0. So 2.1 equals 2.1.0, and 2.10 is newer than 2.9 (returns 1). A part that is not a
		// number throws NumberFormatException.
		String[] aparts = a.split("\\.");
		String[] bparts = b.split("\\.");
		for (int i = 0; i < Math.max(aparts.length, bparts.length); i++)
		{
			int apart = i < aparts.length ? Integer.parseInt(aparts[i].trim()) : 0;
			int bpart = i < bparts.length ? Integer.parseInt(bparts[i].trim()) : 0;
			if (apart < bpart)
				return -1;
			if (apart > bpart)
				return 1;
		}
		return 0;
	}

	// Player rules
	public static boolean checkcurrentsongduration(int posSeconds, int limit)
	{
		// True while posSeconds is still below limit, e.g. 29 against 30; reaching the limit
		// returns false.
		return posSeconds < limit;
	}

	public static boolean checkreportduration(int listenedSeconds, int min)
	{
		// True only while listenedSeconds is under min; equal to min counts as reached.
		return listenedSeconds < min;
	}

	// A stream of 30 seconds or less is the preview clip that non-premium users get.
	public static boolean checkcurrentsongdurationforsecond(int durationMillis)
	{
		// 30000 ms itself still counts as a preview, and a duration of 0 or less returns false.
		return durationMillis > 0 && durationMillis <= 30000;
	}

	public static boolean shouldShowPackageMessage()
	{
		return isexpiredatepass();
	}

	// True when the stored package end date (yyyy-MM-dd) is before today.
	public static boolean isexpiredatepass()
	{
		String expiredate = getprefs().getString(FizyManager.UDKEY_CACHED_EXPIRE_DATE, null);
		if (expiredate == null)
			return false;
		try
		{
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// Today is formatted and parsed back to drop the time of day, so a package ending
			// today is not yet past. A stored date that fails to parse counts as not expired.
			return dateformat.parse(expiredate).before(dateformat.parse(dateformat.format(new Date())));
		} catch (ParseException e)
		{
			return false;
		}
	}

	public static long getuserstate()
	{
		// Returns the MembershipType ordinal, so reordering that enum changes these numbers. With
		// no user or no type the result is 0, the same as the enum's first constant.
		if (FizyManager.fizyUser == null || FizyManager.fizyUser.getMembershipType() == null)
			return 0;
		return FizyManager.fizyUser.getMembershipType().ordinal();
	}

	public static String getuserpackagename(Activity a)
	{
		// Only the premium type gets the premium label; no user at all counts as free.
		if (FizyManager.fizyUser != null && FizyManager.fizyUser.getMembershipType() == MembershipType.kMembershipTypePremium)
			return a.getString(R.string.premium);
		return a.getString(R.string.free);
	}

	// Listen-log queue, kept in the preferences so it survives a restart
	private static ArrayList<FizyListenLog> loadlistenlogs()
	{
		// A missing key means an empty queue. The list is rebuilt from JSON on every call, so each
		// caller gets its own fresh list.
		String listenlogs = getprefs().getString(UDKEY_LISTEN_LOGS, null);
		if (listenlogs == null)
			return new ArrayList<FizyListenLog>();
		// The anonymous TypeToken subclass keeps the element type that erasure would otherwise
		// lose, so Gson builds FizyListenLog objects rather than maps.
		return GSON.fromJson(listenlogs, new TypeToken<ArrayList<FizyListenLog>>()
		{
		}.getType());
	}

	private static void savelistenlogs(ArrayList<FizyListenLog> listenlogs)
	{
		// commit writes synchronously, so the next loadlistenlogs already sees this list.
		getprefs().edit().putString(UDKEY_LISTEN_LOGS, GSON.toJson(listenlogs)).commit();
	}

	/**
	 * Load, append and save all run under the class lock shared with getfirstlog and
	 * removefirstlistenlog, so two additions cannot read the same old list and lose an entry.
	 */
	public static synchronized void addlistenlog(String trackId, String playedFrom, int seconds, boolean offline)
	{
		FizyListenLog fizylistenlog = new FizyListenLog();
		fizylistenlog.setTrackId(trackId);
		fizylistenlog.setPlayedFrom(playedFrom);
		fizylistenlog.setDuration(seconds);
		fizylistenlog.setOffline(offline);
		ArrayList<FizyListenLog> listenlogs = loadlistenlogs();
		listenlogs.add(fizylistenlog);
		savelistenlogs(listenlogs);
	}

	public static synchronized FizyListenLog getfirstlog()
	{
		// Peek only: the head entry stays in the queue, and changes to the returned object are not
		// saved; removefirstlistenlog is what drops it.
		ArrayList<FizyListenLog> listenlogs = loadlistenlogs();
		if (listenlogs.isEmpty())
			return null;
		return listenlogs.get(0);
	}

	public static synchronized void removefirstlistenlog()
	{
		ArrayList<FizyListenLog> listenlogs = loadlistenlogs();
		// An empty queue is left as it is, with no write.
		if (!listenlogs.isEmpty())
		{
			listenlogs.remove(0);
			savelistenlogs(listenlogs);
		}
	}

	// Offline playlists, flagged by playlist id outside the playlist objects
	public static boolean checkofflinelistenstate(FizyPlayList pl)
	{
		// A missing key reads as false, so a playlist counts as online until reinitiliazeplaylist
		// stores a flag for its id.
		return getprefs().getBoolean(UDKEY_OFFLINE_PLAYLIST + pl.getId(), false);
	}

	public static void reinitiliazeplaylist(FizyPlayList pl, boolean offline)
	{
		// Order: the stored flag first, then the playlist object, then FizyManager.saveUser, and
		// FizyDownloader is woken only after both copies of the state are updated.
		getprefs().edit().putBoolean(UDKEY_OFFLINE_PLAYLIST + pl.getId(), offline).commit();
		pl.setOffline(offline);
		FizyManager.saveUser();
		FizyDownloader.getInstance().wake();
	}

	public static void resetofflineplaylist()
	{
		SharedPreferences prefs = getprefs();
		SharedPreferences.Editor editor = prefs.edit();
		// Removals go through one editor over the snapshot from getAll and are committed once.
		// Only keys with the offline prefix are removed; all other preferences stay.
		for (String key : prefs.getAll().keySet())
		{
			if (key.startsWith(UDKEY_OFFLINE_PLAYLIST))
				editor.remove(key);
		}
		editor.commit();
	}
}
