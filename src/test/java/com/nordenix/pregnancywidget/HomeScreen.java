/*
 * Drives the configuration screen end to end and prints what it produces rather than asserting it.
 * It creates a widget in Robolectric's shadow widget host and opens PWConfiguration with the
 * configure action and that widget's id. It then sets the date picker and unit button from the lmp
 * and units system properties and prints the due-date and time-left fields. Finally it clicks Save
 * and prints the activity result and the four text lines drawn on the widget.
 */
package com.nordenix.pregnancywidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: does the home screen's part under Robolectric, the app's host here.
 * mvn -q test -Dtest=HomeScreen -Dlmp=YYYY-MM-DD -Dunits=metric (or imperial)
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void placeWidget() {
		// Expects YYYY-MM-DD. A value with fewer than three dash-separated parts, or a non-number,
		// makes the parsing below throw.
		String[] lmp = System.getProperty("lmp", "2026-06-01").split("-");
		// Any value other than exactly "imperial", including a missing property, selects
		// R.id.RBgongzhi.
		boolean imperial = "imperial".equals(System.getProperty("units", "metric"));

		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int widgetId = host.createWidget(PregnancyWidgetProvider.class, R.layout.pregnancypidgetui);
		// setup() takes the activity through create, start and resume, so its views exist before
		// the picker and radio button are set.
		Activity screen = Robolectric.buildActivity(PWConfiguration.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();

		((DatePicker) screen.findViewById(R.id.NewBaConfDatePicker)).updateDate(
				Integer.parseInt(lmp[0]), Integer.parseInt(lmp[1]) - 1, Integer.parseInt(lmp[2]));
		((RadioButton) screen.findViewById(imperial ? R.id.RByingzhi : R.id.RBgongzhi)).setChecked(true);
		// The month was passed as parsed minus one because DatePicker counts months from zero.
		View root = screen.getWindow().getDecorView();
		System.out.println("Due date:  " + text(root, R.id.TvEOD));
		System.out.println("Time left: " + text(root, R.id.TvLeftWeekDays));

		root.findViewById(R.id.NewBaConfSaveButton).performClick();
		System.out.println("Result:    " + (shadowOf(screen).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
		// getViewFor returns the view the host last drew for this id.
		View widget = host.getViewFor(widgetId);
		System.out.println("Widget:    " + text(widget, R.id.TVWeeks) + " | " + text(widget, R.id.TVHeight)
				+ " | " + text(widget, R.id.TVWeight) + " | " + text(widget, R.id.TVMomWeiAdded));
	}
}
