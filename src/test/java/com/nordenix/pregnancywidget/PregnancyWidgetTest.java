/*
 * Checks how the configuration screen, the widget provider and the date receiver work together
 * under Robolectric's shadow widget manager. They share settings through SharedPreferences named
 * by PWConfiguration.getPREFS_NAME(): save() writes them directly, and the screen writes them
 * through its Save button. Every date is counted back from today with daysAgo, so the expected
 * week counts hold on any day the tests run. summerTime installs a default zone with an hour's
 * clock change between chosen days, and the @After method resets it.
 */
package com.nordenix.pregnancywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class PregnancyWidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Creates widget ids bound to the provider's layout and reads back the views drawn for them.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/**
	 * Steps back in calendar days and keeps the time of day. A negative count moves forward, so
	 * daysAgo(-100) is 100 days ahead.
	 */
	private static Calendar daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		return c;
	}

	/** Puts the clocks an hour ahead from the first day back to the second, in a zone of its own. */
	private static void summerTime(int fromDaysAgo, int toDaysAgo) {
		// Both calendars are read in the zone that is default before this call. SimpleTimeZone's
		// saving defaults to one hour, starting at midnight on the first day and ending at
		// midnight on the second.
		Calendar from = daysAgo(fromDaysAgo), to = daysAgo(toDaysAgo);
		TimeZone.setDefault(new SimpleTimeZone(0, "summer", from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH), 0, 0,
				to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH), 0, 0));
	}

	@After
	public void restoreTimeZone() {
		// Passing null goes back to the system zone, so a test's custom zone cannot leak into
		// later tests.
		TimeZone.setDefault(null);
	}

	private static String ymd(Calendar c) {
		// Months are shifted to one-based and nothing is zero-padded, so the fifth of March prints
		// its year followed by -3-5.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	/** Stores the settings as PWConfiguration's Save does, without the screen. */
	private void save(Calendar lmp, int units) {
		// The month is stored zero-based as Calendar gives it, and the units are stored as the
		// chosen radio button's view id. commit() writes synchronously, so the provider sees the
		// values at once.
		app.getSharedPreferences(PWConfiguration.getPREFS_NAME(), Context.MODE_PRIVATE).edit()
				.putInt("mzhishi", units)
				.putInt("mdateyear", lmp.get(Calendar.YEAR))
				.putInt("mdatemonth", lmp.get(Calendar.MONTH))
				.putInt("mdateday", lmp.get(Calendar.DAY_OF_MONTH))
				.commit();
	}

	private int placeWidget() {
		// The shadow host calls the provider's onUpdate for the new id, so a widget placed after
		// save() is drawn at once.
		return widgets.createWidget(PregnancyWidgetProvider.class, R.layout.pregnancypidgetui);
	}

	private String line(int widgetId, int viewId) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	private void assertWidget(int widgetId, String weeks, String height, String weight, String momAdded) {
		assertEquals(weeks, line(widgetId, R.id.TVWeeks));
		assertEquals(height, line(widgetId, R.id.TVHeight));
		assertEquals(weight, line(widgetId, R.id.TVWeight));
		assertEquals(momAdded, line(widgetId, R.id.TVMomWeiAdded));
	}

	private PWConfiguration openScreen(Intent intent) {
		return Robolectric.buildActivity(PWConfiguration.class, intent).setup().get();
	}

	private static void pick(Activity screen, Calendar lmp, int units) {
		((DatePicker) screen.findViewById(R.id.NewBaConfDatePicker)).updateDate(
				lmp.get(Calendar.YEAR), lmp.get(Calendar.MONTH), lmp.get(Calendar.DAY_OF_MONTH));
		((RadioButton) screen.findViewById(units)).setChecked(true);
	}

	private void hostUpdate(int... ids) {
		// The broadcast is delivered on the main looper, so idle() must run before the views are
		// read.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(app, PregnancyWidgetProvider.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void placingAWidgetSavesTheSettingsDrawsItAndReturnsOk() {
		int id = placeWidget();
		PWConfiguration screen = openScreen(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// 20 × 7 + 3 = 143 days, which the widget should show as "20w+3".
		pick(screen, daysAgo(20 * 7 + 3), R.id.RBgongzhi);
		screen.findViewById(R.id.NewBaConfSaveButton).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertWidget(id, "20w+3", "25.6cm", "300.0g", "4.3kg");
	}

	@Test
	public void backLeavesTheResultCanceledAndTheWidgetBlank() {
		int id = placeWidget();
		PWConfiguration screen = openScreen(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		pick(screen, daysAgo(100), R.id.RBgongzhi);
		// Back is pressed before Save, so the widget should keep the layout's empty text.
		screen.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals("", line(id, R.id.TVWeeks));
	}

	@Test
	public void screenShowsTheDueDateAndTimeLeftAndReopensWithTheSavedSettings() {
		// Clocks go ahead 10 days ago and back 100 days ahead. That puts both changes between the
		// LMP, 100 days ago, and the due date, 280 days later. The 180 days left are 25 × 7 + 5,
		// expected as "25Weeks + 5Days".
		summerTime(10, -100);
		Calendar lmp = daysAgo(100);
		Calendar due = daysAgo(100 - 280);
		PWConfiguration screen = openScreen(new Intent());
		pick(screen, lmp, R.id.RByingzhi);
		assertEquals(ymd(due), ((TextView) screen.findViewById(R.id.TvEOD)).getText().toString());
		assertEquals("25Weeks + 5Days", ((TextView) screen.findViewById(R.id.TvLeftWeekDays)).getText().toString());
		screen.findViewById(R.id.NewBaConfSaveButton).performClick();

		// A plain intent carries no widget id, so the picker, units and due date are expected to
		// come back from the saved settings.
		PWConfiguration again = openScreen(new Intent());
		DatePicker picker = again.findViewById(R.id.NewBaConfDatePicker);
		assertEquals(ymd(lmp), picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());
		assertEquals(R.id.RByingzhi, ((RadioGroup) again.findViewById(R.id.NewBaConfRadioGroup01)).getCheckedRadioButtonId());
		assertEquals(ymd(due), ((TextView) again.findViewById(R.id.TvEOD)).getText().toString());
	}

	@Test
	public void hostRefreshDrawsEveryWidgetFromTheSavedSettings() {
		int first = placeWidget();
		int second = placeWidget();
		// The LMP 196 days ago, exactly 28 weeks, falls in summer time, and the clocks went back
		// 10 days ago.
		summerTime(300, 10);
		// Saved after placing, so both widgets were first drawn with nothing saved, and only the
		// host update fills them.
		save(daysAgo(28 * 7), R.id.RBgongzhi);
		hostUpdate(first, second);
		assertWidget(first, "28w+0", "37.6cm", "1005.0g", "7.5kg");
		assertWidget(second, "28w+0", "37.6cm", "1005.0g", "7.5kg");
	}

	@Test
	public void tapOnTheWidgetOpensTheScreenWhoseSaveRefreshesEveryWidget() {
		save(daysAgo(10 * 7), R.id.RBgongzhi);
		int first = placeWidget();
		int second = placeWidget();
		// Tapping the widget's root layout should start PWConfiguration with no widget id extra.
		widgets.getViewFor(first).findViewById(R.id.NewBaLinearLayout01).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PWConfiguration.class.getName(), opened.getComponent().getClassName());
		assertFalse(opened.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID));

		PWConfiguration screen = openScreen(opened);
		pick(screen, daysAgo(30 * 7 + 1), R.id.RBgongzhi);
		screen.findViewById(R.id.NewBaConfSaveButton).performClick();
		// The screen was opened without a widget id, yet Save is expected to redraw both placed
		// widgets.
		assertWidget(first, "30w+1", "39.9cm", "1319.0g", "8.3kg");
		assertWidget(second, "30w+1", "39.9cm", "1319.0g", "8.3kg");
	}

	@Test
	public void dateChangeRedrawsThePlacedWidgetsOnceEnabled() {
		save(daysAgo(12 * 7), R.id.RBgongzhi);
		int id = placeWidget();
		// onEnabled is called directly and is expected to switch on the DateBoradcastReceiver
		// component.
		new PregnancyWidgetProvider().onEnabled(app);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, DateBoradcastReceiver.class)));

		// The widget still shows 12 weeks until the date-change broadcast redraws it from these
		// newer settings.
		save(daysAgo(13 * 7), R.id.RBgongzhi);
		app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertWidget(id, "13w+0", "7.4cm", "23.0g", "1.5kg");
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void imperialUnitsConvertLengthAndWeights() {
		save(daysAgo(20 * 7), R.id.RByingzhi);
		int id = placeWidget();
		assertWidget(id, "20w+0", "10.08in", "10.58oz", "9.48lbs");

		// PregnancyData is used here without a widget, with metric turned off before the weight is
		// set.
		PregnancyData pd = new PregnancyData();
		pd.setMetric(false);
		pd.setWeight(1000);
		assertEquals("2.21lbs", pd.getWeight());
	}

	@Test
	public void weeksOutsideTheDataBorrowTheNearestWeek() {
		// 37 days, or 5w+2, is earlier than the data reach, so the nearest week's figures are
		// expected with a "<" prefix. 42 weeks expects the last figures with no prefix.
		save(daysAgo(5 * 7 + 2), R.id.RBgongzhi);
		int early = placeWidget();
		assertWidget(early, "5w+2", "<1.6cm", "<1.0g", "<0.5kg");

		save(daysAgo(42 * 7), R.id.RBgongzhi);
		int late = placeWidget();
		assertWidget(late, "42w+0", "51.2cm", "3462.0g", "12.3kg");
	}

	@Test
	public void nothingSavedLeavesTheWidgetAlone() {
		int id = placeWidget();
		// Nothing was saved, so the update is expected to leave all four lines empty.
		hostUpdate(id);
		assertWidget(id, "", "", "", "");
	}
}
