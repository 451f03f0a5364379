package com.nordenix.pregnancywidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

public class PregnancyWidgetProvider extends AppWidgetProvider {
	
	/**
	 * The tag used to log
	 */
	private static final String TAG = "PregnancyWidget";
	/**
	 * Holds the figures from the most recent updateDisp call.
	 */
	private static PregnancyData pd = null;

	@Override
	public void onUpdate(Context context, AppWidgetManager awmanager,
			int[] appWidgetIds) {
        updateDisp(context, awmanager, appWidgetIds);        
	}

	@Override
	public void onEnabled(Context context) {
		//load the saved settings
		PWConfiguration.getPrefs(context);
		
		// Enable the receiver
        PackageManager pm = context.getPackageManager();
        // Enables the DateBoradcastReceiver component while this widget is in use. DONT_KILL_APP
        // keeps the running process alive.
        pm.setComponentEnabledSetting(new ComponentName(context, DateBoradcastReceiver.class),
									PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
									PackageManager.DONT_KILL_APP);
	}
	
	
	/**
	 * update the display info---
	 */
	public static void updateDisp(Context context, AppWidgetManager awmanager,
			int[] appWidgetIds){
        	// Re-read on every call, so saves from PWConfiguration show up on the next refresh.
        	PWConfiguration.getPrefs(context);
        	int zs = PWConfiguration.zhishi;
        	int year = PWConfiguration.year;
        	int month = PWConfiguration.month;
        	int day = PWConfiguration.day;
	        if( (year != PWConfiguration.INVALID) && (month != PWConfiguration.INVALID) && (day != PWConfiguration.INVALID)){
	                //update the info.
	                int[] weeksdata = WeeklyDataReader.getWeekNo(year, month, day);
	                // Weeks up to 7 borrow the week 8 data and are shown with a "<" prefix,
	                // matching the configuration screen.
	                if(weeksdata[0] > 7){
	                    pd = PWConfiguration.getPregnancyData(context, weeksdata[0], zs);
	                }else{
	                    pd = PWConfiguration.getPregnancyData(context, 8, zs);
	                }
	        	// Perform this loop procedure for each App Widget that belongs to this provider
	        	final int count = appWidgetIds.length;
	        	// Every widget gets the same figures, with a tap that opens PWConfiguration.
	        	for (int i=0; i<count; i++) {
	        		int appWidgetId = appWidgetIds[i];
		        	// Get the layout for the App Widget and attach an on-click listener
		        	// to its layout
		        	RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.pregnancypidgetui);
		
		    		//add the event: start onclick activity
		        	Intent intent = new Intent(context, PWConfiguration.class);
		    		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		    		rv.setOnClickPendingIntent(R.id.NewBaLinearLayout01, pendingIntent);
		    		
		    		if(pd != null){
		    			rv.setTextViewText(R.id.TVHeight, (weeksdata[0]>7?"":"<") + pd.getHeight());
		        		rv.setTextViewText(R.id.TVWeeks, "" + weeksdata[0] + "w+" + weeksdata[1]);
		        		rv.setTextViewText(R.id.TVWeight, (weeksdata[0]>7?"":"<") + pd.getWeight());
		        		rv.setTextViewText(R.id.TVMomWeiAdded, (weeksdata[0]>7?"":"<") + pd.getMomweightadded());
		    		}else{
		    			rv.setTextViewText(R.id.TVWeeks, "error occured");
		    		}
		        		
		    		// Tell the AppWidgetManager to perform an update on the current app widget
		    		awmanager.updateAppWidget(appWidgetId, rv);
	        	}
	        }
	}
}
