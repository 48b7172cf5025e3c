/*
 * Registration screen that collects a username, password, repeated password and email, and starts
 * a RegisterFizyAccountHttpTask only when the two passwords match. The same click logs the attempt
 * to Curio and Google Analytics. When the task reports success, onTaskFinished opens
 * LoginFizyAccountActivity and leaves the username and password in static FizyConst fields, which
 * the login screen's onResume uses to fill its form and log in at once. onResume here clears those
 * fields and the reset-password username, so values from earlier visits cannot prefill the login
 * screen. Every other result is shown as a toast.
 */
package com.velsalin.ui;

import android.app.Activity;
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
import com.velsalin.core.tasks.RegisterFizyAccountHttpTask;
import com.velsalin.core.tasks.Task;
import com.velsalin.core.tasks.TaskObserver;
import com.google.analytics.tracking.android.MapBuilder;
import com.turkcell.curio.CurioClient;

public class CreateNewAccountActivity extends Activity implements TaskObserver {

	/**
	 * Kept as fields because onTaskFinished needs the submitted username and password after the
	 * task has finished.
	 */
	private String username;
	private String password;
	private String emailaddress;
	private String retypepassword;
	
	private FizyApplication fizyApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The application object is taken before super.onCreate and handed to FizyManager, so code
		// that reaches it through FizyManager works from this screen.
		this.fizyApplication = (FizyApplication)getApplication();
		//set fizy application global object
		FizyManager.setfizyapplication(fizyApplication);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The layout must be set before prepareFieldsAndEvents, which looks up its views by id.
		setContentView(R.layout.activity_createfizyaccount);
		
		//set animation
		overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
		
		prepareFieldsAndEvents();
		
	}
	
	
	private void prepareFieldsAndEvents(){
		
		ImageView backbutton = (ImageView)findViewById(R.id.backButton);
		backbutton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				onBackPressed();
			}
		});
		
		TextView createfizyaccountTextView=(TextView) findViewById(R.id.createfizyaccountTextView);
		createfizyaccountTextView.setTypeface(fizyApplication.getLightTypeface());
		
		// Declared final so the OK click listener can read the fields when it runs.
		final EditText usernameEditText=(EditText) findViewById(R.id.usernameEditText);
		usernameEditText.setTypeface(fizyApplication.getRegularTypeface());
		
		final EditText passwordEditText=(EditText) findViewById(R.id.passwordEditText);
		passwordEditText.setTypeface(fizyApplication.getRegularTypeface());
		
		final EditText emailaddressEditText=(EditText) findViewById(R.id.emailaddressEditText);
		emailaddressEditText.setTypeface(fizyApplication.getRegularTypeface());
		
		final EditText retypepasswordEditText=(EditText) findViewById(R.id.retypepasswordEditText);
		retypepasswordEditText.setTypeface(fizyApplication.getRegularTypeface());
		
		//ok button
		Button okButton=(Button) findViewById(R.id.okButton);
		okButton.setTypeface(fizyApplication.getRegularTypeface());
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					// The values are read again on each click, so the latest typed text is sent.
					username = usernameEditText.getText().toString();
					
					password = passwordEditText.getText().toString();
					
					emailaddress = emailaddressEditText.getText().toString();
					
					retypepassword = retypepasswordEditText.getText().toString(); 
				
					//check passwords are same or not
					if(retypepassword.equals(password)){
						
						com.turkcell.curio.CurioClient.getInstance(CreateNewAccountActivity.this).sendEvent("Membership", "Register#Email Address");
						
						FizyApplication.getGaTracker().send(MapBuilder.createEvent("Membership", "Register", "Email Address",null).build());
						
						// The activity is both the task's context and its observer, so the result
						// comes back to onTaskFinished below.
						RegisterFizyAccountHttpTask registerfizyaccounthttptask=new RegisterFizyAccountHttpTask(CreateNewAccountActivity.this,username,password,retypepassword,emailaddress);
						registerfizyaccounthttptask.setCurrentActivity(CreateNewAccountActivity.this);
						registerfizyaccounthttptask.start(CreateNewAccountActivity.this, CreateNewAccountActivity.this, true, getString(R.string.registering),false);
					}
					else
					{
						FizyConst.displaytoastmessage(CreateNewAccountActivity.this,getString(R.string.passwordnotmatch),true);
					}
			}
		});

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the right-hand transition, the reverse of the left-hand one used on entry.
		overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
	}
	
	
	@Override 
	public void onResume(){
		//Facebook App Events Activation
		AppEventsLogger.activateApp(this, FizyConst.FACEBOOK_API_ID);
		
		//reset the values used to prefill the login screen
		FizyConst.forgetpasswordusername=null;
		FizyConst.registeredpassword=null;
		FizyConst.registeredusername=null;

		// The static fields are cleared before super.onResume, so nothing left from a previous
		// visit survives.
		super.onResume();
	}

	@Override
	public void onTaskFinished(Task task, int taskResult) {
		// Success is signalled by a FizyConst code rather than Task.TASK_RESULT_SUCCEED.
		if(taskResult ==  FizyConst.FIZY_REGISTER_USER_SUCCESS_CODE) {
			
			//user successful registered, send info to login screen to login automatically
			Intent intent=new Intent();
			intent.setClass(this, LoginFizyAccountActivity.class);
			
			// The login screen is only launched here and its onResume runs after this callback
			// returns, so the static fields set just below are in place when it reads them.
			startActivity(intent);
			
			FizyConst.registeredusername=this.username;
			FizyConst.registeredpassword=this.password;
	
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
			// Any other code, including a rejection from the server, is taken as coming from the
			// registration task, and its stored message is shown if there is one.
			RegisterFizyAccountHttpTask registerfizyaccounthttptask=(RegisterFizyAccountHttpTask) task;
			FizyResult fizyresult=registerfizyaccounthttptask.getFizyResult();
			if(fizyresult != null){
				FizyConst.displaytoastmessage(this, fizyresult.getResultMessage(),true);
			}
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// A Curio screen session starts in onStart and ends in onStop, so each visible period
		// counts as one visit.
		CurioClient.getInstance(this)
		.startScreen(this, "Registration Screen", "/registration");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		CurioClient.getInstance(this).endScreen(this);
	}
	
	

}
