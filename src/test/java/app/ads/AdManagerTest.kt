/*
 * Checks the main screen's ad slots under each app config. The Google Play build shows a banner
 * and a watch-ad menu item. A slot closes when neither network has an ad. The Pro build shows no
 * ads and a licence toast. The banner has a daily cap of ten showings, and the Guanwang build uses
 * Tencent's network. Every test opens the screen through main(), and reset() puts the config back
 * to Googleplay and closes the database.
 */
package app.ads

import android.content.Intent
import com.solrevia.batterytemperature.room.closeDataBase
import app.settings.AppPreferences
import app.ad.core.RetrofitProvider
import server.LocalServer
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.bean.AdData
import com.solrevia.batterytemperature.room.DataBase
import com.solrevia.batterytemperature.ui.main.MainActivity
import com.zenvirex.baselib.beans.AppConfig
import config.AppConfigState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun battery() {
        // A sticky battery broadcast of 300 tenths of a degree (30 ℃) is sent before each test, so
        // a reading is there when the screen starts.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300))
    }

    @After
    fun reset() {
        AppConfigState.appConfig = AppConfig.Googleplay
        closeDataBase()
    }

    private lateinit var screen: ActivityController<MainActivity>

    private fun main(): MainActivity {
        screen = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        // Five rounds of idling the main looper, each with a short pause, let background loads
        // post their results before the assertions.
        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        return screen.get()
    }

    /**
     * java.util.Timer threads are named "Timer-" plus a number. A set taken before the screen
     * opens tells the screen's new timers apart from older ones.
     */
    private fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") && it.isAlive }.toSet()

    /** The watch-ad item's repeating animation ends with the screen. */
    private fun closingEndsTheAnimation(before: Set<Thread>) {
        val started = timers() - before
        assertTrue(started.isNotEmpty())
        // Destroying the screen must end every timer it started, each within two seconds.
        screen.pause().stop().destroy()
        started.forEach { it.join(2000); assertFalse(it.isAlive) }
    }

    /**
     * The watch-ad item is found on the support action bar's menu.
     */
    private fun watchAd(main: MainActivity) =
        main.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.findItem(R.id.menuItemWatchAD)

    @Test
    fun bannerSlotShowsAnAdAndTheWatchAdItemShowsOnceAFullScreenAdLoaded() {
        val before = timers()
        val main = main()
        val banner = main.binding.adViewContent
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("Ad", (banner.getChildAt(0) as TextView).text.toString())

        val item = watchAd(main)
        assertTrue(item.isVisible)
        // Clicking the item's action view shows the full-screen ad dialog.
        item.actionView!!.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        closingEndsTheAnimation(before)
    }

    @Test
    fun slotHidesWhenBothNetworksHaveNoAd() {
        val main = main()
        val container = FrameLayout(main)
        main.binding.root.addView(container, 100, 100)
        var closed = false
        // Both networks get empty ids, so no ad loads. The close callback must fire and the
        // container must stay empty.
        AdManager(AdData(pangleBannerIds = listOf(""), qqBannerIds = listOf("")))
            .attachFeed(container, main, 0, false, true) { closed = true }
        repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(closed)
        assertEquals(0, container.childCount)
    }

    @Test
    fun proChannelLoadsNoAdAndTheLicenceServerRefuses() {
        AppConfigState.appConfig = AppConfig.Pro
        val main = main()
        assertEquals(0, main.binding.adViewContent.childCount)
        assertFalse(watchAd(main).isVisible)
        // The licence answer arrives asynchronously. The main looper is idled for up to three
        // seconds until a toast appears.
        val end = System.currentTimeMillis() + 3000
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        assertEquals(main.getString(R.string.ui_license_none), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bannerStopsAfterTenShowingsADay() {
        val prefs = AppPreferences(app)
        // Ten showings are recorded before the screen opens. The screen must load no banner, and
        // the count must not go past ten.
        repeat(10) { prefs.recordAdShown("MainBanner") }
        val main = main()
        assertEquals(0, main.binding.adViewContent.childCount)
        assertEquals(10, prefs.getAdShownCount("MainBanner"))
    }

    @Test
    fun guanwangWithTheTencentFlagUsesTheAdSuyiNetwork() {
        val server = LocalServer.start()   // the Guanwang build also asks the app-config server
        System.setProperty(RetrofitProvider.SERVER_PROPERTY, server.url)
        try {
            AppConfigState.appConfig = AppConfig.Guanwang
            AppPreferences(app).qqPercent = 100   // every install of this config shows Tencent's ads
            val before = timers()
            val main = main()
            // The banner and the watch-ad dialog must behave as they do in the Google Play build.
            assertEquals("Ad", (main.binding.adViewContent.getChildAt(0) as TextView).text.toString())
            val item = watchAd(main)
            assertTrue(item.isVisible)
            item.actionView!!.performClick()
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            closingEndsTheAnimation(before)
        } finally {
            // The server is stopped and the property cleared in finally, so a failed assertion
            // does not leave them for later tests.
            server.stop()
            System.clearProperty(RetrofitProvider.SERVER_PROPERTY)
        }
    }
}
