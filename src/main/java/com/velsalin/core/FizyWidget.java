/*
 * Home-screen widget provider that hands all of its work to FizyPlayerService. On each update it
 * collects the ids of every instance of this widget and sends them to the service, which redraws
 * the views. Button clicks come back to this provider as broadcasts whose action is one of the
 * service's command constants. onReceive turns each such action into a service start carrying a
 * boolean extra named after that same constant.
 */
package com.velsalin.core;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class FizyWidget extends AppWidgetProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) 
	{
	    ComponentName thisWidget = new ComponentName(context, FizyWidget.class);
	    // Asks for every id registered for this provider rather than using only the appWidgetIds
	    // passed in, so the service gets every placed instance at once.
	    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	    
	    // Call the intent to playerservice and pass it the ids, this is used to update the widget views.
	    Intent intent = new Intent(context.getApplicationContext(), FizyPlayerService.class);
	    intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
	    context.startService(intent);
	}
	
	private void setwidgetbuttonscallforclick(Context context, RemoteViews remoteViews, String action, int butid) 
	{
        Intent intent = new Intent(context, FizyWidget.class);
        intent.setAction(action);
        PendingIntent clickpending = android.app.PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(butid, clickpending);
    }
	
	@Override
	public void onReceive(final Context context, Intent intent) 
	{
		// One service intent is shared by all branches. At most one branch matches; it adds its
		// extra and starts the service, and an action that matches none starts nothing.
		final Intent playerintent = new Intent(context, FizyPlayerService.class);
		if(intent.getAction().equals(FizyPlayerService.PREVIOUS_PLAY))
		{
			playerintent.putExtra(FizyPlayerService.PREVIOUS_PLAY, true);
			context.startService(playerintent);
		}
		else if(intent.getAction().equals(FizyPlayerService.NEXT_PLAY))
		{
			playerintent.putExtra(FizyPlayerService.NEXT_PLAY, true);
			context.startService(playerintent);
		}
		else if(intent.getAction().equals(FizyPlayerService.TOGGLE_PLAYBACK))
		{
			playerintent.putExtra(FizyPlayerService.TOGGLE_PLAYBACK, true);
			context.startService(playerintent);
		}
		else if(intent.getAction().equals(FizyPlayerService.REPEATSONG_SET))
		{
			playerintent.putExtra(FizyPlayerService.REPEATSONG_SET, true);
			context.startService(playerintent);
		}
		else if(intent.getAction().equals(FizyPlayerService.REPEATLIST_SET))
		{
			playerintent.putExtra(FizyPlayerService.REPEATLIST_SET, true);
			context.startService(playerintent);
		}
		else if(intent.getAction().equals(FizyPlayerService.SHUFFLELIST_SET))
		{
			playerintent.putExtra(FizyPlayerService.SHUFFLELIST_SET, true);
			context.startService(playerintent);
		}
		// Called after the command handling so standard widget broadcasts, such as update
		// requests, still reach onUpdate through the base class.
		super.onReceive(context, intent);
	}
}
