/*
 * Runs the home-screen widget: it attaches a click broadcast to the widget layout, reads a
 * temperature and shows it through a notification, and scales the temperature text to the widget
 * width. Each update, enable and received broadcast reattaches the click intent and starts a new
 * reading. A click on view_widget comes back here as clickAction and opens ControlActivity. Size
 * changes set the text size and then run onUpdate. They come either from the platform's options or
 * from a Samsung resize broadcast that resizeWidget turns into options.
 */
package com.solrevia.batterytemperature.WidgetProvider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.solrevia.batterytemperature.R;
import com.solrevia.batterytemperature.UI.Conrtol.ControlActivity;
import com.solrevia.batterytemperature.service.Notifier;
import com.solrevia.batterytemperature.service.TemperatureReader;
import com.solrevia.batterytemperature.util.AppSettings;
import com.solrevia.batterytemperature.util.DisplayUtil;
import com.solrevia.batterytemperature.util.TemperatureFormatter;

public class TemperatureWidgetProvider extends AppWidgetProvider {

	/**
	 * The action the click PendingIntent carries and onReceive matches to open ControlActivity.
	 */
	String clickAction = "com.solrevia.surprisedmeasuring.click";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		setupClickIntent(context);
		refreshTemperature(context);
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		setupClickIntent(context);
		refreshTemperature(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// super dispatches the standard widget broadcasts to onUpdate, onEnabled and
		// onAppWidgetOptionsChanged, so those broadcasts set up the click and refresh once more
		// here.
		super.onReceive(context, intent);
		setupClickIntent(context);
		refreshTemperature(context);
		if (clickAction.equals(intent.getAction())) {
			Intent i = new Intent(context, ControlActivity.class);
			// A receiver's context is not an activity, so starting one from it needs a new task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			refreshTemperature(context);
		} else if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
			// Samsung launchers report widget resizes through their own broadcast
			resizeWidget(context, intent);
		}
		Log.i("dtw", "brocadecast receive");

	}
	
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {

		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		// The options give dp, as resizeWidget stores them too.
		int wdp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		// Integer arithmetic in sp: a 110 dp wide widget gets 85 * 110 / 100 = 93 sp.
		rv.setTextViewTextSize(R.id.text_temperature, TypedValue.COMPLEX_UNIT_SP, 17 * 5 * wdp / 100);
		// This full update carries only the text size, so onUpdate follows to reattach the click
		// intent and refresh.
		appWidgetManager.updateAppWidget(appWidgetId, rv);
		onUpdate(context, appWidgetManager, new int[] {appWidgetId});
	}
	
	private void refreshTemperature(final Context context) {
		final AppSettings settings = new AppSettings(context);
		TemperatureReader tr = new TemperatureReader(context);
		tr.readTemperature(new TemperatureReader.TemperatureListener() {
			@Override
			public void onTemperatureChanged(float temperature) {
				// Each reported temperature is formatted in the unit the settings give and posted
				// through Notifier.
				new Notifier(context).show(TemperatureFormatter.format(temperature, settings.getUnit()));
			}
		});
	}
	
	private void setupClickIntent(Context context) {
		Intent i = new Intent(clickAction);
		// The explicit class sends the broadcast back to this provider; request code 0 with
		// FLAG_UPDATE_CURRENT makes each call reuse the same PendingIntent.
		i.setClassName(context.getPackageName(), getClass().getName());
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		rv.setOnClickPendingIntent(R.id.view_widget, pi);

		ComponentName cn = new ComponentName(context, TemperatureWidgetProvider.class);
		AppWidgetManager am = AppWidgetManager.getInstance(context);
		// Updates every instance of this provider, not a single id. A partial update keeps what
		// each one shows, such as the text size a resize set.
		am.partiallyUpdateAppWidget(am.getAppWidgetIds(cn), rv);
	}
	
	private void resizeWidget(Context context, Intent intent) {
		AppWidgetManager am = AppWidgetManager.getInstance(context);
		// Missing extras default to 0, which the check below rejects, so an incomplete broadcast
		// changes nothing.
		int appWidgetId = intent.getIntExtra("widgetId", 0);
        int widgetSpanX = intent.getIntExtra("widgetspanx", 0);
        int widgetSpanY = intent.getIntExtra("widgetspany", 0);
        if (appWidgetId > 0 && widgetSpanX > 0 && widgetSpanY > 0) {
            Bundle newOptions = new Bundle();
            // 70 dp per cell minus 30, e.g. 2 cells gives 110 dp.
            newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, (widgetSpanY * 70) - 30);
            newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,  (widgetSpanX * 70) - 30);
            // Min and max get the same values, since the broadcast gives only cell spans; e.g. 2
            // cells wide leads to 110 dp and then 93 sp text.
            newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, (widgetSpanY * 70) - 30);
            newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH,  (widgetSpanX * 70) - 30);
            onAppWidgetOptionsChanged(context, am, appWidgetId, newOptions);
        }
	}

}
