/*
 * Password reset screen that sends the entered username or email in a
 * SendResetPasswordMailHttpTask and counts the attempt in Curio and Google Analytics. On success
 * it logs a success event and shows a custom dialog with the server's message. Tapping the
 * dialog's OK stores the entered value in FizyConst.forgetpasswordusername and goes back to the
 * login screen, whose onResume puts it into its username field. onResume here clears that value
 * and the registration values first, so only a finished reset passes a username back. Other
 * results are shown as toasts.
 */
package com.velsalin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;
import com.velsalin.core.tasks.SendResetPasswordMailHttpTask;
import com.velsalin.core.tasks.Task;
import com.velsalin.core.tasks.TaskObserver;
import com.google.analytics.tracking.android.MapBuilder;
import com.turkcell.curio.CurioClient;

public class ForgotPasswordActivity extends Activity implements TaskObserver {

	private FizyApplication fizyApplication;
	/**
	 * Kept as a field so the dialog's OK handler can pass the submitted value to the login screen.
	 */
	private String usernameoremail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.fizyApplication = (FizyApplication)getApplication();
		//set fizy application global object
		FizyManager.setfizyapplication(fizyApplication);
		// The application is taken before super.onCreate and given to FizyManager, as on the other
		// account screens.
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_forgotpassword);
		//set animation
		overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
		
		prepareFieldsAndEvents();
	}
	

private void prepareFieldsAndEvents(){

	
	//back button
	ImageView backbutton = (ImageView)findViewById(R.id.backButton);
	backbutton.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
			onBackPressed();
		}
	});
	
	
	TextView forgetpasswordTextView=(TextView) findViewById(R.id.forgetpasswordTextView);
	forgetpasswordTextView.setTypeface(fizyApplication.getLightTypeface());
	
	// The text is read only when OK is clicked, and nothing checks it locally; an empty value is
	// sent as is.
	final EditText usernameEditText=(EditText) findViewById(R.id.usernameoremailEditText);
	usernameEditText.setTypeface(fizyApplication.getRegularTypeface());
	
	//ok button
	Button okButton=(Button) findViewById(R.id.okButton);
	okButton.setTypeface(fizyApplication.getRegularTypeface());
	okButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
						
				usernameoremail = usernameEditText.getText().toString();
				
				com.turkcell.curio.CurioClient.getInstance(ForgotPasswordActivity.this).sendEvent("Membership", "Password Recovery#Total Attemps");
				
				FizyApplication.getGaTracker().send(MapBuilder.createEvent("Membership", "Password Recovery", "Total Attemps",null).build());
				// The activity is both context and observer, so the task's outcome arrives in
				// onTaskFinished.
				SendResetPasswordMailHttpTask sendresetpasswordmailhttptask=new SendResetPasswordMailHttpTask(ForgotPasswordActivity.this,usernameoremail);
				sendresetpasswordmailhttptask.setCurrentActivity(ForgotPasswordActivity.this);
				sendresetpasswordmailhttptask.start(ForgotPasswordActivity.this, ForgotPasswordActivity.this, true, getString(R.string.resetting),true);
		}
	});
}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
	}

	@Override
	public void onTaskFinished(Task task, int taskResult) {
		
		// Google Analytics logs success whether or not the task stored a result; the dialog only
		// appears when a FizyResult exists.
		if(taskResult ==  Task.TASK_RESULT_SUCCEED) {
			
			SendResetPasswordMailHttpTask sendresetpasswordmailhttptask=(SendResetPasswordMailHttpTask) task;
			FizyResult fizyresult=sendresetpasswordmailhttptask.getFizyResult();
			
			FizyApplication.getGaTracker().send(MapBuilder.createEvent("Membership", "Password Recovery", "Successful Transaction",null).build());
			
			if (fizyresult != null){
				
				showresetpasswordalertwindow(fizyresult.getResultMessage());
			}
		}
		else if(taskResult == Task.TASK_RESULT_FAILED)
		{
			FizyConst.displaytoastmessage(this, getString(R.string.error),true);
		}
		else if(taskResult == Task.TASK_RESULT_CONNECTION_PROBLEM)
		{
			FizyConst.displaytoastmessage(this, getString(R.string.connectionproblem),true);
		}
		else if(taskResult == Task.TASK_RESULT_TIMEOUT)
		{
			FizyConst.displaytoastmessage(this, getString(R.string.timeoutmessage),true);
		}
		else {
			// Any other code is read from the reset task's FizyResult; without one, nothing is
			// shown.
			SendResetPasswordMailHttpTask sendresetpasswordmailhttptask=(SendResetPasswordMailHttpTask) task;
			FizyResult fizyresult=sendresetpasswordmailhttptask.getFizyResult();
			if(fizyresult != null){
				FizyConst.displaytoastmessage(this, fizyresult.getResultMessage(),true);
			}
		}

	}
	
	
	/**
	 * Shows the server's reset message in a borderless dialog whose OK button returns to the
	 * previous screen.
	 */
	private void showresetpasswordalertwindow(String usermessage){
		
		final Dialog dialog = new Dialog(this);
		// Must come before setContentView, because Android only accepts window features before the
		// content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //setting custom layout to dialog
	    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.reset_password_alert_window);
		// Set after setContentView so the window wraps the layout instead of taking its default
		// size.
		dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		//ok button
		final Button dialogButtonOK=(Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButtonOK.setTypeface(fizyApplication.getBoldTypeface());
		
		//set message
		final TextView usermessagetextview=(TextView) dialog.findViewById(R.id.usermessageTextView);
		usermessagetextview.setText(usermessage);
		usermessagetextview.setTypeface(fizyApplication.getRegularTypeface());
	
		dialogButtonOK.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The return value tells Android whether the touch was consumed: true for down and
				// up, false for other actions such as move.
				boolean enabled = false;
				if(event.getAction() == MotionEvent.ACTION_UP) {
					//save this username to use at login page
					FizyConst.forgetpasswordusername=usernameoremail;
					dialog.dismiss();
					//return to the login page
					onBackPressed();
					enabled = true;
				}
				else if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Greys the button while it is pressed, as simple touch feedback.
					dialogButtonOK.setBackgroundColor(0xffd9d9d9);
					enabled = true;
				}
				return enabled;
			}
		});
		
        

        dialog.show();
	}

	
	@Override 
	public void onResume(){
		//Facebook App Events Activation
		AppEventsLogger.activateApp(this, FizyConst.FACEBOOK_API_ID);
		
		//reset the values used to prefill the login screen
		FizyConst.forgetpasswordusername=null;
		FizyConst.registeredpassword=null;
		FizyConst.registeredusername=null;
		// The values are cleared before super.onResume, so a username is only handed back when the
		// dialog's OK sets it.
		super.onResume();
	}
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The Curio screen session matches the visible period: started in onStart, ended in
		// onStop.
		CurioClient.getInstance(this)
		.startScreen(this, "Reset Password Screen", "/resetPassword");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		CurioClient.getInstance(this).endScreen(this);
	}
	

}
