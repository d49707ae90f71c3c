/*
 * Drives the main screen through Robolectric. Each test starts from a sticky battery broadcast,
 * seeds temperature rows into Room from a worker thread and launches through LaunchActivity. It
 * then reads the binding's views, the view model's chart flow and private fields of the BTProgress
 * dials. The @Before and @After steps clear process-wide state so that tests stay independent: the
 * cached view-model factory, the default night mode and the DataBase instance. Work that Room and
 * coroutines do off the main thread is awaited with settle, which idles the main looper until a
 * condition holds or five seconds pass.
 */
package com.solrevia.batterytemperature.ui.main

import android.content.Context
import android.content.Intent
import com.solrevia.batterytemperature.View.BTProgress
import com.solrevia.batterytemperature.room.closeDataBase
import com.solrevia.batterytemperature.room.resetViewModelFactory
import com.solrevia.batterytemperature.room.settle
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.ui.LaunchActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import com.solrevia.batterytemperature.bean.TemperatureHistoryBean
import com.solrevia.batterytemperature.room.DataBase
import com.solrevia.batterytemperature.ui.setting.SettingActivity
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import androidx.appcompat.app.AppCompatDelegate
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import com.solrevia.batterytemperature.bean.BTLineDataBean
import java.time.Duration
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun battery() {
        resetViewModelFactory()
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 356 reads as 35.6℃. Being sticky,
        // the intent stays available to any receiver registered later in the test.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 356))
    }

    @After
    fun closeDatabase() {
        // The default night mode is static in AppCompatDelegate, so a test that switches the theme
        // would otherwise leave dark mode set for the next test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        closeDataBase()
    }

    /**
     * Room rejects queries on the main thread by default, and the Robolectric test body runs on
     * that thread. The insert therefore goes to a worker, and get() blocks until the row is
     * written, rethrowing any failure.
     */
    private fun record(time: Long, temperature: Float) = Executors.newSingleThreadExecutor().submit {
        DataBase.getInstance(app).temperatureDao.insert(TemperatureHistoryBean(time, temperature))
    }.get()

    private fun launch(): MainActivity {
        // LaunchActivity must finish and hand over to MainActivity. The intent it started is
        // replayed into a real MainActivity, so whatever that intent carries reaches the screen.
        val launcher = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val next = shadowOf(launcher).nextStartedActivity
        assertTrue(launcher.isFinishing)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        // Lets work posted to the main thread during creation run before the caller reads any
        // views.
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    @Test
    fun launcherOpensTheMainScreenShowingTheBatteryTemperature() {
        val main = launch()
        // With no stored rows, the chart's empty view shows and the prediction keeps its
        // placeholder.
        assertEquals("35.6℃", main.binding.temperatureText.text.toString())
        assertEquals(View.VISIBLE, main.binding.emptyView.visibility)
        assertEquals("...", main.binding.textPrediction.text.toString())
    }

    @Test
    fun chartDrawsTheLastMonthInFahrenheitAndATapFillsTheDials() {
        // commit() writes synchronously, so the Fahrenheit unit is in place before the screen
        // starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.key_temperature_unit_selection), "℉").commit()
        val day = TimeUnit.DAYS.toMillis(1)
        val now = System.currentTimeMillis()
        // Three rows over two days, the newest a day old, all inside the last month that the chart
        // loads.
        record(now - 2 * day, 20f)
        record(now - 2 * day + 60_000, 30f)
        record(now - day, 25f)
        val main = launch()
        settle { main.binding.emptyView.visibility == View.GONE }
        assertEquals(View.GONE, main.binding.emptyView.visibility)
        // 35.6℃ × 9/5 + 32 = 96.08, shown as 96.1℉. The highest stored reading, 30℃, becomes the
        // chart's maximum of 86℉.
        assertEquals("96.1℉", main.binding.temperatureText.text.toString())
        assertEquals(86f, main.binding.chart.maxTempData.getValue())
        // Reports a tap on the first point, the day two days back with readings of 20℃ and 30℃.
        // The day dial fills and the night dial empties, and their labels show those readings as
        // 86.0℉ and 68.0℉.
        main.onDataClick(0, arrayOf(floatArrayOf(10f, 10f), floatArrayOf(20f, 20f)), intArrayOf(0, 0), 300, true)
        assertEquals(1f, main.binding.btprogressDay.progress)
        assertEquals(0f, main.binding.btprogressNight.progress)
        // The dial keeps its label in a private field, which is read by reflection.
        fun dial(view: BTProgress) = BTProgress::class.java.getDeclaredField("text").apply { isAccessible = true }.get(view)
        assertEquals("86.0℉", dial(main.binding.btprogressDay))
        assertEquals("68.0℉", dial(main.binding.btprogressNight))
    }

    @Test
    fun chartRedrawsEachNewRangeAndAnEmptyOne() {
        val main = launch()
        // the screen's own load of the (empty) month comes first
        settle { main.viewModel.chartData.replayCache.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idle()
        val day = TimeUnit.DAYS.toMillis(1)
        val canvas = Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888))
        // Each call advances the main looper's clock by 40 × 100 ms = 4 s, drawing the chart once
        // per step so that its animation runs to the end.
        fun frames() = repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            main.binding.chart.draw(canvas)
        }
        // Emits one high and one low per day. The highs sit 1 ms after each day's start and the
        // lows 10 degrees below them.
        fun show(vararg highs: Float) {
            main.viewModel.chartData.tryEmit(BTLineDataBean(
                highs.mapIndexed { i, t -> TemperatureHistoryBean(i * day + 1, t) }.toMutableList(),
                highs.mapIndexed { i, t -> TemperatureHistoryBean(i * day, t - 10) }.toMutableList()))
            // the line's animation, drawn frame by frame, ends on the newest day and fills the dials
            frames()
        }
        fun dial() = BTProgress::class.java.getDeclaredField("text").apply { isAccessible = true }.get(main.binding.btprogressDay)
        show(30f, 31f)
        assertEquals("31.0℃", dial())
        show(33f, 35f)   // as many days as before
        assertEquals("35.0℃", dial())
        // Twenty days from 20℃ to 39℃, more than fit in view; the dial still takes the newest
        // day's high, 39.
        show(*FloatArray(20) { 20f + it })
        assertEquals("39.0℃", dial())
        // a tap one point left of the right edge picks the day before; seven days are in view
        val chart = main.binding.chart
        // With seven points spread evenly at 0, w/6 … w, x = 5w/6 is the sixth point, the
        // second-newest day, whose high is 38℃.
        val x = chart.width * 5f / 6
        val time = SystemClock.uptimeMillis()
        // Down and up at the same spot 50 ms apart, so this is a tap rather than a drag.
        chart.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10f, 0))
        chart.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 10f, 0))
        frames()
        assertEquals("38.0℃", dial())
        show()   // drawing an empty month throws nothing
        // an empty month that comes while a new range still grows stops its move unreported
        main.viewModel.chartData.tryEmit(BTLineDataBean(mutableListOf(TemperatureHistoryBean(1, 30f), TemperatureHistoryBean(day + 1, 31f)),
            mutableListOf(TemperatureHistoryBean(0, 20f), TemperatureHistoryBean(day, 21f))))
        show()
        // The interrupted move reports nothing, so the dial still holds the value from the earlier
        // tap.
        assertEquals("38.0℃", dial())
    }

    /**
     * NATIVE graphics mode makes Canvas drawing write real pixels into the bitmap, which the
     * colour checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun dialGradientRunsFromTheArcsStartAndItsTextTakesANewColour() {
        val main = launch()
        // Builds a dial from attributes alone: a 270° sweep starting at 90°, a red-to-blue
        // gradient, progress 1 and a stroke width of 10.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.bt_startAngle, "90").addAttribute(R.attr.bt_sweepAngle, "270")
            .addAttribute(R.attr.bt_startColor, "#FFFF0000").addAttribute(R.attr.bt_endColor, "#FF0000FF")
            .addAttribute(R.attr.bt_progress, "1").addAttribute(R.attr.bt_strokeWidth, "10").build()
        val dial = BTProgress(main, attrs)
        // The dial is exactly 100 × 100 pixels, so its centre is at 50,50.
        dial.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        dial.layout(0, 0, 100, 100)
        val picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        dial.draw(Canvas(picture))
        // the arc runs clockwise from the bottom (95°) round to the right (365°), radius 40
        val start = picture.getPixel(43, 89)
        val end = picture.getPixel(89, 43)
        assertTrue(Color.red(start) > Color.blue(start))
        assertTrue(Color.blue(end) > Color.red(end))

        dial.setTextColor(Color.GREEN)
        // The text colour is checked on the private paint that the text is drawn with.
        val paint = BTProgress::class.java.getDeclaredField("textPaint").apply { isAccessible = true }.get(dial) as android.graphics.Paint
        assertEquals(Color.GREEN, paint.color)
    }

    @Test
    fun widgetPinPromptComesDueTwoDaysAfterTheFirstStartAndShowsOnce() {
        // Counts every dialog shown so far in this test whose message is the pin tip, so a second
        // showing would raise the count to 2.
        fun prompts() = ShadowDialog.getShownDialogs().count {
            it.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString() == app.getString(R.string.widget_pin_tip)
        }
        launch()
        assertEquals(0, prompts())
        // The clock moves on three days: the times stored at the first start lie that far back.
        val prefs = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Only keys already written at the first start are moved back. A missing key stays absent
        // rather than being created at minus three days.
        for (key in listOf("KeyWidgetAddTime", "KeyDeveloperConnectTime")) {
            if (prefs.contains(key)) editor.putLong(key, prefs.getLong(key, 0) - TimeUnit.DAYS.toMillis(3))
        }
        editor.commit()
        // The second start is past the two-day mark and shows the prompt; the third start must not
        // show it again.
        launch()
        assertEquals(1, prompts())
        launch()
        assertEquals(1, prompts())
    }

    @Test
    fun settingsMenuOpensTheSettingsScreen() {
        val main = launch()
        // Once the activity is set up, the menu lives on the support action bar's toolbar.
        val toolbar = main.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar)
        val item = toolbar.menu.findItem(R.id.menuItemSetting)
        main.onOptionsItemSelected(item)
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun predictionShowsTheRoomEstimateAndTapsShowTheirHints() {
        val now = System.currentTimeMillis()
        // The older row makes the collection span more than two hours. The expected estimate
        // equals the newest reading, 23.4℃.
        record(now - TimeUnit.HOURS.toMillis(5), 26f)   // collecting for more than two hours
        record(now - TimeUnit.MINUTES.toMillis(40), 23.4f)
        val main = launch()
        // The prediction is filled after work on other threads, and "..." is its placeholder until
        // then.
        settle { main.binding.textPrediction.text.toString() != "..." }
        assertEquals("23.4℃", main.binding.textPrediction.text.toString())
        main.binding.textPrediction.performClick()
        assertEquals(main.getString(R.string.ui_prompt_prediction), ShadowToast.getTextOfLatestToast())
        main.binding.temperatureText.performClick()
        assertEquals(main.getString(R.string.ui_prompt_setting), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun guideShowsOnFirstStartOnly() {
        launch()
        // ShadowDialog keeps every dialog shown during the test, including dismissed ones, so a
        // repeated guide would appear here as a second entry.
        fun guides() = ShadowDialog.getShownDialogs().filter {
            it.findViewById<android.widget.TextView>(android.R.id.message)?.text?.contains(app.getString(R.string.ui_load_bt_data)) == true
        }
        val guide = guides().single()
        assertTrue(guide.isShowing)
        guide.dismiss()
        launch()
        // The second start adds no guide, so the list still holds only the first, dismissed one.
        assertEquals(listOf(guide), guides())
    }

    @Test
    fun savedThemeApplies() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.preference_theme), "2").commit()
        // Only create() runs, so theme value "2" must already have set dark mode by the time
        // onCreate returns.
        Robolectric.buildActivity(MainActivity::class.java).create()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
