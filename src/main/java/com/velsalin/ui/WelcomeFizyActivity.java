/*
 * Welcome screen offering Facebook login, account creation and sign-in over a background slideshow
 * of downloaded artist images. The slideshow is a loop: loadArtistBitmap asks Picasso to fill
 * target with image currentImageIX, onBitmapLoaded stores the bitmap and advances the index, and a
 * delayed step runs animatebackgroundimages, which cross-fades to the new image and requests the
 * next. Facebook login opens a session whose callback runs updateView, which fetches the Graph
 * user and starts ConnectWithFacebookHttpTask. onTaskFinished then opens TerminationActivity or
 * shows a register dialog or a toast. The canceled flag, shared by the progress dialog, its
 * 10-second timeout and these callbacks, decides who may dismiss the progress dialog.
 */
package com.velsalin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;
import com.velsalin.core.tasks.ConnectWithFacebookHttpTask;
import com.velsalin.core.tasks.SendVerificationMailHttpTask;
import com.velsalin.core.tasks.Task;
import com.velsalin.core.tasks.TaskObserver;
import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.turkcell.curio.CurioClient;

public class WelcomeFizyActivity extends Activity implements TaskObserver {

    /* CLASS PROPERTIES */
    private FizyApplication fizyApplication;

    /* UI PROPERTIES */
    protected int FADE_IN_TIME = 3500;
    /**
     * The target is kept in a field so that the same object reaches both into and cancelRequest.
     * Picasso holds a Target only weakly, so a local one could be collected before the load ends.
     */
    private Target target;
    /**
     * This is the bitmap on screen and the old layer of the next fade. It starts as the bundled
     * phone_entrance_bg and is replaced by each new slide once its fade begins.
     */
    private Bitmap firstimagedownloadedbitmap;
    /**
     * This holds the latest downloaded slide, the layer faded in next. It is null after a failed
     * load.
     */
    private Bitmap secondimagedownloadedbitmap = null;
    private ImageView artistbackgroundImageView = null;
    /**
     * This index replaces [:IMAGEID] in the image path. It starts at 1 and wraps after 24 to 0, so
     * the loaded sequence is 1, 2, …, 24, 0, 1, …, which is 25 distinct images.
     */
    private int currentImageIX = 1;
    private int artist_photo_image_count = 24;
    /**
     * canceled is true once the user cancels the progress dialog or any task result has arrived.
     * While it is true, neither updateView nor the timeout dismisses the dialog.
     */
    private boolean canceled = false;
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    private ProgressDialog connectfacebookprogressdialog;
    AnimationDrawable artistimageAnimation;
    private Dialog dialog;
    /** Posts the slideshow's next step; onDestroy removes what is still pending. */
    private Handler slideshowHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        fizyApplication = (FizyApplication) getApplication();
        FizyManager.setfizyapplication(fizyApplication);

