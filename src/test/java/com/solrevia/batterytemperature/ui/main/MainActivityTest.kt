package com.solrevia.batterytemperature.ui.main

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.ui.LaunchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 356))
    }

    private fun launch(): MainActivity {
        val launcher = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val next = shadowOf(launcher).nextStartedActivity
        assertTrue(launcher.isFinishing)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    @Test
    fun launcherOpensTheMainScreenShowingTheBatteryTemperature() {
        val main = launch()
        assertEquals("35.6℃", main.binding.temperatureText.text.toString())
        assertEquals(View.VISIBLE, main.binding.emptyView.visibility)
        assertEquals("...", main.binding.textPrediction.text.toString())
    }
}
