/*
 * Decides whether a termination notice applies, and either shows it or passes on to MainActivity.
 * onCreate starts CheckTerminationHttpTask with itself as observer. When the task finishes,
 * whatever its result code, FizyManager.getTerminationData is read. A non-null record with a true
 * termination state has its link loaded into a WebView; anything else opens MainActivity and
 * finishes this screen. onStart and onStop bracket the Curio screen record.
 */
package com.velsalin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyTerminationData;
import com.velsalin.core.tasks.CheckTerminationHttpTask;
import com.velsalin.core.tasks.Task;
import com.velsalin.core.tasks.TaskObserver;
import com.turkcell.curio.CurioClient;

public class TerminationActivity extends Activity implements TaskObserver {

    /* CLASS PROPERTIES */
    private FizyApplication fizyApplication;


    /* UI PROPERTIES */
    private WebView terminationWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        fizyApplication = (FizyApplication) getApplication();
        FizyManager.setfizyapplication(fizyApplication);

        // No content view is set in onCreate, so the screen stays empty until onTaskFinished picks
        // what to show.
        super.onCreate(savedInstanceState);

        /* START CHECK TERMINATION TASK */
        CheckTerminationHttpTask checkTerminationHttpTask=new CheckTerminationHttpTask(this);
        checkTerminationHttpTask.setCurrentActivity(this);
        checkTerminationHttpTask.start(this,this,false,"",false);


    }


    /**
     * taskResult is not consulted; the decision rests only on the termination data FizyManager
     * holds after the task.
     */
    @Override
    public void onTaskFinished(Task task,int taskResult) {

        /* GET TERMINATION DATA */
        FizyTerminationData fizyTerminationData = FizyManager.getTerminationData();

        /* START ACTIVITY DEPENDING ON TERMINATION */
        if(fizyTerminationData!=null && fizyTerminationData.getTerminationState()) {
            /* TERMINATION EXISTING, LOAD ACTIVITY_TERMINATION LAYOUT */
            setContentView(R.layout.activity_termination);


            /* INIT WEBVIEW */
            terminationWebView = (WebView) findViewById(R.id.terminationWebView);
            terminationWebView.loadUrl(fizyTerminationData.getTerminationLink());


        }else{
            /* TERMINATION NOT EXISTING, START MAINACTIVITY */
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            // Finishing here keeps back from MainActivity out of this screen.
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Screen name recording
        CurioClient.getInstance(this).startScreen(this,"Termination Screen","/termination");
    }

    @Override
    protected void onStop() {
        super.onStop();

        //End screen recording
        CurioClient.getInstance(this).endScreen(this);
    }


}
