/*
 * Base for background jobs built on AsyncTask. start records the activity, observer and dialog
 * options, then executes, using the thread-pool executor on Honeycomb and later. onPreExecute can
 * show a custom progress dialog on the UI thread, and doInBackground runs the subclass's perform.
 * onPostExecute, or onCancelled for a cancelled job, dismisses the dialog and reports to the
 * TaskObserver, so the observer hears once either way.
 */
package com.velsalin.core.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.TextView;

import com.velsalin.android.main.R;

public abstract class Task
	extends AsyncTask<Void, Void, Integer>
{
	/**
	 * The first two codes equal HTTP 200 and 201; the 9000-range codes lie outside the HTTP status
	 * range.
	 */
	public static final int TASK_RESULT_SUCCEED = 200;
	public static final int TASK_RESULT_CREATED = 201;
	public static final int TASK_RESULT_FAILED = 9001;
	public static final int TASK_RESULT_TIMEOUT = 9003;
	public static final int TASK_RESULT_CONNECTION_PROBLEM = 9004;
	public static final int TASK_RESULT_CANCELLED = 9999;
	
	private Activity context = null;
	private boolean showProgressDialog = false;
	private ProgressDialog progressDialog = null;
	public String progressDialogMessage = "";
	private TaskObserver taskObserver;
	private boolean isCancelable=false;

	protected void onPreExecute(){
		super.onPreExecute();
		
		// No dialog is shown if the task is already cancelled, if none was requested, or if the
		// activity is finishing.
		if(!this.isCancelled() && showProgressDialog && !context.isFinishing()){
			this.progressDialog = new ProgressDialog(this.context);			
			
			// Only a cancellable dialog cancels the task when dismissed by back or an outside
			// touch; cancel(true) also interrupts the worker thread.
			if(isCancelable){
				this.progressDialog.setCancelable(true);
				this.progressDialog.setCanceledOnTouchOutside(true);
				this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
		            public void onCancel(DialogInterface dialog) {
		                Task.this.cancel(true);
		            }
		        });
			}
			this.progressDialog.show();
			// The custom layout is applied once the dialog is showing, and the message TextView is
			// looked up in that layout.
			this.progressDialog.setContentView(R.layout.custom_progress_dialog);
			TextView customprogressbarTextView = (TextView) this.progressDialog.findViewById(R.id.customprogressbarTextView);
			customprogressbarTextView.setText(this.progressDialogMessage);
		}
	}
	
	protected Integer doInBackground(Void... params){		
		// A cancel that arrives before the worker starts skips perform entirely.
		if(this.isCancelled()){
			return TASK_RESULT_CANCELLED;
		}
		else{
			return this.perform();
		}
	}
	
	/**
	 * Runs on the worker thread; its return value is the result code passed to the observer.
	 */
	public abstract int perform();
	
	protected void onPostExecute(Integer resultCode){
		super.onPostExecute(resultCode);
		// Guards against a cancellation that arrived after perform returned.
		if(!this.isCancelled()){
			if(this.showProgressDialog && this.progressDialog != null){
				this.progressDialog.dismiss();
				this.progressDialog = null;
			}
			
			if(this.taskObserver != null){
				this.taskObserver.onTaskFinished(this, resultCode);
			}
		}		
	}
	
	protected void onCancelled(){
		super.onCancelled();
		if(this.progressDialog != null){
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		if(this.taskObserver != null){
			this.taskObserver.onTaskFinished(this, TASK_RESULT_CANCELLED);
		}		
	}
	
	/**
	 * Call this once per instance, since an AsyncTask can execute only once. The activity must be
	 * non-null whenever a dialog is requested.
	 */
	public void start(Activity context, TaskObserver taskObserver, boolean showProgressDialog, String progressDialogMessage, boolean isCancelable){
		this.context = context;
		this.taskObserver = taskObserver;
		this.showProgressDialog = showProgressDialog;
		this.progressDialog = null;
		this.progressDialogMessage = progressDialogMessage;
		this.isCancelable = isCancelable;
		
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets several
		// tasks run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			this.execute();
		}		
		
	}	
	
	/**
	 * Subclasses supply their own no-argument cancel; it is separate from AsyncTask's
	 * cancel(boolean), which the dialog listener calls.
	 */
	public abstract void cancel();
}
