/*
 * Shows the current temperature on home screen widgets, as either a fresh sensor reading or a room
 * estimate built from the last two hours of stored readings. onUpdate starts one sensor reading
 * that is stored in the repository. For each widget id it then builds new views, attaches the
 * click broadcast and starts a background coroutine that sets the text and colour and pushes a
 * partial update. onReceive opens MainActivity on a click and refreshes every widget of this
 * provider; it also turns the launcher's resize broadcast into an options bundle for
 * onAppWidgetOptionsChanged, which sets the text size and then reruns onUpdate. The house mode is
 * chosen per widget by comparing the provider info's label with "House Temperature".
 */
package com.solrevia.batterytemperature.widgetprovider

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.widget.RemoteViews
import app.battery.TemperatureRepository
import app.battery.TemperatureSensor
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.ui.main.MainActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.settings.AppLogger
import app.settings.AppPreferences
import app.settings.TemperatureFormatter
import util.TemperatureHistoryUtils

/**
 * Home screen widget showing the current temperature.
 */
open class TemperatureWidgetProvider : AppWidgetProvider() {
    /**
     * Each call to launchTemperatureUpdate replaces this, so after an onUpdate with several ids it
     * holds only the coroutine for the last widget.
     */
    private var updateJob: Job? = null
    /**
     * The click intent carries this action, and onReceive matches against it.
     */
    private val clickAction = "com.acme.temperature.click"

