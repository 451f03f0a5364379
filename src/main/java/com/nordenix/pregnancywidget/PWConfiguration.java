/*
 * Lets the user pick a unit system and a start date for the home-screen widget, shows the due date
 * (280 days after that date) and the weeks and days left until it, and saves these in private
 * SharedPreferences. onCreate restores the saved choices and reads the widget id from the
 * launching intent. The date listener recomputes the due-date and time-left strings whenever the
 * picker changes. The save button writes everything, commits, then redraws either every
 * PregnancyWidgetProvider widget or only the widget being placed. getPrefs fills the static
 * fields, which PregnancyWidgetProvider then reads.
 */
package com.nordenix.pregnancywidget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Calendar;

//this is the configuration for the widget use.
public class PWConfiguration extends Activity {
	
	/**
	 * the tag used to log in adb 
	 */
	private static final String TAG = "PregnancyWidget";

	/**
	 * 配置使用的 cache 文件名
	 */
	private static final String PREFS_NAME = "com.nordenix.pregnancywidget.PWConfiguration";
	/**
	 * Marks a preference that was never saved; it is the default for every getInt read below.
	 */
	public static final int INVALID = -1;
	/**
	 * Holds the id of the checked radio button, not an index, so it can be passed straight back to
	 * RadioGroup.check.
	 */
	protected static int zhishi = INVALID;
	protected static int year = INVALID;
	protected static int month = INVALID;//add 1 to get month.
	protected static int day = INVALID;
	/**
	 * These two strings are whatever onCreate or the date listener last computed, and the save
	 * button stores them unchanged.
	 */
	protected static String sEstimatedBirth = "";
	protected static String sLeftWeeks = "";
	
    /**
     * Stays INVALID_APPWIDGET_ID when the activity is opened without a widget id extra, for
     * example from a widget click, whose intent carries none; the save path uses this to choose
     * between refreshing all widgets and finishing a placement.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID; 

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        // Set the view layout resource to use.
        setContentView(R.layout.pwconf);

        // Bind the action for the save button.
        findViewById(R.id.NewBaConfSaveButton).setOnClickListener(mLister);

        //read the pre sets
        SharedPreferences prefs = getSharedPreferences(
        		PREFS_NAME, MODE_PRIVATE);
        // The keys read here must match the keys written in the click listener and in getPrefs.
        zhishi = prefs.getInt("mzhishi", INVALID);
        RadioGroup rg = findViewById(R.id.NewBaConfRadioGroup01);
        if (zhishi != INVALID){
        	rg.check(zhishi);
        }else{
        	rg.check(R.id.RBgongzhi);//set default to gongzhi
        }
        
        //read the pre sets in date selector
        year = prefs.getInt("mdateyear", INVALID);
        month = prefs.getInt("mdatemonth", INVALID);
        day = prefs.getInt("mdateday", INVALID);
        DatePicker dpk = findViewById(R.id.NewBaConfDatePicker);
        // A date is used only if all three parts were saved; otherwise the picker gets the default
        // below and the summary texts keep their earlier values.
        if((year != INVALID) && (month != INVALID) && (day != INVALID)){
        	dpk.init(year,month,day,this.onDateChangedListener);
        	Calendar ctmp = getEOD(year,month,day);
        	
            //get the estimated birth date: 
            sEstimatedBirth = prefs.getString("estimatedbirth","");
            // An empty saved string is rebuilt from the computed due date; Calendar months are
            // zero-based, so one is added for display.
            if((sEstimatedBirth != null) && (sEstimatedBirth.equals("")) ){
            	sEstimatedBirth = (ctmp.get(Calendar.YEAR)) + "-" + (ctmp.get(Calendar.MONTH)+1) + "-" + ctmp.get(Calendar.DAY_OF_MONTH);
            }

            //get the week days info:
            Calendar cn = Calendar.getInstance();
            // Once the due date has passed, the time left is shown as zero instead of a negative
            // count.
            if(cn.before(ctmp)){
            	sLeftWeeks = getLeftWeekdays(ctmp);
            }else{
            	sLeftWeeks = "0 weeks";
            }
	        
        }else{//init to current date minus one month (unless it is January).
        	Calendar cn = Calendar.getInstance();
        	int mm = cn.get(Calendar.MONTH);
        	// In January the month stays 0, so the picker starts on today's date.
        	if (mm != Calendar.JANUARY){
        		mm -= 1; 
        	}
        	dpk.init(cn.get(Calendar.YEAR), mm ,cn.get(Calendar.DAY_OF_MONTH), this.onDateChangedListener);        
        }
        TextView tveob = findViewById(R.id.TvEOD);
        tveob.setText(sEstimatedBirth);
        TextView tvleftwd = findViewById(R.id.TvLeftWeekDays);
        tvleftwd.setText(sLeftWeeks);

        // Find the widget id from the intent. 
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Without extras the id stays INVALID_APPWIDGET_ID, which sends the save button down
            // the refresh-all path.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }
    
    protected static PregnancyData getPregnancyData(Context context, int week, int metric){
		// Weeks above 40 are capped at 40, so the XML only needs entries up to week 40.
		PregnancyData pdata = WeeklyDataReader.readWeeklyData(context,(week > 40?40:week));
		// The stored radio button id selects the unit system: only the RBgongzhi button gives
		// metric.
		if(metric == R.id.RBgongzhi){
			pdata.setMetric(true);
		}else{
			pdata.setMetric(false);
		}
		return pdata;
    }
    
    /**
     * Reads the controls, persists them, and redraws the widget or widgets before closing the
     * activity.
     */
    View.OnClickListener mLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
		    Log.d(TAG, "onclicklistner");
        	Context context = PWConfiguration.this;
	        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();      
	        
