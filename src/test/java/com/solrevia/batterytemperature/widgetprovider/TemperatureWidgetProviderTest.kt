/*
 * Checks the home-screen widgets on Robolectric's widget host. Each widget is created through the
 * shadow AppWidgetManager and updated by calling its provider directly, and then its temperature
 * TextView is read back. Updates land off the test thread, so text polls for up to five seconds,
 * idling the main looper, until the view has any text; tests then poll again for the exact value
 * or colour. Partial updates go through PartialUpdateShadow as full updates. The battery reading
 * comes from a sticky broadcast, and the Room instance is closed after each test.
 */
package com.solrevia.batterytemperature.widgetprovider

import android.appwidget.AppWidgetManager
import com.solrevia.batterytemperature.room.closeDataBase
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.BatteryManager
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.settings.AppPreferences
import com.solrevia.batterytemperature.bean.TemperatureHistoryBean
import com.solrevia.batterytemperature.room.DataBase
import java.util.concurrent.Executors
import org.junit.After
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.widget.RemoteViews
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager

/**
 * Robolectric's widget host has no partial update: applied here onto the placed view, as a launcher
 * does, after the moment a launcher takes to receive it.
 */
@Implements(AppWidgetManager::class)
class PartialUpdateShadow : ShadowAppWidgetManager() {
    @Implementation
    fun partiallyUpdateAppWidget(appWidgetId: Int, views: RemoteViews) {
        // Holds the calling thread for 5 ms before applying, so the shown view changes only after
        // the call has begun.
        Thread.sleep(5)
        // A full update replaces the placed view with these RemoteViews, so the change is visible
        // through getViewFor.
        updateAppWidget(appWidgetId, views)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PartialUpdateShadow::class])
class TemperatureWidgetProviderTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * The shadow of this manager creates the widgets and holds their placed views for the test.
     */
    private val manager = AppWidgetManager.getInstance(app)

    @Before
    fun battery() {
        // 300 tenths of a degree, shown as 30.0℃.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300))
    }

    @After
    fun closeDatabase() {
        closeDataBase()
    }

    private fun text(id: Int): TextView {
        val end = System.currentTimeMillis() + 5000
        var view: TextView?
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            // getViewFor is null until the widget has a view, hence the safe calls. The loop stops
            // on any text, not on a particular value.
            view = shadowOf(manager).getViewFor(id)?.findViewById(R.id.widget_temperature)
        } while (view?.text.isNullOrEmpty() && System.currentTimeMillis() < end)
        // !! fails the test if no view appeared within five seconds.
        return view!!
    }

    @Test
    fun widgetShowsTheTemperatureInItsColourAndTheHouseWidgetTheRoomEstimate() {
        val id = shadowOf(manager).createWidget(TemperatureWidgetProvider::class.java, R.layout.item_widget)
        assertEquals("30.0℃", text(id).text.toString())   // placing the widget updates it once
        // The colour is stored per widget id, so the provider must be called again before the
        // colour can show.
        AppPreferences(app).setColorPicker(id, 0xFF00FF00.toInt())
        TemperatureWidgetProvider().onUpdate(app, manager, intArrayOf(id))
        val end = System.currentTimeMillis() + 5000
        while (text(id).currentTextColor != 0xFF00FF00.toInt() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(0xFF00FF00.toInt(), text(id).currentTextColor)

        // an idle reading of an hour ago; the screen is on for the widget's own reading
        Executors.newSingleThreadExecutor().submit {
            // A reading of 22.5℃ from one hour back. The insert stays off the main thread, and
            // get() waits until the row is written.
            DataBase.getInstance(app).temperatureDao.insert(TemperatureHistoryBean(System.currentTimeMillis() - 3_600_000, 22.5f))
        }.get()
        val house = shadowOf(manager).createWidget(HouseTemperatureWidgetProvider::class.java, R.layout.item_widget)
        text(house)   // the update on placing, before the launcher's info names it
        // the receiver's label in the manifest, as the launcher reads it
        shadowOf(manager).putWidgetInfo(house, AppWidgetProviderInfo().apply { label = "House Temperature" })
        // Updated again once the info carries the label; only then is the stored 22.5℃ expected
        // instead of the battery's 30.0℃.
        HouseTemperatureWidgetProvider().onUpdate(app, manager, intArrayOf(house))
        val until = System.currentTimeMillis() + 5000
        while (text(house).text.toString() != "22.5℃" && System.currentTimeMillis() < until) Thread.sleep(20)
        assertEquals("22.5℃", text(house).text.toString())
    }

    @Test
    fun twoWidgetsUpdatedTogetherKeepTheirOwnColours() {
        val red = shadowOf(manager).createWidget(TemperatureWidgetProvider::class.java, R.layout.item_widget)
        val blue = shadowOf(manager).createWidget(TemperatureWidgetProvider::class.java, R.layout.item_widget)
        AppPreferences(app).setColorPicker(red, Color.RED)
        AppPreferences(app).setColorPicker(blue, Color.BLUE)
        // Five rounds, each with one update covering both ids at once.
        for (round in 1..5) {
            // a new reading each round, so both widgets showing it means both updates landed
            app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300 + round))
            TemperatureWidgetProvider().onUpdate(app, manager, intArrayOf(red, blue))
            // Round 3 gives 303 tenths, shown as 30.3℃. Locale.ENGLISH keeps the decimal point a
            // dot whatever the default locale is.
            val shown = "%.1f℃".format(java.util.Locale.ENGLISH, 30 + round / 10f)
            val end = System.currentTimeMillis() + 5000
            while ((text(red).text.toString() != shown || text(blue).text.toString() != shown) && System.currentTimeMillis() < end) Thread.sleep(10)
            assertEquals(shown, text(blue).text.toString())
            // Colours are checked only after both widgets show the new reading, so each update
            // must have drawn its own widget's colour.
            assertEquals(Color.RED, text(red).currentTextColor)
            assertEquals(Color.BLUE, text(blue).currentTextColor)
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun clickOpensTheAppAndSamsungResizeScalesTheText() {
        val id = shadowOf(manager).createWidget(TemperatureWidgetProvider::class.java, R.layout.item_widget)
        // A broadcast with this action, sent from the application context, must start
        // MainActivity.
        TemperatureWidgetProvider().onReceive(app, Intent("com.acme.temperature.click"))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // The resize broadcast names the widget by its id and gives the size in cells.
        TemperatureWidgetProvider().onReceive(app, Intent("com.sec.android.widgetapp.APPWIDGET_RESIZE")
            .putExtra("widgetId", id).putExtra("widgetspanx", 2).putExtra("widgetspany", 1))
        val view = text(id)
        // 2 cells: 2 * 70 - 30 = 110 dp wide, text at 85 % of it
        assertEquals(93.5f, view.textSize / app.resources.displayMetrics.scaledDensity, 0.5f)

        // the launcher's own resize gives the width in dp too
        TemperatureWidgetProvider().onAppWidgetOptionsChanged(app, manager, id,
            android.os.Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 220) })
        // A minimum width of 220 dp gives 220 × 0.85 = 187 sp.
        assertEquals(187f, text(id).textSize / app.resources.displayMetrics.scaledDensity, 0.5f)
    }
}
