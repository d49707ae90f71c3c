/*
 * Asks the launcher to pin the temperature widget, optionally after a confirmation dialog. It also
 * reports whether pinning is possible by API level and whether widgets are already placed.
 * showPinPrompt leads to requestPinWidget, which does nothing when the launcher lacks pin support.
 */
package app.settings

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.widgetprovider.TemperatureWidgetProvider

object WidgetPinHelper {

    private fun requestPinWidget(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Launchers without pin support skip the request and give the caller no feedback.
        if (appWidgetManager.isRequestPinAppWidgetSupported) {
            // The launcher sends this broadcast with the custom action once the widget is pinned;
            // it is immutable because nothing needs to fill it in.
            val pendingIntent = PendingIntent.getBroadcast(
                context, 0, Intent("com.solrevia.temperature.click"),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            val provider = ComponentName(context, WidgetClassResolver.resolve())
            appWidgetManager.requestPinAppWidget(provider, null, pendingIntent)
        }
    }

    /**
     * The cancel button and the non-cancelable dialog mean the user must choose explicitly; only
     * OK leads to the pin request.
     */
    fun showPinPrompt(context: Context, showConfirm: Boolean = false) {
        if (showConfirm) {
            AlertDialog.Builder(context)
                .setTitle(R.string.add_widget)
                .setMessage(R.string.widget_pin_tip)
                .setPositiveButton(R.string.ok) { _, _ ->
                    requestPinWidget(context)
                }
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .show()
                .setCancelable(false)
        } else {
            requestPinWidget(context)
        }
    }

    /**
     * This checks only the API level; requestPinWidget still checks whether the launcher supports
     * pinning.
     */
    fun isPinSupported(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    fun hasWidgets(context: Context): Boolean {
        val ids = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, TemperatureWidgetProvider::class.java))
        // True when at least one TemperatureWidgetProvider instance is placed on a home screen.
        return ids.isNotEmpty()
    }

}
