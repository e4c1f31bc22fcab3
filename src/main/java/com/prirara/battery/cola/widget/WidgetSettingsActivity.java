/*
 * Edits one widget's display options. Two check boxes map to per-widget keys: "ID1" plus the id
 * for showing the percent label, and "ID2" plus the id for inverted text colours. Each toggle
 * commits the new value and redraws both widget types at once. The id comes from
 * EXTRA_APPWIDGET_ID and defaults to 0.
 */
package com.prirara.battery.cola.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RemoteViews;

public class WidgetSettingsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

	public void refreshWidget(int widgetId)
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.horiz_);
		// A blank horiz_ layout is pushed first. updateAllWidgets below then fills every widget
		// again from preferences.
		appWidgetManager.updateAppWidget(widgetId, views);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// RESULT_OK with the widget id replaces the RESULT_CANCELED set in onCreate.
		setResult(RESULT_OK, resultValue);

		WidgetHorizontal.updateAllWidgets(getApplicationContext());
		WidgetVertical.updateAllWidgets(getApplicationContext());

	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		SharedPreferences pref = getApplicationContext().getSharedPreferences(WidgetVertical.PREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		if (button.getId() == R.id.checkBox1)
		{
			edit.putInt("ID1" + appWidgetId, isChecked ? 1 : 0);
		}

		if (button.getId() == R.id.checkBox2)
		{
			edit.putInt("ID2" + appWidgetId, isChecked ? 1 : 0);
		}
		
		edit.commit();
		// Both check boxes share this handler, and the button id picks which key is written.
		refreshWidget(appWidgetId);
	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.widgetsettings);

		CheckBox id1 = (CheckBox) findViewById(R.id.checkBox1);
		id1.setOnCheckedChangeListener(this);

		CheckBox id2 = (CheckBox) findViewById(R.id.checkBox2);
		id2.setOnCheckedChangeListener(this);

		int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

		SharedPreferences settings = getApplicationContext().getSharedPreferences(WidgetVertical.PREFERENCES_NAME, MODE_PRIVATE);
	
		if (settings.getInt("ID1" + appWidgetId, 1) == 1)
		{
			// The listeners are already attached, so setChecked(true) fires onCheckedChanged,
			// which writes back the same value and redraws the widgets.
			id1.setChecked(true);
		}

		if (settings.getInt("ID2" + appWidgetId, 0) == 1)
		{
			id2.setChecked(true);
		}

		// Stays the result until a check box toggle calls refreshWidget.
		setResult(RESULT_CANCELED);
	}
}
