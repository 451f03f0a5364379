/*
 * Reads per-week baby and mother figures from the weekdata XML resource and works out how many
 * weeks and days have passed since a given date. readWeeklyData parses the whole document and
 * keeps only the values under the WeekData entry that matches the requested week. getWeekNo gives
 * the week number that both PWConfiguration and PregnancyWidgetProvider pass to it.
 */
package com.nordenix.pregnancywidget;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.format.DateUtils;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.Calendar;

//a class for reading the weekly data
public class WeeklyDataReader {

	/**
	 * The tag used to log
	 */
	private static final String TAG = "WeeklyDataReader";
	/**
	 * The instance that the last readWeeklyData call filled and returned; each call starts a new one.
	 */
	private static PregnancyData pdata = new PregnancyData();

	/**
	 * Child tags count only while the last WeekData value equals currentweek. If no entry matches,
	 * the fields keep their PregnancyData defaults.
	 */
	public static PregnancyData readWeeklyData(Context context, int currentweek){
		pdata = new PregnancyData();
		try (XmlResourceParser wiaxml = context.getResources().getXml(
					R.xml.weekdata)) {
			int tempweek = 0;
			while (wiaxml.next() != XmlPullParser.END_DOCUMENT) {
				switch (wiaxml.getEventType()) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = wiaxml.getName();
					if (name == null ){
						break;
					}
					if (name.equals("WeekData")) {
						tempweek = Integer.parseInt(wiaxml.getAttributeValue(null,"value"));
						if(currentweek == tempweek){
							pdata.setWeeks(currentweek);
						}
					}else if (name.equals("height")){
						if(tempweek == currentweek){//read the data
			                // Moves the parser onto the text event, so getText returns the
			                // element's content.
			                wiaxml.next();//next to data
							pdata.setHeight(Double.parseDouble(wiaxml.getText()));
						}
					}else if (name.equals("weight")){
						if(tempweek == currentweek){
			                wiaxml.next();//next to data
							pdata.setWeight(Double.parseDouble(wiaxml.getText()));
						}
					}else if (name.equals("MomweightAdded")){
						if(tempweek == currentweek){
			                wiaxml.next();//next to data
							pdata.setMomweightadded(Double.parseDouble(wiaxml.getText()));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				default:
					break;
				}
			}

		} catch (Exception e) {
			Log.d(TAG, e.getMessage() );
			e.printStackTrace();
		}
		return pdata;
	}

	public static int[] getWeekNo(int year, int month, int day){
		Calendar rnow = Calendar.getInstance();

		int hours = rnow.get(Calendar.HOUR_OF_DAY);
		int mins = rnow.get(Calendar.MINUTE); 

		Calendar last = Calendar.getInstance();
		last.set(year, month, day, hours, mins); //add 1 to month when used.
		long nowinmills = rnow.getTimeInMillis();
		long lastinmills = last.getTimeInMillis();
		// This counts the elapsed time from the start date to now; a future date gives a negative
		// result.
		long diff = nowinmills - lastinmills + rnow.get(Calendar.DST_OFFSET) - last.get(Calendar.DST_OFFSET);
		int ddiff = (int) (diff / DateUtils.DAY_IN_MILLIS);
		if((diff % DateUtils.DAY_IN_MILLIS) != 0){
			// A partial day rounds up: 59 days and a few minutes gives 60 days, returned as {8,
			// 4}, meaning 8 weeks and 4 days.
			ddiff += 1;
		}
		return new int[] {ddiff/7,ddiff%7};
	}
	
    /**
     * Returns the shared static instance from the last readWeeklyData call, even though this is an
     * instance method.
     */
    protected PregnancyData getPdata() {
		return pdata;
	}

}
