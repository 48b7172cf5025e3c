/*
 * Connects the home-screen widget to FizyPlayerService. Widget updates forward the IDs of every
 * instance of this provider to the service. Button broadcasts become service start intents that
 * carry one boolean extra naming the requested action.
 */
package com.velsalin.core;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class FizyBigWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ComponentName thisWidget = new ComponentName(context,
				FizyBigWidget.class);
		// Queries all IDs for this provider instead of using appWidgetIds, so the service receives
		// every placed instance.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		Intent intent = new Intent(context.getApplicationContext(),
				FizyPlayerService.class);		
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
		context.startService(intent);
		
	}
	
	/**
	 * Wires a button to a broadcast back to this provider with the given action. All buttons share
	 * request code 0, but their PendingIntents differ by action, so each button keeps its own, and
	 * FLAG_UPDATE_CURRENT refreshes an existing one.
	 */
	private void setwidgetbuttonscallforclick(Context context,
			RemoteViews remoteViews, String action,
			int buttonid) {

		Intent intent = new Intent(context, FizyBigWidget.class);		 
		intent.setAction(action);		 
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(buttonid, pendingIntent);	
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {		
			
		// Each recognised action becomes a boolean extra of the same name. Other broadcasts start
		// no service and go only to super, which dispatches the standard widget callbacks such as
		// onUpdate.
		Intent playerintent=new Intent(context, FizyPlayerService.class);		
		
		if (intent.getAction().equals(FizyPlayerService.PREVIOUS_PLAY))
		{  
			playerintent.putExtra(FizyPlayerService.PREVIOUS_PLAY, true);
			context.startService(playerintent);
			
		}else if(intent.getAction().equals(FizyPlayerService.NEXT_PLAY)){
			playerintent.putExtra(FizyPlayerService.NEXT_PLAY, true);
			context.startService(playerintent);
			
		}else if(intent.getAction().equals(FizyPlayerService.TOGGLE_PLAYBACK)){	
			playerintent.putExtra(FizyPlayerService.TOGGLE_PLAYBACK, true);
			context.startService(playerintent);
			
		}else if(intent.getAction().equals(FizyPlayerService.REPEATSONG_SET)){		
			playerintent.putExtra(FizyPlayerService.REPEATSONG_SET, true);
			context.startService(playerintent);
			
		}else if(intent.getAction().equals(FizyPlayerService.REPEATLIST_SET)){
			playerintent.putExtra(FizyPlayerService.REPEATLIST_SET, true);
			context.startService(playerintent);
			
		}else if(intent.getAction().equals(FizyPlayerService.SHUFFLELIST_SET)){
			playerintent.putExtra(FizyPlayerService.SHUFFLELIST_SET, true);
			context.startService(playerintent);
			
		}
		super.onReceive(context, intent);
	}
	
}