    /**
     * The intent names this receiver's runtime class, so a subclass receives its own clicks. Every
     * widget uses request code 0 and the same action, so they all share one PendingIntent.
     * FLAG_UPDATE_CURRENT only refreshes it. Because the click carries no widget id, onReceive
     * refreshes every widget.
     */
    private fun bindClickIntent(context: Context, views: RemoteViews) {
        val clickIntent = Intent(clickAction)
        clickIntent.setClassName(context.packageName, this.javaClass.name)
        val pi = PendingIntent.getBroadcast(
            context,
            0,
            clickIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        views.setOnClickPendingIntent(R.id.widget_temperature, pi)
    }

    /**
     * The work runs on the IO dispatcher and mutates the caller's views. partiallyUpdateAppWidget
     * then merges these changes into the widget that is already shown, rather than replacing its
     * whole layout.
     */
    private fun launchTemperatureUpdate(
        manager: AppWidgetManager,
        context: Context,
        isHouseTemperature: Boolean,
        widgetId: Int,
        views: RemoteViews,
    ) {
        val preferences = AppPreferences(context)
        // 启动异步请求温度的task
        updateJob = GlobalScope.launch(Dispatchers.IO) {
            if (!isHouseTemperature) {
                val temperature = TemperatureSensor(context).awaitTemperature()
                views.setTextViewText(
                    R.id.widget_temperature,
                    TemperatureFormatter.format(
                        temperature,
                        preferences.temperatureUnit
                    )
                )
                // The colour is looked up by widget id, so each widget keeps its own chosen
                // colour.
                views.setTextColor(R.id.widget_temperature, preferences.getColorPicker(widgetId))
                manager.partiallyUpdateAppWidget(widgetId, views)
            } else {
                // House Temperature
                var hit = false
                val currentTime = System.currentTimeMillis()
                // For example, at 10:00 the window starts at 08:00. A latest record from 07:59
                // fails the check below, and the widget shows the placeholder.
                val startTime = currentTime - TimeUnit.HOURS.toMillis(2)
                val repository =
                    TemperatureRepository(context)
                // Only read the history when the latest record falls in the two-hour window
                val timeLast = repository.getLatestRecordTime()
                if (null != timeLast && timeLast >= startTime) {
                    repository
                        .getTemperaturesSuspend(startTime, currentTime)
                        ?.let { history ->
                            TemperatureHistoryUtils
                                .estimateRoomTemperature(context, history, null)
                                .apply {
                                    // This is reached only when the history query returns
                                    // non-null. A null result leaves hit false.
                                    hit = true
                                    views.setTextViewText(
                                        R.id.widget_temperature,
                                        TemperatureFormatter.format(
                                            this,
                                            preferences.temperatureUnit
                                        )
                                    )
                                }
                        }
                }
                // The placeholder covers three cases: no record at all, a latest record older than
                // the window, or a null history.
                if (!hit) {
                    views.setTextViewText(R.id.widget_temperature, "Collecting")
                }
                views.setTextColor(R.id.widget_temperature, preferences.getColorPicker(widgetId))
                manager.partiallyUpdateAppWidget(widgetId, views)
            }
        }
    }


    /**
     * The min width in dp drives the text size. For a 180 dp width, 180 * 85 / 100f gives 153 sp.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        val views = RemoteViews(context.packageName, R.layout.item_widget)
        // Text size is 85% of the widget's minimum width, which the options give in dp. For
        // example, 110 gives about 93.
        views.setTextViewTextSize(
            R.id.widget_temperature, TypedValue.COMPLEX_UNIT_SP,
            newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) * 85 / 100f
        )
        // updateAppWidget replaces the widget's whole view set with one that holds only the text
        // size. onUpdate must follow to restore the click intent, text and colour.
        appWidgetManager.updateAppWidget(appWidgetId, views)
        onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class first sends the standard widget broadcasts on to onUpdate,
        // onAppWidgetOptionsChanged and the others. Custom actions fall through to the checks
        // below.
        super.onReceive(context, intent)
        if (clickAction == intent.action) {
            val mainIntent = Intent(context, MainActivity::class.java)
            // The activity is started from a receiver context rather than an activity, so it needs
            // a new task.
            mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(mainIntent)
            val ids =
                AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(
                        ComponentName(context, TemperatureWidgetProvider::class.java)
                    )
            // The click does not say which widget was tapped, so all of this provider's widgets
            // are refreshed.
            onUpdate(context, AppWidgetManager.getInstance(context), ids)
        } else if ("com.sec.android.widgetapp.APPWIDGET_RESIZE" == intent.action) {
            // Samsung launchers report widget resizes through their own broadcast, in cells of
            // 70 dp less 30
            val appWidgetId = intent.getIntExtra("widgetId", 0)
            val widgetSpanX = intent.getIntExtra("widgetspanx", 0)
            val widgetSpanY = intent.getIntExtra("widgetspany", 0)
            // Missing extras read as 0, so an incomplete broadcast is ignored. A span of 3 x 2
            // gives a width of 180 and a height of 110.
            if (appWidgetId > 0 && widgetSpanX > 0 && widgetSpanY > 0) {
                val newOptions = Bundle()
                // The broadcast gives only a span, so min and max get the same value.
                newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, (widgetSpanY * 70) - 30)
                newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, (widgetSpanX * 70) - 30)
                newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, (widgetSpanY * 70) - 30)
                newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, (widgetSpanX * 70) - 30)
                onAppWidgetOptionsChanged(context, AppWidgetManager.getInstance(context), appWidgetId, newOptions)
            }
        }
        // This logs every broadcast, including the standard widget ones.
        AppLogger.log("acme", "widget receive ${intent.action}")
    }

    /**
     * This path is reached directly, from options changes and from clicks.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Request sensor update
        TemperatureSensor(context).observeOnce {
            TemperatureRepository(context).recordTemperature(
                it,
                "widget"
            )
        }
        appWidgetIds.forEach { widgetId ->
            // Each widget gets its own views, so one widget's text and colour never reach another.
            val views = RemoteViews(
                context.packageName,
                R.layout.item_widget
            )
            bindClickIntent(context, views)
            // A null info for an unknown id makes the comparison false, so that widget shows the
            // sensor reading.
            val info = appWidgetManager.getAppWidgetInfo(widgetId)
            launchTemperatureUpdate(
                appWidgetManager,
                context,
                info?.label == "House Temperature",
                widgetId,
                views
            )
        }
    }
}
