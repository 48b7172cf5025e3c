/*
 * Launch screen that registers the application and this activity with FizyManager, sets
 * FizyConst.firstRun, and then takes one of two routes. When the launch intent carries the
 * openInNativeWebBrowser deep link, it hands an http or https target to an external browser and
 * skips the version check. Otherwise it starts CheckVersionHttpTask with itself as observer.
 * onTaskFinished then either shows a dialog that sends the user to the store listing, or waits
 * 2000 ms and routes a verified stored user to TerminationActivity and anyone else to
 * WelcomeFizyActivity.
 */
package com.velsalin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;
import com.velsalin.core.tasks.CheckVersionHttpTask;
import com.velsalin.core.tasks.Task;
import com.velsalin.core.tasks.TaskObserver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends Activity implements TaskObserver {
    /* CLASS PROPTERTIES */
    private FizyApplication fizyApplication;

    /* DIALOG PROPERTIES */
    private Dialog updateversiondialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        fizyApplication = (FizyApplication) getApplication();
        FizyManager.setfizyapplication(fizyApplication);
        FizyManager.setfizyactivity(this);

        // FizyConst.firstRun is a shared static flag, so every launch through this screen sets it
        // to true for any code that reads it later.
        FizyConst.firstRun = true;

        super.onCreate(savedInstanceState);

        // MATCH_PARENT for width and height, together with FLAG_FULLSCREEN, lets the splash also
        // cover the status bar.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        TextView versionNumberTextView=(TextView)findViewById(R.id.versionNumberTextView);
        versionNumberTextView.setTypeface(fizyApplication.getRegularTypeface());

        // Each signing certificate of the package named com.velsalin is fed into a SHA (SHA-1)
        // MessageDigest. A missing package or digest algorithm is swallowed, so the splash carries
        // on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.velsalin",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        // The prefix may appear anywhere in the data URI's string. In this branch no version check
        // runs, so the splash neither routes on nor finishes itself.
        if (getIntent().getData() != null && getIntent().getData().toString().contains("fizy://openInNativeWebBrowser?url=")) {
            Uri currenturi = getIntent().getData();
            String migrateUrl = currenturi.toString();
            // Removing the prefix leaves everything after url= as the target string.
            migrateUrl=migrateUrl.replace("fizy://openInNativeWebBrowser?url=","");
            // A remainder of two characters or fewer is ignored and nothing is opened.
            if(migrateUrl!=null && migrateUrl.length()>2){
                Uri browserUri = Uri.parse(migrateUrl);
                String browserScheme = browserUri.getScheme();
                // The scheme is compared case-insensitively. A target with no scheme gives null
                // from getScheme, which equalsIgnoreCase rejects, so only http and https targets
                // are opened.
                if ("http".equalsIgnoreCase(browserScheme) || "https".equalsIgnoreCase(browserScheme)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, browserUri);
                    // CATEGORY_BROWSABLE limits resolution to activities that accept links opened
                    // from a browser context.
                    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(browserIntent);
                }
            }
        }else{
            /* check version */
            checkversion();
        }
    }




    /**
     * CHECK THE CURRENT SOFTWARE VERSION
     */
    private boolean checkversion() {
        // The method always returns false. The real outcome arrives later in onTaskFinished,
        // because this activity is passed to start as the observer.
        boolean returnfromthis_method = false;

        // start check version control
        CheckVersionHttpTask checkversionhttptask = new CheckVersionHttpTask(this);
        checkversionhttptask.setCurrentActivity(this);
        checkversionhttptask.start(this, this, false, "", false);

        return returnfromthis_method;

    }


    /**
     * CHECK USER STATUS (LOGGED OR NOT LOGGED)
     */
    private void checkuserstate(){

        // Only a stored user whose getIsverified is true counts as logged in. A null user or an
        // unverified one goes to WelcomeFizyActivity.
        boolean isLogged=false;
        Intent intent = new Intent();

        //Load user info
        FizyManager.loadUser();

        if(FizyManager.fizyUser!=null){
            if(FizyManager.fizyUser.getIsverified()){
                //User logged
                isLogged=true;
            }
        }

        if(isLogged){
            intent.setClass(this, TerminationActivity.class);
        }else{
            intent.setClass(this, WelcomeFizyActivity.class);
        }

        startActivity(intent);
        // Finishing the splash removes it from the back stack, so back on the next screen does not
        // return here.
        finish();


    }


    @Override
    public void onBackPressed() {
        // Once finish has run, isFinishing is true, so a routing Runnable still pending from
        // onTaskFinished does nothing.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this, FizyConst.FACEBOOK_API_ID);
        super.onResume();
    }


    /* TASK LISTENER */
    @Override
    public void onTaskFinished(Task task, int taskResult) {

            // Every result other than FIZY_REQUIRE_UPDATE_VERSION, including failures and
            // timeouts, takes the normal routing path.
            if (taskResult == FizyConst.FIZY_REQUIRE_UPDATE_VERSION) {
                displayupdaterequiredialog(task);
            } else {
                // Routing waits 2000 ms after the check, so the splash stays visible at least that
                // long. A splash finished meanwhile, by back, routes nowhere.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing())
                            checkuserstate();
                    }
                }, 2000);
                // The flag is cleared when routing is scheduled. WelcomeFizyActivity.onResume
                // closes itself when this flag is true, so starting false keeps a freshly opened
                // welcome screen on display.
                FizyConst.afterloggedsystem = false;
            }

    }


    /* DISPLAY ALERT WINDOW */
    private void displayupdaterequiredialog(Task task) {
        // custom dialog
        updateversiondialog = new Dialog(this);
        // The platform requires requestWindowFeature to be called before setContentView, so this
        // order must stay.
        updateversiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the custom layout draw its own shape without the
        // default dialog frame.
        updateversiondialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        updateversiondialog.setContentView(R.layout.custom_alert_window);
        updateversiondialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button dialogButtonOK = (Button) updateversiondialog.findViewById(R.id.dialogButtonOK);

        // The alert layout's email-verification views are reused here as the title and message of
        // the update notice.
        TextView emailverificationtitletextview = (TextView) updateversiondialog.findViewById(R.id.emailverificationtitleTextView);
        emailverificationtitletextview.setText(getString(R.string.information));

        TextView emailverificationdescriptiontextview = (TextView) updateversiondialog.findViewById(R.id.emailverificationdescriptionTextView);
        // This cast holds because CheckVersionHttpTask is the only task this activity starts. The
        // server's result message becomes the dialog text.
        FizyResult fizyresult = ((CheckVersionHttpTask) task).getFizyResult();
        emailverificationdescriptiontextview.setText(fizyresult.getResultMessage());
        // Only the second button stays visible, relabelled with the OK string.
        dialogButtonOK.setVisibility(View.GONE);

        // if button is clicked, close the custom dialog
        final Button dialogButtonResend = (Button) updateversiondialog.findViewById(R.id.dialogButtonResend);
        dialogButtonResend.setTypeface(fizyApplication.getBoldTypeface());
        dialogButtonResend.setText(getString(R.string.ok));

        // A touch listener gives press feedback. DOWN greys the button, UP clears the colour and
        // acts, and any other action returns false so default handling still sees it.
        dialogButtonResend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean eventconsumed = true;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialogButtonResend.setBackgroundColor(0x00FFFFFF);
                    updateversiondialog.dismiss();

                    // go to system market
                    final String appPackageName = getPackageName();

                    try {
                        // This opens the store app page for this package. If no activity handles
                        // that URI, the web store page for the same package id is opened instead.
                        // The splash does not route on afterwards.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dialogButtonResend.setBackgroundColor(0xFFD9D9D9);
                } else {
                    eventconsumed = false;
                }

                return eventconsumed;

            }
        });

        updateversiondialog.show();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Because the version check runs only from onCreate, a dialog dismissed here is not shown
        // again when the activity resumes.
        if(updateversiondialog!=null){
            updateversiondialog.dismiss();
        }
    }



}
