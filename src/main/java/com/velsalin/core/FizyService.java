/*
 * Runs a started service that hands out a FizyManager through a local binder. onStartCommand
 * creates the binder and manager on the first start, tracked by the static started flag, and again
 * when it receives a null intent; onDestroy drops both and clears the flag. The binder exists only
 * after a start, so a client binding before startService receives null.
 */
package com.velsalin.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class FizyService extends Service
{
    /**
     * Static, so isStarted can be checked without a bound instance.
     */
    private static boolean started = false;
    
    private FizyManager fizyManager;
    private FizyServiceBinder fizyServiceBinder;
    
    public static boolean isStarted()
    {
        return started;
    }
    
    @Override
    public void onCreate()
    {
        Log.i("fizy", "FizyService.onCreate()");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startID)
    {
        if (!started || intent == null)
        {
            fizyServiceBinder = new FizyServiceBinder();
            fizyManager = new FizyManager();
            started = true;
        }
        
        Log.i("fizy", "FizyService.onStartCommand()");
        
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand with a null intent, which the check above handles.
        return Service.START_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i("fizy", "FizyService.onBind()");
        
        return fizyServiceBinder;
    }
    
    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.i("fizy", "FizyService.onUnbind()");
        
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }
    
    @Override
    public void onRebind(Intent intent)
    {
        Log.i("fizy", "FizyService.onRebind()");
    }
    
    @Override
    public void onDestroy()
    {
        if (started)
        {
            fizyServiceBinder = null;
            fizyManager = null;
            
            started = false;
        }
        
        Log.i("fizy", "FizyService.onDestroy()");
    }
    
    public class FizyServiceBinder extends Binder
    {
        public FizyService getService()
        {
            return FizyService.this;
        }
    }
    
    public FizyManager getFizyManager()
    {
        return fizyManager;
    }    
}