	        RadioGroup rg = findViewById(R.id.NewBaConfRadioGroup01);
	        //使用gongzhi?
	        int izhishi = rg.getCheckedRadioButtonId();
            prefs.putInt("mzhishi", izhishi);//zhishi	        

            //get year/month/day
            DatePicker dp = findViewById(R.id.NewBaConfDatePicker);
            // DatePicker months are zero-based, the same as Calendar, so getEOD and getWeekNo take
            // them without adjustment.
            year = dp.getYear();
            month = dp.getMonth();
            day = dp.getDayOfMonth();
            
	        prefs.putInt("mdateyear", year);//year
	        prefs.putInt("mdatemonth", month);//month
	        prefs.putInt("mdateday", day);//day
	        
            prefs.putString("estimatedbirth", sEstimatedBirth);
            prefs.putString("leftweeks", sLeftWeeks);

            // commit writes synchronously; updateDisp re-reads the preferences through getPrefs,
            // so the write must finish first.
            prefs.commit();
            
            // Without a widget id refresh all widgets; otherwise update this one and return OK.
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            	AppWidgetManager wm = AppWidgetManager.getInstance(context);
                int [] appWidgetIds = wm.getAppWidgetIds(new ComponentName(context, PregnancyWidgetProvider.class));
                PregnancyWidgetProvider.updateDisp(context, wm, appWidgetIds);	        
            	Log.d(TAG, " == ");
            }else{
            	Log.d(TAG, "!=");
                //update the info.
                int[] weeksdata = WeeklyDataReader.getWeekNo(year, month, day);
                PregnancyData pdata;
                
                // Weeks 0 to 7 show week 8 figures with a "<" prefix, meaning smaller than the
                // week 8 values.
                if(weeksdata[0] > 7) {
                	pdata = getPregnancyData(context, weeksdata[0], izhishi);
                }else{
                	pdata = getPregnancyData(context, 8, izhishi);
                }
                AppWidgetManager appwm = AppWidgetManager.getInstance(context);
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.pregnancypidgetui);

        		//add the event: start onclick activity
            	Intent intent = new Intent(context, PWConfiguration.class);
        		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        		rv.setOnClickPendingIntent(R.id.NewBaLinearLayout01, pendingIntent);
        		rv.setTextViewText(R.id.TVHeight, (weeksdata[0]>7?"":"<") + pdata.getHeight());
        		rv.setTextViewText(R.id.TVWeeks, "" + weeksdata[0] + "w+" + weeksdata[1]);
        		rv.setTextViewText(R.id.TVWeight, (weeksdata[0]>7?"":"<") + pdata.getWeight());
        		rv.setTextViewText(R.id.TVMomWeiAdded, (weeksdata[0]>7?"":"<") + pdata.getMomweightadded());
        		// The widget is drawn before RESULT_OK is set, so the host shows real content
        		// rather than an empty layout when placement completes.
        		appwm.updateAppWidget(mAppWidgetId, rv);
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                // Replaces the RESULT_CANCELED set in onCreate; without it the host would drop the
                // new widget.
                setResult(RESULT_OK, resultValue);
            }
            finish();
        }
    };

    // 日期选择事件
    private DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {

		@Override
		public void onDateChanged(DatePicker dpk, int dyear, int dmonth, int dday) {
			// The due date is rebuilt from the picker on every change, so the saved strings always
			// match the last date shown.
			Calendar eob = getEOD(dpk.getYear(), dpk.getMonth(), dpk.getDayOfMonth());
			sEstimatedBirth = (eob.get(Calendar.YEAR)) + "-" + (eob.get(Calendar.MONTH)+1) + "-" + eob.get(Calendar.DAY_OF_MONTH);
			TextView tveob = findViewById(R.id.TvEOD);
	        tveob.setText(sEstimatedBirth);
            TextView tvleftwd = findViewById(R.id.TvLeftWeekDays);
            Calendar cn = Calendar.getInstance();
            if(cn.before(eob)){
            	sLeftWeeks = getLeftWeekdays(eob);
            }else{
            	sLeftWeeks = "0 Weeks";
            }
            tvleftwd.setText(sLeftWeeks);

	        
		}
    };

    /**
     * 取配置文件路径
     */
    protected static String getPREFS_NAME(){
    	return PREFS_NAME;
    }
    
    /**
     * 更新配置信息
     */
    public static void getPrefs(Context context){
        // Only the four numeric settings are reloaded; the two display strings are left as they
        // are.
        SharedPreferences prefs = context.getSharedPreferences(
        		PREFS_NAME, MODE_PRIVATE);
        zhishi = prefs.getInt("mzhishi", INVALID);
        year = prefs.getInt("mdateyear", INVALID);
        month = prefs.getInt("mdatemonth", INVALID);
        day = prefs.getInt("mdateday", INVALID);
        
    }
    
    /**
     * Uses the current hour and minute, so a date picked today gives a due date exactly 280 days
     * from now; Calendar.add rolls over months and years.
     */
    private static Calendar getEOD(int year, int month, int day){
        Calendar cnow = Calendar.getInstance();
        int hours = cnow.get(Calendar.HOUR_OF_DAY);
        int mins = cnow.get(Calendar.MINUTE); 
        
        Calendar last = Calendar.getInstance();
		last.set(year, month, day, hours, mins);
    	last.add(Calendar.DATE, 280);
    	return last;
    }

    /**
     * 取离生产日剩余天数 返回格式化好的 剩余时间--x-weeks + y days
     */
    private static String getLeftWeekdays(Calendar eod){
        Calendar cnow = Calendar.getInstance();
        long lnow = cnow.getTimeInMillis();
        long leod = eod.getTimeInMillis();
        // Adding the DST offset difference removes the hour gained or lost when a daylight saving
        // change lies between now and the due date.
        long diff = leod - lnow + eod.get(Calendar.DST_OFFSET) - cnow.get(Calendar.DST_OFFSET);
        int ddiff = (int) (diff / DateUtils.DAY_IN_MILLIS);
        // Any part of a day counts as a whole day: 10 days plus 1 ms gives 11, shown as "1Weeks +
        // 4Days".
        if((diff % DateUtils.DAY_IN_MILLIS) != 0){
        	ddiff += 1;
        }
        int [] weekinfo = {ddiff/7,ddiff%7};
        return weekinfo[0] + "Weeks" + " + "+ weekinfo[1] + "Days";
    }
}