        super.onCreate(savedInstanceState);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcomefizy);


        // connectfacebookprogressdialog
        connectfacebookprogressdialog = new ProgressDialog(this);
        // Cancelling by back or by touching outside only sets canceled. The Facebook login itself
        // keeps running and may still start the server task.
        connectfacebookprogressdialog.setCancelable(true);
        connectfacebookprogressdialog.setCanceledOnTouchOutside(true);
        connectfacebookprogressdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                canceled = true;
            }
        });

        // prepare buttons and events
        preparebuttonevents();

        // target for slider images
        target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // Whenever the loaded image was index 1, at start and again after each wrap, the
                // step runs at once. Otherwise it waits FADE_IN_TIME (3500 ms), the same length as
                // a fade.
                secondimagedownloadedbitmap = bitmap;
                int DELAY_IN_TIME = FADE_IN_TIME;
                if (currentImageIX == 1) {
                    DELAY_IN_TIME = 0;
                }
                // Example: after image 24 loads the index becomes 0; after image 0 loads it
                // becomes 1 again.
                if (currentImageIX == artist_photo_image_count) {
                    currentImageIX = 0;
                } else {
                    currentImageIX++;
                }
                // The step is posted through slideshowHandler so that onDestroy can remove it if
                // it is still pending.
                slideshowHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatebackgroundimages();
                    }
                }, DELAY_IN_TIME);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // On failure nothing is posted and no further load starts, so the slideshow stops
                // on its current image.
                secondimagedownloadedbitmap = null;
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

        };

        // The bundled background serves as the old layer of the very first cross-fade.
        firstimagedownloadedbitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.phone_entrance_bg);
        artistbackgroundImageView = (ImageView) findViewById(R.id.animatedimageview);

        // This first call starts the load, display, load cycle that keeps the slideshow running.
        loadArtistBitmap();
    }


    private void preparebuttonevents() {
        Button connectwithfacebookButton = (Button) findViewById(R.id.loginwithfacebookaccountButton);
        connectwithfacebookButton.setTypeface(fizyApplication.getLightTypeface());

        connectwithfacebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both values are reset before each attempt. updateView acts only while
                // FACEBOOK_ID is empty, so the reset lets a repeated login reach the server again.
                canceled = false;
                FizyManager.FACEBOOK_ID = "";
                connectwithfacebook();
            }
        });

        // signupbutton
        Button connectwithfizyaccountButton = (Button) findViewById(R.id.loginwithfizyaccountButton);
        connectwithfizyaccountButton.setTypeface(fizyApplication.getLightTypeface());
        connectwithfizyaccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WelcomeFizyActivity.this, CreateNewAccountActivity.class);
                startActivity(intent);
            }
        });

        TextView easywayfindmusictextview = (TextView) findViewById(R.id.easywayfindmusicTextView);
        easywayfindmusictextview.setTypeface(fizyApplication.getRegularTypeface());
        easywayfindmusictextview.setShadowLayer(3, 3, 3, Color.BLACK);

        TextView signintextview = (TextView) findViewById(R.id.signinTextView);
        signintextview.setTypeface(fizyApplication.getBoldTypeface());

        TextView alreadyhaveanaccounttextview = (TextView) findViewById(R.id.alreadyhaveanaccountTextView);
        alreadyhaveanaccounttextview.setTypeface(fizyApplication.getRegularTypeface());

        LinearLayout signinlinearlayout = (LinearLayout) findViewById(R.id.signinLinearLayout);
        signinlinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // this is for launching sign in view
                Intent intent = new Intent();
                intent.setClass(WelcomeFizyActivity.this, LoginFizyAccountActivity.class);
                startActivity(intent);
            }
        });
    }


    private void updateView() {
        final Session session = Session.getActiveSession();
        // The request asks the Graph API for the session's user and reports back through this
        // callback. A null user leaves everything unchanged.
        Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
            // callback after Graph API response with user object
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // The empty-id test admits one connect per attempt. The first callback stores the
                // id, so further session state changes that rerun updateView do nothing until the
                // button resets it.
                if (user != null && "".equals(FizyManager.FACEBOOK_ID)) {

                    // The dialog is dismissed here only if the user has not already cancelled it.
                    if (connectfacebookprogressdialog != null && !canceled && connectfacebookprogressdialog.isShowing()) {
                        connectfacebookprogressdialog.dismiss();
                    }

                    // get facebook identity
                    FizyManager.FACEBOOK_ID = user.getId();
                    String accesstoken = session.getAccessToken();
                    CurioClient.getInstance(WelcomeFizyActivity.this).sendEvent("Membership", "Register#Facebook");
                    FizyApplication.getGaTracker().send(MapBuilder
                            .createEvent("Membership", // Event Category (required)
                                    "Register",    // Event action (required)
                                    "Facebook",   // Event label
                                    null)            // Event value
                            .build());
                    // connect with fizy facebook
                    ConnectWithFacebookHttpTask connectwithfacebookhttptask = new ConnectWithFacebookHttpTask(WelcomeFizyActivity.this, accesstoken);
                    connectwithfacebookhttptask.setCurrentActivity(WelcomeFizyActivity.this);
                    connectwithfacebookhttptask.start(WelcomeFizyActivity.this, WelcomeFizyActivity.this, true, getString(R.string.loggingin), false);
                }
            }
        });
    }


    /**
     * this is for connecting with facebook
     */
    protected void connectwithfacebook() {

        // The dialog is only set up when it is not already showing. The custom layout is applied
        // after show, and its text view is then looked up inside that layout.
        if (connectfacebookprogressdialog != null && !connectfacebookprogressdialog.isShowing()) {
            connectfacebookprogressdialog.show();
            connectfacebookprogressdialog.setContentView(R.layout.custom_progress_dialog);

            TextView customprogressbarTextView = (TextView) connectfacebookprogressdialog.findViewById(R.id.customprogressbarTextView);
            customprogressbarTextView.setText(getString(R.string.connectingfacebook));
        }


        // After 10000 ms, a progress dialog still showing and not cancelled is dismissed and a
        // timeout toast appears. A successful updateView or any task result has already dismissed
        // it or set canceled, making this a no-op. The login itself goes on either way.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (connectfacebookprogressdialog != null && !canceled && connectfacebookprogressdialog.isShowing()) {
                    try {
                        connectfacebookprogressdialog.dismiss();
                    } catch (Exception ex) {
                    }
                    FizyConst.displaytoastmessage(WelcomeFizyActivity.this, getString(R.string.timeoutmessage), true);
                }
            }
        }, 10000);
        Session session = Session.getActiveSession();
        if (session == null) {
            // With no active session, canceled stays cleared too, so the login callback or the
            // timeout closes the progress dialog.
            canceled = false;
        }

        // An existing session that is neither opened nor closed is opened for read with the
        // callback. In every other case openActiveSession is called with login UI allowed (true).
        if (session != null && !session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));

        } else {
            Session.openActiveSession(this, true, statusCallback);
        }
    }

    /**
     * updateView runs on every session state change, errors included. Its own null-user and
     * FACEBOOK_ID checks decide whether anything happens.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            updateView();
        }
    }

    public void animatebackgroundimages() {
        Resources mResources = getResources();
        Drawable[] layers = new Drawable[2];
        // Layer 0 is the image now on screen and layer 1 is the new download. The transition
        // animates between them over FADE_IN_TIME (3500 ms).
        layers[0] = new BitmapDrawable(mResources, firstimagedownloadedbitmap);
        layers[1] = new BitmapDrawable(mResources, secondimagedownloadedbitmap);
        TransitionDrawable td = new TransitionDrawable(layers);
        // The new slide becomes the old layer of the following fade before the next load is
        // requested.
        firstimagedownloadedbitmap = secondimagedownloadedbitmap;
        artistbackgroundImageView.setImageDrawable(td);
        td.reverseTransition(FADE_IN_TIME);
        loadArtistBitmap();
    }

    private void loadArtistBitmap() {
        // String.replace substitutes every [:IMAGEID] in FIZY_ENTRANCE_IMAGE_PATH with the index;
        // for example, index 7 yields the path with 7 in that place.
        Picasso.with(this).load(FizyConst.FIZY_ENTRANCE_IMAGE_PATH.replace("[:IMAGEID]", "" + currentImageIX)).into(target);
    }

    @Override
    public void onDestroy() {
        // Cancelling prevents the target from receiving a bitmap after the screen is gone, and
        // removing the pending step stops the slideshow from starting another load.
        Picasso.with(this).cancelRequest(target);
        slideshowHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (firstimagedownloadedbitmap != null && firstimagedownloadedbitmap.isRecycled()) {
            firstimagedownloadedbitmap.recycle();
        }
        // Both fields are nulled so the finished activity no longer refers to either bitmap.
        firstimagedownloadedbitmap = null;
        if (secondimagedownloadedbitmap != null && secondimagedownloadedbitmap.isRecycled()) {
            secondimagedownloadedbitmap.recycle();
        }
        secondimagedownloadedbitmap = null;
        System.gc();

    }

    @Override
    public void onResume() {
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this, FizyConst.FACEBOOK_API_ID);
        // Username and password values kept in FizyConst by other screens are cleared whenever
        // this screen comes back to the foreground.
        FizyConst.forgetpasswordusername = null;
        FizyConst.registeredpassword = null;
        FizyConst.registeredusername = null;
        super.onResume();
        // When the flag is true it is cleared first, so it acts only once, and this screen then
        // closes itself.
        if (FizyConst.afterloggedsystem) {
            FizyConst.afterloggedsystem = false;
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Session session = Session.getActiveSession();
        // The Facebook login result is passed to the active session, which updates its state and
        // so reaches statusCallback and updateView.
        session.onActivityResult(this, requestCode, resultCode, data);
    }


    @Override
    public void onTaskFinished(Task task, int taskResult) {

        // The branches are checked in order. Any code not matched below falls through to the final
        // branch, which treats the task as a Facebook connect.
        if (taskResult == FizyConst.FIZY_LOGIN_USER_WITH_FACEBOOK_REGISTER_NEW_ACCOUNT_CODE) {
            dialog = new Dialog(this);
            FizyConst.showregisteroncealertwindow(dialog, fizyApplication, this);
        } else if (taskResult == Task.TASK_RESULT_SUCCEED) {
            Intent intent = new Intent();
            // The flag is set to true on a successful login; SplashActivity clears it when it
            // schedules routing, and this class's onResume closes the screen when it finds it
            // true.
            FizyConst.afterloggedsystem = true;
            intent.setClass(this, TerminationActivity.class);
            // NEW_TASK together with CLEAR_TASK discards every activity in the current task, so
            // back from TerminationActivity cannot reach the login screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (taskResult == FizyConst.FIZY_VERIFICATION_MAIL_SENT_SUCCESS_CODE) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The cast follows from the result code: only SendVerificationMailHttpTask is taken to
            // report FIZY_VERIFICATION_MAIL_SENT_SUCCESS_CODE. A null result shows no toast.
            FizyResult fizyresult = ((SendVerificationMailHttpTask) task).getFizyResult();
            if (fizyresult != null) {
                FizyConst.displaytoastmessage(this, fizyresult.getResultMessage(), true);
            }
        } else if (taskResult == Task.TASK_RESULT_FAILED) {
            FizyConst.displaytoastmessage(this, getString(R.string.error), true);
        } else if (taskResult == Task.TASK_RESULT_CONNECTION_PROBLEM) {
            FizyConst.displaytoastmessage(this, getString(R.string.connectionproblem), true);
        } else if (taskResult == Task.TASK_RESULT_TIMEOUT) {
            FizyConst.displaytoastmessage(this, getString(R.string.timeoutmessage), true);
        } else {
            // Any other code is read as a ConnectWithFacebookHttpTask result, and its server
            // message is shown when present.
            FizyResult fizyresult = ((ConnectWithFacebookHttpTask) task).getFizyResult();
            if (fizyresult != null) {
                FizyConst.displaytoastmessage(this, fizyresult.getResultMessage(), true);
            }
        }

        // This is set after every result, so a late timeout or Graph callback leaves the progress
        // dialog alone.
        canceled = true;

    }

    @Override
    protected void onStart() {
        // Curio screen tracking starts in onStart and ends in onStop, so it covers only the time
        // the entrance screen is visible.
        super.onStart();

        //Screen name recording
        CurioClient.getInstance(this).startScreen(this,"Entrance Screen","/entrance");
    }

    @Override
    protected void onStop() {
        super.onStop();

        //End screen recording
        CurioClient.getInstance(this).endScreen(this);
    }
}
