package com.nordenix.pregnancywidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

//redraws every widget on DATE_CHANGED (see the manifest), so the weeks move on by themselves.
public class DateBoradcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppWidgetManager wm = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = wm.getAppWidgetIds(new ComponentName(context, PregnancyWidgetProvider.class));
		PregnancyWidgetProvider.updateDisp(context, wm, appWidgetIds);
	}
}
