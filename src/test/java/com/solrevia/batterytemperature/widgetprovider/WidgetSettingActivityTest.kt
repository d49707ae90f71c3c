/*
 * Robolectric checks of three widget-setup paths. The first is the configuration screen for widget
 * id 7: it previews the battery temperature from a sticky battery broadcast and recolours the
 * preview, and on confirm it saves the colour, returns the id and broadcasts a widget update. The
 * second is StorageAccessHelper's dialog, which must report false for the negative button and true
 * only once the settings screen it opens returns. The third is WidgetPinHelper's pin request. Each
 * test builds its own activity or helper on the shared application context.
 */
package com.solrevia.batterytemperature.widgetprovider

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import app.settings.AppPreferences
import app.settings.WidgetPinHelper
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.ui.WidgetSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.content.DialogInterface
import android.app.AppOpsManager
import app.settings.StorageAccessHelper
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetSettingActivityTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun configureScreenSavesTheChosenColourAndAsksTheWidgetToRedraw() {
        // EXTRA_TEMPERATURE is in tenths of a degree, so 287 must show as 28.7 in the preview; the
        // broadcast is sticky, so the activity can still read it when it starts after the
        // broadcast was sent.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 287))
        val intent = Intent(app, WidgetSettingActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
        val activity = Robolectric.buildActivity(WidgetSettingActivity::class.java, intent).setup().visible().get()
        // Runs the work posted to the main thread, so the preview text is set before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val preview = activity.findViewById<android.widget.TextView>(R.id.temperatureText)
        assertEquals("28.7℃", preview.text.toString())

        activity.onColorSelected(0xFF2196F3.toInt())
        assertEquals(0xFF2196F3.toInt(), preview.currentTextColor)
        // The confirm item is taken from the toolbar's menu and passed straight to
        // onOptionsItemSelected rather than clicked.
        val confirm = activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.findItem(R.id.menu_activity_setting_confirm)
        activity.onOptionsItemSelected(confirm)

        assertEquals(0xFF2196F3.toInt(), AppPreferences(app).getColorPicker(7))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(7, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        // Takes the last update broadcast, which must name widget 7 and no other.
        val update = shadowOf(app).broadcastIntents.last { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        assertEquals(7, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)!!.single())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storageDialogAnswersOnceForEachChoice() {
        // a phone whose all-files access is not granted
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage")
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED)
        // Only create() runs here, so the helper is built before start(); once a ComponentActivity
        // is started, it throws on new activity-result registrations.
        val screen = Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).create()
        val answers = mutableListOf<Boolean>()
        val helper = StorageAccessHelper(screen.get()) { answers += it }
        screen.start().resume().visible()
        // Each choice asks again and taps the chosen button of the newest dialog, then idles the
        // main looper so the click's callbacks run before the answers are checked.
        fun choose(button: Int) {
            helper.requestStoragePermission()
            (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        choose(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf(false), answers)
        choose(DialogInterface.BUTTON_POSITIVE)   // grant waits for the settings screen's answer
        assertEquals(listOf(false), answers)
        // This is the intent the positive button started for a result; answering it with RESULT_OK
        // must add exactly one true.
        val settings = shadowOf(screen.get()).nextStartedActivityForResult.intent
        shadowOf(screen.get()).receiveResult(settings, Activity.RESULT_OK, null)
        assertEquals(listOf(false, true), answers)
    }

    @Test
    fun pinningAsksTheLauncherForTheWidget() {
        // Pin support is switched on so showPinPrompt can ask the launcher for a pin.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true)
        WidgetPinHelper.showPinPrompt(app)
        // the launcher placed it
        assertTrue(WidgetPinHelper.hasWidgets(app))
    }
}
