/*
 * Hosts the main screen after login: a drawer with five entries, each backed by its own back stack
 * of fragments in cachedFragments, and showFragment puts the top fragment of the chosen stack in
 * the content frame. Drawer taps, the back key and the service connection all go through
 * showFragment. setcachedfragments and removelastfragmentsfromlist push and pop on the stack
 * picked by the static fragmentIX, so they must run after fragmentIX names the current tab.
 * onCreate sends a missing user to SplashActivity; otherwise it builds the drawer, starts crash
 * reporting and a one-minute listen-log upload timer, and may open the player from the launching
 * intent. onStop and onStart use window-focus and back-press flags to tell going to the background
 * from leaving, and on return they either refresh user data or log out.
 */
package com.velsalin.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.bugsense.trace.ExceptionCallback;
import com.facebook.AppEventsLogger;
import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyDownloader;
import com.velsalin.core.FizyListenLog;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyService;
import com.velsalin.core.FizySong;
import com.velsalin.core.PreviousFragmentKey;
import com.velsalin.core.tasks.GetUserDataHttpTask;
import com.velsalin.core.tasks.SendListenLogHttpTask;
import com.velsalin.core.tasks.Task;
import com.velsalin.core.tasks.TaskObserver;
import com.velsalin.ui.adapters.DrawerMenuAdapter;
import com.velsalin.ui.fragments.BaseFragment;
import com.velsalin.ui.fragments.HomeFragment;
import com.velsalin.ui.fragments.MoodsFragment;
import com.velsalin.ui.fragments.PlayerFragment;
import com.velsalin.ui.fragments.PlaylistsFragment;
import com.velsalin.ui.fragments.RadiosFragment;
import com.velsalin.ui.fragments.SettingsFragment;
import com.turkcell.curio.CurioClient;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MainActivity extends FragmentActivity implements TaskObserver,ExceptionCallback {
	public final String TAG = "Fizy";
	/**
	 * Observer handed to the listen-log upload tasks that the timer thread starts; it points at
	 * the newest instance, set at the top of onCreate.
	 */
	public static TaskObserver currenttaskobserver;
	/**
	 * Set by onStop when the window had no focus, and consumed by the next onStart, which then
	 * refreshes the user data or logs out.
	 */
	public static boolean isAppWentToBg = false;
	/**
	 * Mirrors the last onWindowFocusChanged value, except that a back press followed by focus loss
	 * forces it to true, so onStop does not count that exit as going to the background.
	 */
	public static boolean isWindowFocused = false;
	/**
	 * Raised by onBackPressed when the tab stack has at most one entry, and cleared by the next
	 * focus loss.
	 */
	public static boolean isBackPressed = false;
	/**
	 * Runs listenlogTask every 60 seconds; created by preparelistenlogger and cancelled in
	 * onDestroy.
	 */
	public static Timer listenlogTimer;
	public static TimerTask listenlogTask;
	private ImageButton openDrawerImageButton;
	private DrawerLayout drawerLayout;
	private FrameLayout drawerMenuFrameLayout;
	private static ListView drawerMenuListView;
	public static DrawerMenuAdapter drawerMenuAdapter;

	private Button logoutButton;
	private FizyApplication fizyApplication;
	private FizyService fizyService;
	/**
	 * Index of the current tab, shared by cachedFragments and the drawer list, whose positions
	 * match; -1 until the first showFragment call in onCreate.
	 */
	public static int fragmentIX;
	/**
	 * True only between onServiceConnected and unbindFizyService.
	 */
	private boolean fizyServiceBound;
	private FizyServiceConnection fizyServiceConnection;

	/**
	 * One Vector per drawer entry, used as a back stack whose last element is the fragment on
	 * screen; indices 0 to 4 follow the drawer item order. Being static, it lives across activity
	 * instances.
	 */
	public static List<Vector<BaseFragment>> cachedFragments = new ArrayList<Vector<BaseFragment>>();

	public ImageView nowplayingbutton;
	public ImageView addtoplaylistbutton;
	
	public SharedPreferences fizyprefs;
	public Dialog bugreportdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored before anything else so tasks started from static code report to this instance.
		currenttaskobserver = this;
		super.onCreate(savedInstanceState);
		
        // When checkVitamioLibs returns false the method stops here, with no content view, no
        // fragments and no drawer.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        
		// Must come before setContentView, which the logged-in branch calls later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// START ALL OF FRAGMENTS CODES AT HERE
		cachedFragments.add(0,new Vector<BaseFragment>(Arrays.asList(new HomeFragment())));
		// Each stack starts with its tab's root fragment; the explicit indices line up with the
		// order of the drawer items added below (search, playlists, radios, moods, settings).
		cachedFragments.add(1,new Vector<BaseFragment>(Arrays.asList(new PlaylistsFragment())));
		cachedFragments.add(2,new Vector<BaseFragment>(Arrays.asList(new RadiosFragment())));
		cachedFragments.add(3,new Vector<BaseFragment>(Arrays.asList(new MoodsFragment())));
		cachedFragments.add(4,new Vector<BaseFragment>(Arrays.asList(new SettingsFragment())));
		// END OF ALL OF FRAGMENTS CODES !!!!

		if (FizyManager.fizyUser == null) {//eger userprefs bossa
			// Without a user the splash screen takes over and this activity finishes; none of the
			// views below are set up.
			Intent intent = new Intent();
			intent.setClass(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}else{

			fizyprefs = this.getSharedPreferences(FizyManager.FIZY_PREFS,  Context.MODE_PRIVATE);
			// Written as true by lastBreath when the previous run crashed.
			Boolean crashedstate = fizyprefs.getBoolean("crashed", false);
			
			BugSenseHandler.initAndStartSession(this, FizyConst.BUGSENSE_API_KEY);//BUG SENSE CRASH REPORT SYSTEM INITIALIZED AT HERE
			BugSenseHandler.setExceptionCallback(this);
			BugSenseHandler.setLogging(100); 
			setContentView(R.layout.activity_main);
			fizyApplication = (FizyApplication) getApplication();
			// The dialog reads typefaces from fizyApplication, so it can only be shown after that
			// field is set above.
			if(crashedstate == true){
				displaycrashdialog();
			}
			FizyManager.setfizyactivity(this);

			fizyServiceConnection = null;
			fizyService = null;
			fizyServiceBound = false;

			drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
			drawerLayout.setScrimColor(0xdd000000);//DrawerMenu rengi
			drawerLayout.setDrawerListener(new DrawerMenuListener());
			drawerMenuFrameLayout = (FrameLayout) findViewById(R.id.drawerMenuFrameLayout);
			openDrawerImageButton = (ImageButton) findViewById(R.id.openDrawerButton);
			drawerMenuListView = (ListView) findViewById(R.id.drawerMenuListView);
			nowplayingbutton = (ImageView)findViewById(R.id.nowplayingbutton);
			addtoplaylistbutton = (ImageView)findViewById(R.id.addtoplaylistbutton);
			logoutButton = (Button) findViewById(R.id.logoutButton);
			// -1 lets the first showFragment call below pass its same-tab check.
			fragmentIX = -1;

			//###########Drawer menu aciliyor kapaniyor kisminin acma yeri burasi
			final View parent = (View) openDrawerImageButton.getParent();
			// Posted so it runs after layout, when getHitRect returns real bounds; taps from the
			// parent's left and top edge out to 100 by 100 pixels are then routed to the drawer
			// button.
			parent.post(new Runnable() {
				@Override
				public void run() {
					final Rect touchAreaRect = new Rect();
					parent.getHitRect(touchAreaRect);
					touchAreaRect.left = touchAreaRect.left + 0;
					touchAreaRect.top = touchAreaRect.top + 0;
					touchAreaRect.right = 100;
					touchAreaRect.bottom = 100;
					parent.setTouchDelegate(new TouchDelegate(touchAreaRect,openDrawerImageButton));
				}
			});
			openDrawerImageButton.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					// The keyboard is hidden before the drawer toggles, as the menu key also does
					// in onKeyDown.
					hidesoftkeyboard();
					if (drawerLayout.isDrawerOpen(drawerMenuFrameLayout))
						drawerLayout.closeDrawer(drawerMenuFrameLayout);
					else
						drawerLayout.openDrawer(drawerMenuFrameLayout);
				}
			});

			ArrayList<String> drawerMenuItems = new ArrayList<String>();
			drawerMenuItems.add(getString(R.string.search));
			drawerMenuItems.add(getString(R.string.playlists));
			drawerMenuItems.add(getString(R.string.radios));
			drawerMenuItems.add(getString(R.string.moods));
			drawerMenuItems.add(getString(R.string.settings));
			drawerMenuAdapter = new DrawerMenuAdapter(this, fizyApplication,drawerMenuItems);

			//drawerMenu ListItemlerinin uzerlerine dokununca ne olsun burda hallediyoruz
			drawerMenuListView.setAdapter(drawerMenuAdapter);
			drawerMenuListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentAdapterView, View view, int position, long id) {
					// The drawer position is the cachedFragments index. Passing true skips the
					// same-tab check, so tapping the current entry still re-shows that tab's top
					// fragment, without animation.
					showFragment(position, true, true);
				}
			});

			logoutButton.setTypeface(fizyApplication.getLightTypeface());
			logoutButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					FizyConst.afterloggedsystem = false;
					FizyConst.logout(MainActivity.this);
				}
			});

			Bundle extras = getIntent().getExtras();
			if(extras != null){
				// When asked to open the player while it is active, the player page opens on tab
				// 0. Because fragmentIX is then already 0, the showFragment call below only closes
				// the drawer instead of replacing the player with the home fragment.
				if(extras.getBoolean("openplayer") && FizyConst.playeractivated == true){
					fragmentIX = 0;
					if(drawerMenuAdapter != null)
						drawerMenuAdapter.setFragmentIX(fragmentIX);
					FizyConst.openplayerpage(this.getSupportFragmentManager());
				}
			}
			// Example: with no extras fragmentIX is -1, so tab 0 is shown without animation and
			// fragmentIX becomes 0.
			showFragment(fragmentIX == -1 ? 0 : fragmentIX, false, true);
			if(drawerMenuAdapter != null)
				drawerMenuAdapter.setFragmentIX(fragmentIX);

			FizyDownloader.getInstance().setContext(getApplicationContext());
			preparelistenlogger();
			
			String trackID = null;
			// A link carrying a trackID query parameter opens the player on a one-song list at
			// index 0 and records the home fragment as the previous fragment.
			if(getIntent().getData() != null)
				trackID = getIntent().getData().getQueryParameter("trackID");
			if(trackID != null){
				FizySong clickedfizysong = new FizySong();
				clickedfizysong.setFizySongShortID(trackID);
				ArrayList<FizySong> fizysonglist = new ArrayList<FizySong>();
				fizysonglist.add(clickedfizysong);
				FizyConst.callplayerpage(getSupportFragmentManager(), fizysonglist, 0,false);
				FizyConst.currentpreviousfragment = PreviousFragmentKey.pfHomeFragment;
			}
			// Push data from the launching intent goes to the Curio client before its session
			// starts.
			CurioClient.getInstance(this).getPushData(getIntent());
			CurioClient.getInstance(this).startSession();
		}
	}

	/**
	 * Starts a timer that fires at once and then every 60000 ms; each tick uploads at most one
	 * pending listen log through SendListenLogHttpTask. It does nothing without both an activity
	 * and a user.
	 */
	public void preparelistenlogger(){
		if (FizyManager.fizyactivity != null && FizyManager.fizyUser != null) {
			listenlogTimer = new Timer(); 
			int delay = 0;
			int period = 60000;
			listenlogTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread; the activity and the user are checked again
					// because either may be cleared between ticks.
					FizyListenLog fizylistenlog = FizyConst.getfirstlog();

					if(fizylistenlog != null && FizyManager.fizyactivity != null && FizyManager.fizyUser != null)
					{
						SendListenLogHttpTask sendListenLogHttpTask = new SendListenLogHttpTask(FizyManager.fizyactivity, fizylistenlog.getTrackId(), fizylistenlog.getDuration(), fizylistenlog.getPlayedFrom(),fizylistenlog.getOffline());
						sendListenLogHttpTask.setCurrentActivity(FizyManager.fizyactivity);
						sendListenLogHttpTask.start(FizyManager.fizyactivity,currenttaskobserver,false, "",false);
					}	
				}
			};
			// Fixed-rate scheduling: if a tick runs late, later ticks come sooner to keep the
			// average at one per minute.
			listenlogTimer.scheduleAtFixedRate(listenlogTask, delay, period);
		}
	}

	/**
	 * Replaces the current tab's whole stack, whatever the tab, with a new one holding only a
	 * fresh HomeFragment. remove takes an int here, so it removes by index and the list keeps all
	 * its slots.
	 */
	public static void cleanfragmentandaddhomefragment(){
		cachedFragments.remove(fragmentIX);
		cachedFragments.add(fragmentIX,new Vector<BaseFragment>(Arrays.asList(new HomeFragment())));
		if(drawerMenuAdapter != null)
			drawerMenuAdapter.setFragmentIX(fragmentIX);
		System.gc();
	}

	/**
	 * Pushes a fragment onto the current tab's stack unless it is already there; the test matches
	 * two nulls or equals. Example: with [Home, A], passing A leaves the stack unchanged and does
	 * not move A to the top, while passing B gives [Home, A, B].
	 */
	public static void setcachedfragments(BaseFragment currentfragment){
		boolean fragmentcontains = false;
		if(cachedFragments != null){

			for (int j = 0 ; j < cachedFragments.get(fragmentIX).size(); j++){
				if(cachedFragments.get(fragmentIX).get(j) == null && cachedFragments.get(fragmentIX).get(j) == currentfragment || cachedFragments.get(fragmentIX).get(j) != null && cachedFragments.get(fragmentIX).get(j).equals(currentfragment)){
					fragmentcontains = true;
				}
			}
			if(fragmentcontains == false)
				cachedFragments.get(fragmentIX).add(currentfragment);
		}
	}

	/**
	 * Pops the top of the current tab's stack; an empty stack is left as it is.
	 */
	public static void removelastfragmentsfromlist(){
		if(cachedFragments != null){
			if(cachedFragments.get(fragmentIX).size() > 0){
				cachedFragments.get(fragmentIX).remove((cachedFragments.get(fragmentIX)).size()-1);
			}
		}
	}

	/**
	 * Builds the crash-report dialog. The not-now button is shown only when the user has an email
	 * address; both buttons clear the stored crash flag, so the dialog appears once per recorded
	 * crash.
	 */
	private void displaycrashdialog(){
		bugreportdialog = new Dialog(this);
		bugreportdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bugreportdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		bugreportdialog.setContentView(R.layout.custom_alert_window);
		bugreportdialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);

		final Button dialogButtonOK = (Button) bugreportdialog.findViewById(R.id.dialogButtonOK);
		dialogButtonOK.setTypeface(fizyApplication.getBoldTypeface());
		dialogButtonOK.setText(getString(R.string.notnow));
		TextView emailverificationtitletextview = (TextView) bugreportdialog.findViewById(R.id.emailverificationtitleTextView);
		emailverificationtitletextview.setText(getString(R.string.information));

		TextView emailverificationdescriptiontextview = (TextView) bugreportdialog.findViewById(R.id.emailverificationdescriptionTextView);
		if(!"".equals(FizyManager.fizyUser.getUserEmail()))
		{
			emailverificationdescriptiontextview.setText(getString(R.string.bugreportwithemail));
			dialogButtonOK.setVisibility(View.VISIBLE);
		}
		else
		{
			emailverificationdescriptiontextview.setText(getString(R.string.bugreportwithoutemail));
			dialogButtonOK.setVisibility(View.GONE);
		}
		dialogButtonOK.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Down only greys the button as press feedback and up does the action; other
				// actions return false so they are not consumed.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					bugreportdialog.dismiss();
					setcrashstate(false);
				}
				else if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					dialogButtonOK.setBackgroundColor(0xFFD9D9D9);
				}
				else
				{
					return false;
				}
				return true;
			}
		});

		final Button dialogButtonResend = (Button) bugreportdialog.findViewById(R.id.dialogButtonResend);
		dialogButtonResend.setTypeface(fizyApplication.getBoldTypeface());
		dialogButtonResend.setText(getString(R.string.ok));
		dialogButtonResend.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The flag is cleared and the dialog dismissed before the email app starts, so
				// both happen even when no email app exists.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{	
					dialogButtonResend.setBackgroundColor(0x00FFFFFF);
					setcrashstate(false);
					bugreportdialog.dismiss();

					try
					{
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fizyandroidbugsubject));
						emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.fizyandroidbugmessagebody));
						emailIntent.setType("text/plain");
						// ActivityNotFoundException is thrown when no installed app accepts a
						// text/plain ACTION_SEND; a toast is shown instead.
						startActivity(emailIntent);
					}
					catch (ActivityNotFoundException ex)
					{
						FizyConst.displaytoastmessage(MainActivity.this,getString(R.string.thereisnoemailclient),true);
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					dialogButtonResend.setBackgroundColor(0xFFD9D9D9);
				}
				else
				{
					return false;
				}
				return true;
			}
		});

		bugreportdialog.show();
	}

	@Override
	protected void onStart() {
		// applicationWillEnterForeground runs before super.onStart, so a logout it triggers
		// happens before the superclass starts the fragments.
		BugSenseHandler.startSession(this);
		applicationWillEnterForeground();
		super.onStart();
	}

	private void applicationWillEnterForeground(){
		// Work happens only after applicationdidenterbackground set the flag, and the flag is
		// reset first so one return triggers one check. A missing user means logout; otherwise
		// user data is fetched again with this activity as observer.
		if(isAppWentToBg){
			isAppWentToBg = false;
			if (FizyManager.fizyUser == null){//eger userprefs bossa
				FizyConst.afterloggedsystem = false;
				FizyConst.logout(MainActivity.this);
			}
			else
			{
				GetUserDataHttpTask getuserdatahttptask = new GetUserDataHttpTask(this);
				getuserdatahttptask.setCurrentActivity(this);
				getuserdatahttptask.start(this,this,false, "",false);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		BugSenseHandler.closeSession(this);
		applicationdidenterbackground();
	}

	/**
	 * Counts the stop as going to the background only when the window had already lost focus, not
	 * when a back press forced isWindowFocused to true.
	 */
	private void applicationdidenterbackground(){
		if(!isWindowFocused)//bir app baskasina gecti suan burda
			isAppWentToBg = true;
	}

	/**
	 * Example: back on a one-entry stack sets isBackPressed; the focus loss that follows clears it
	 * and keeps isWindowFocused true, so onStop leaves isAppWentToBg false and the next onStart
	 * does no refresh.
	 */
	public void onWindowFocusChanged(boolean hasFocus){
		isWindowFocused = hasFocus;
		if(isBackPressed && !hasFocus){
			isBackPressed = false;
			isWindowFocused = true;
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onBackPressed() {
		// Set when this back press empties the tab's stack and so leaves the screen.
		if((cachedFragments.get(fragmentIX)).size() <= 1)
			MainActivity.isBackPressed = true;

		// Example: [Home, B] pops to [Home] and Home is shown with animation; [Home] pops to empty
		// and the superclass handles the press.
		removelastfragmentsfromlist();
		if((cachedFragments.get(fragmentIX)).size() == 0){
			super.onBackPressed();
		}
		else
		{
			// true skips the same-tab check, which would otherwise stop at the unchanged index.
			showFragment(fragmentIX == -1 ? 0 : fragmentIX, true, false);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The listen-log timer started in onCreate stops with this activity.
		if(listenlogTimer != null)
			listenlogTimer.cancel();
		// Slots are set to null instead of removed, so the static list keeps its length while
		// dropping the fragment stacks.
		if(cachedFragments != null){
			for(int i = 0 ; i < cachedFragments.size() ; i ++){
				cachedFragments.set(i, null);
			}
			System.gc();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		AppEventsLogger.activateApp(this, FizyConst.FACEBOOK_API_ID);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed so the dialog window does not outlive the activity.
		if(bugreportdialog != null)
			bugreportdialog.dismiss();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No options menu is shown; the menu key toggles the drawer in onKeyDown instead.
		return false;
	}

	private class FizyServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Losing the service ends this activity.
			FizyConst.displaytoastmessage(MainActivity.this,getString(R.string.fizyservicelost),true);
			MainActivity.this.finish();
		}

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
			fizyService = ((FizyService.FizyServiceBinder) serviceBinder).getService();
			fizyServiceBound = true;
			// Not forced: if fragmentIX already names a tab, showFragment sees the same index and
			// only closes the drawer; only while it is still -1 is tab 0 shown, with animation.
			showFragment(fragmentIX == -1 ? 0 : fragmentIX, false, false);
		}
	};
	
	private void bindFizyService() {
		// Binding is skipped while bound; BIND_AUTO_CREATE starts the service if needed, and
		// fizyServiceBound becomes true only in onServiceConnected.
		if (fizyServiceBound == false) {
			fizyServiceConnection = new FizyServiceConnection();
			Intent intent = new Intent(MainActivity.this,FizyService.class);
			bindService(intent, fizyServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void unbindFizyService() {
		// Resets all three service fields so bindFizyService can bind again.
		if (fizyServiceBound == true) {
			unbindService(fizyServiceConnection);
			fizyServiceConnection = null;
			fizyService = null;
			fizyServiceBound = false;
		}
	}
	
	/**
	 * Nothing is written, and super is not called, so the superclass never stores its view and
	 * fragment state in outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * The parameter shadows the static field; MainActivity.fragmentIX is the stored tab. Unless
	 * forced, picking the current tab only closes the drawer. The index is stored before the stack
	 * is read, which displaylastfragment relies on; an empty stack returns with the index changed
	 * but the screen untouched.
	 */
	private void showFragment(int fragmentIX, boolean dontcheckcurrentfragment, boolean dontanimate)
	{
		if (dontcheckcurrentfragment == false && MainActivity.fragmentIX == fragmentIX)
		{
			drawerLayout.closeDrawer(drawerMenuFrameLayout);
			return;
		}
		MainActivity.fragmentIX = fragmentIX;
		BaseFragment baseFragment = displaylastfragment(cachedFragments.get(fragmentIX));
		if (baseFragment == null)
		{
			return;
		}

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (dontanimate == false)
		{
			// Enter, exit, pop-enter and pop-exit animations, used only when dontanimate is false.
			fragmentTransaction.setCustomAnimations(R.anim.trans_right_in, R.anim.trans_right_out, R.anim.trans_left_in, R.anim.trans_left_out);
		}
		// The class name becomes the fragment tag, and replace removes whatever the content frame
		// held.
		fragmentTransaction.replace(R.id.contentFrameLayout, baseFragment, baseFragment.getClass().getName());
		// commitAllowingStateLoss avoids the exception that a plain commit throws after the
		// activity's state has been saved.
		fragmentTransaction.commitAllowingStateLoss();
		if(drawerMenuAdapter != null){
			drawerMenuAdapter.setFragmentIX(fragmentIX);
			// Rebuilds the drawer rows after the index change.
			drawerMenuAdapter.notifyDataSetChanged();
		}
		drawerLayout.closeDrawer(drawerMenuFrameLayout);
	}

	private class DrawerMenuListener implements DrawerLayout.DrawerListener {
		@Override
		public void onDrawerStateChanged(int newState) { }

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {}

		@Override
		public void onDrawerOpened(View drawerView) {
			// Fades the floating buttons out over 500 ms; visibility is set to INVISIBLE before
			// the animation, so they stay hidden when it ends. The add-to-playlist button is
			// touched only when the top fragment's class name is exactly that of
			// PlaylistsFragment, so subclasses do not match.
			BaseFragment currentbaseFragment = getcurrentfragment(cachedFragments.get(fragmentIX));
			Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
			fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
			fadeOutAnimation.setDuration(500);
			AnimationSet fadeOutAnimationSet = new AnimationSet(false);
			fadeOutAnimationSet.addAnimation(fadeOutAnimation);

			if(currentbaseFragment != null && currentbaseFragment.getClass().getName().equals("com.velsalin.ui.fragments.PlaylistsFragment") && addtoplaylistbutton.isShown()){
				addtoplaylistbutton.setVisibility(View.INVISIBLE);
				addtoplaylistbutton.setAnimation(fadeOutAnimationSet);
			}
			if(nowplayingbutton.isShown()){
				nowplayingbutton.setVisibility(View.INVISIBLE);
				nowplayingbutton.setAnimation(fadeOutAnimationSet);
			}
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			// Reverses onDrawerOpened with a 1000 ms fade-in, but only when the current tab has a
			// fragment; isShown is false if the view or any ancestor is hidden.
			BaseFragment currentbaseFragment = getcurrentfragment(cachedFragments.get(fragmentIX));
			if (currentbaseFragment != null)
			{
				Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
				fadeInAnimation.setInterpolator(new DecelerateInterpolator());
				fadeInAnimation.setDuration(1000);
				AnimationSet fadeInAnimationSet = new AnimationSet(false);
				fadeInAnimationSet.addAnimation(fadeInAnimation);

				if(nowplayingbutton.isShown() == false)
				{
					nowplayingbutton.setVisibility(View.VISIBLE);
					nowplayingbutton.setAnimation(fadeInAnimationSet);
				}

				if(currentbaseFragment.getClass().getName().equals("com.velsalin.ui.fragments.PlaylistsFragment"))
				{
					if(addtoplaylistbutton.isShown() == false){
						addtoplaylistbutton.setVisibility(View.VISIBLE);
						addtoplaylistbutton.setAnimation(fadeInAnimationSet);
					}
				}
			}
		}
	};

	public static void notifydrawermenuchanged()//fizy drawer menu guncelleme
	{
		// Uses the static adapter created in onCreate, so calling it before then throws
		// NullPointerException.
		drawerMenuAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the top of a stack, or null when it is empty. A null top is popped and the element
	 * below it returned; for example, [Home, A, null] yields A and leaves [Home, A]. The pop goes
	 * through removelastfragmentsfromlist, which acts on the stack at the static fragmentIX, so it
	 * hits this vector only because showFragment stores the index first. Only one trailing null is
	 * handled.
	 */
	private BaseFragment displaylastfragment(Vector relatedbaseFragments){
		if(relatedbaseFragments.size() == 0){
			return null;
		}
		else
		{
			int relatedbasefragmentslength =  relatedbaseFragments.size();

			if(relatedbaseFragments.get(relatedbaseFragments.size()-1) == null){
				relatedbasefragmentslength = (relatedbaseFragments.size()-1);
				removelastfragmentsfromlist();
			}
			return ((BaseFragment)relatedbaseFragments.get(relatedbasefragmentslength -1));
		}
	}

	/**
	 * Peeks at the top without removing anything; returns null for a null or empty stack.
	 */
	private BaseFragment getcurrentfragment(Vector relatedbaseFragments)//fragmentlarin vectorleri
	{
		BaseFragment fragment = null;
		if (relatedbaseFragments != null && relatedbaseFragments.size() != 0)
		{
			int relatedbasefragmentslength =  relatedbaseFragments.size();
			fragment = ((BaseFragment)relatedbaseFragments.get(relatedbasefragmentslength -1));
		}
		return fragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//hardware buttonlara dokununca ne olacak
		super.onKeyDown(keyCode, event);
		boolean isusingmainactivity = true;
		switch (keyCode){
		// Volume keys also reach PlayerFragment.volumeOnKey; the return value then comes from the
		// superclass key-up handler.
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			PlayerFragment.volumeOnKey(keyCode);
			isusingmainactivity = super.onKeyUp(keyCode, event);
			break;
		case KeyEvent.KEYCODE_MENU:
			// Menu toggles the drawer like the drawer button and always consumes the key.
			if (drawerLayout.isDrawerOpen(drawerMenuFrameLayout))
				drawerLayout.closeDrawer(drawerMenuFrameLayout);
			else
				drawerLayout.openDrawer(drawerMenuFrameLayout);
			hidesoftkeyboard();
			isusingmainactivity =  true;
			break;
		default:
			isusingmainactivity = super.onKeyDown(keyCode, event);
			break;
		}
		return isusingmainactivity;
	}
	
	public void hidesoftkeyboard(){//klavyeyi kapat
		// Needs a focused view for its window token; with none, nothing is done.
		if (getCurrentFocus() != null){
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onTaskFinished(Task task, int taskResult) { }

	@Override
	public void lastBreath(Exception arg0) {//burada uygulama patladiginda ne olacak
		// Sets the stored crash flag so the next onCreate shows displaycrashdialog, then resets
		// the reporting library's crash count.
		BugSenseHandler.getTotalCrashesNum();
		BugSenseHandler.getLastCrashID();
		setcrashstate(true);
		BugSenseHandler.clearTotalCrashesNum();
	}

	/**
	 * commit writes synchronously, so the flag is stored before this returns. It needs fizyprefs,
	 * which onCreate sets only for a logged-in user.
	 */
	private void setcrashstate(boolean state){
		SharedPreferences.Editor editor = fizyprefs.edit();
		editor.putBoolean("crashed", state);
		editor.commit();
	}
}
