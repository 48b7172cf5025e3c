/*
 * Login screen that starts a LoginFizyAccountHttpTask with the typed username or email and
 * password, and links to the password reset screen. onTaskFinished handles results from that task
 * and from a SendVerificationMailHttpTask, telling them apart by result code. A
 * verification-required result opens the verification dialog, whose mail result later dismisses
 * it. Success sets FizyConst.afterloggedsystem and replaces the whole task with
 * TerminationActivity. onResume reads static values left by the registration and reset screens,
 * either filling only the username or filling both fields and submitting at once.
 */
package com.velsalin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.velsalin.core.tasks.LoginFizyAccountHttpTask;
import com.velsalin.core.tasks.SendVerificationMailHttpTask;
import com.velsalin.core.tasks.Task;
import com.velsalin.core.tasks.TaskObserver;
import com.turkcell.curio.CurioClient;

public class LoginFizyAccountActivity extends Activity implements TaskObserver {

	private String username;
	private String password;
	private FizyApplication fizyApplication;
	/**
	 * Kept so that a later verification-mail success can dismiss the dialog opened for the
	 * verification-required result.
	 */
	private Dialog dialog;
	
	/**
	 * These views are fields because onResume fills them and clicks okButton; onCreate sets them
	 * before the first onResume.
	 */
	private Button okButton;
	private EditText usernameEditText;
	private EditText passwordEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The application is taken before super.onCreate and given to FizyManager, as on the other
		// account screens.
		this.fizyApplication = (FizyApplication) getApplication();
		//set fizy application global object
		FizyManager.setfizyapplication(fizyApplication);
		
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//set animation
		overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
		
		setContentView(R.layout.activity_loginwithfizyaccount);
		
		prepareFieldsAndEvents();
	}

	private void prepareFieldsAndEvents() {
		TextView loginwithfizyaccountTextView=(TextView) findViewById(R.id.loginwithfizyaccountTextView);
		loginwithfizyaccountTextView.setTypeface(fizyApplication.getLightTypeface());
		
		usernameEditText=(EditText) findViewById(R.id.usernameoremailEditText);
		usernameEditText.setTypeface(fizyApplication.getRegularTypeface());
		
		passwordEditText=(EditText) findViewById(R.id.passwordEditText);
		passwordEditText.setTypeface(fizyApplication.getRegularTypeface());
		
		
		//back button
		ImageView backbutton = (ImageView)findViewById(R.id.backButton);
		backbutton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				onBackPressed();
			}
		});
		
		//ok button
		okButton=(Button) findViewById(R.id.okButton);
		okButton.setTypeface(fizyApplication.getRegularTypeface());
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
					// The fields are read on each click, including the click that onResume makes
					// after registration.
					username = usernameEditText.getText().toString();
					password = passwordEditText.getText().toString();
				
					LoginFizyAccountHttpTask loginfizyaccounthttptask=new LoginFizyAccountHttpTask(LoginFizyAccountActivity.this,username,password);
					loginfizyaccounthttptask.setCurrentActivity(LoginFizyAccountActivity.this);
					// The activity is both context and observer, so every outcome comes back to
					// onTaskFinished.
					loginfizyaccounthttptask.start(LoginFizyAccountActivity.this, LoginFizyAccountActivity.this, true, getString(R.string.loggingin),true);
			}
		});
		
		//forget password
		TextView forgetpasswordTextView=(TextView) findViewById(R.id.forgetpasswordTextView);
		forgetpasswordTextView.setTypeface(fizyApplication.getRegularTypeface());
		forgetpasswordTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
					Intent intent=new Intent();
					intent.setClass(LoginFizyAccountActivity.this, ForgotPasswordActivity.class);
					// The reset screen hands a username back through FizyConst, which onResume
					// here reads when it returns.
					startActivity(intent);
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
		
		if(taskResult ==  FizyConst.FIZY_LOGIN_USER_VERIFICATION_REQUIRED_CODE){	
			// A new Dialog is made for each verification-required result and replaces the one in
			// the field.
			dialog = new Dialog(this);
			FizyConst.showverificationalertwindow(dialog, fizyApplication, LoginFizyAccountActivity.this);
		}
		else if(taskResult == Task.TASK_RESULT_SUCCEED){
			
			Intent intent=new Intent();
			
			//signed in from login screen
			FizyConst.afterloggedsystem=true;
			
			// NEW_TASK with CLEAR_TASK clears the existing task, so TerminationActivity becomes
			// its root and Back cannot return to the login screens.
			intent.setClass(LoginFizyAccountActivity.this, TerminationActivity.class);
			//start the termination activity in a new, cleared task
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			
			//kill this activity
			LoginFizyAccountActivity.this.finish();		
			
		}
		else if(taskResult!= Task.TASK_RESULT_CANCELLED){
			if(taskResult == Task.TASK_RESULT_FAILED)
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
			else if(taskResult == FizyConst.FIZY_VERIFICATION_MAIL_SENT_SUCCESS_CODE){
				// The verification dialog is closed only after the mail was sent; on failure it
				// stays open and a toast explains why.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				SendVerificationMailHttpTask sendverificationmailhttptask=(SendVerificationMailHttpTask) task;
				FizyResult fizyresult=sendverificationmailhttptask.getFizyResult();
				if(fizyresult != null){
					FizyConst.displaytoastmessage(this, fizyresult.getResultMessage(),false);	
				}
			}
			else if(taskResult == FizyConst.FIZY_VERIFICATION_MAIL_SENT_FAILED_CODE){

				SendVerificationMailHttpTask sendverificationmailhttptask=(SendVerificationMailHttpTask) task;
				FizyResult fizyresult=sendverificationmailhttptask.getFizyResult();
				if(fizyresult != null){
					FizyConst.displaytoastmessage(this, fizyresult.getResultMessage(),true);
				}
			}
			else{
				// Any remaining code is read as a login failure, and the server's message is shown
				// if the task stored one.
				LoginFizyAccountHttpTask loginfizyaccounthttptask=(LoginFizyAccountHttpTask) task;
				FizyResult fizyresult=loginfizyaccounthttptask.getFizyResult();
				if(fizyresult != null){
					FizyConst.displaytoastmessage(this, fizyresult.getResultMessage(),true); 	
				}
			}
		}

	}
	
	@Override 
	public void onResume(){
		
		//Facebook App Events Activation
		AppEventsLogger.activateApp(this, FizyConst.FACEBOOK_API_ID);
		
		//prefill values saved by the registration or password reset screens
		String settedusername=FizyConst.forgetpasswordusername;
		String settedregisteredpassword=FizyConst.registeredpassword;
		String settedregisteredusername=FizyConst.registeredusername;
		
		// A username from the reset screen takes priority: only the username is filled and focus
		// moves to the password.
		if(settedusername!=null){
			usernameEditText.setText(settedusername);
			passwordEditText.requestFocus();
		}
		else if(settedregisteredusername!=null&&settedregisteredpassword!=null){
			usernameEditText.setText(settedregisteredusername);
			passwordEditText.setText(settedregisteredpassword);
			
			//simulate click event to log in just after registration
			this.okButton.performClick();
		}
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The Curio screen session runs from onStart to onStop.
		CurioClient.getInstance(this)
		.startScreen(this, "Login Screen", "/login");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		CurioClient.getInstance(this).endScreen(this);
	}
	
}
