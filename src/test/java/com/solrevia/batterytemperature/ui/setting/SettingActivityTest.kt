/*
 * Exercises the settings screen. Each test builds SettingActivity, takes the SettingFragment from
 * its content frame and calls the fragment's click and change listeners directly. It then checks
 * preference titles and summaries, toasts, started intents and dialogs. The update entry's text
 * comes from the record stored through AppUpdateProvider by published, which runs before the
 * fragment is built. The package manager, widget manager and permissions are prepared on
 * Robolectric shadows, and a fragment built afterwards sees them.
 */
package com.solrevia.batterytemperature.ui.setting

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.test.core.app.ApplicationProvider
import androidx.appcompat.app.AppCompatDelegate
import app.settings.WidgetPinHelper
import android.os.Looper
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.solrevia.batterytemperature.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import com.solrevia.batterytemperature.room.settle
import app.share.ShareDialog
import battery.AppUpdateProvider
import com.google.gson.JsonParser

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    /** The app list's entry for this app says which version is published. */
    private fun published(versionId: String) =
        AppUpdateProvider.save(JsonParser.parseString("{\"app_version_id\":\"$versionId\",\"app_version_name\":\"6.4.0\",\"message_ZH\":\"Faster charts\"}").asJsonObject)

    /**
     * Each call builds a new activity. The fragment is found in content_frame once the main looper
     * has run its pending work.
     */
    private fun fragment(): SettingFragment {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.content_frame) as SettingFragment
    }

    @Test
    fun preferencesShowUnitLanguageThemeAndTheInstalledVersion() {
        published("134")
        val fragment = fragment()
        val unit = fragment.findPreference<ListPreference>(fragment.getString(R.string.key_temperature_unit_selection))!!
        // A fresh install shows Celsius as the unit and the system theme.
        assertEquals("℃", unit.value)
        val theme = fragment.findPreference<ListPreference>(fragment.getString(R.string.preference_theme))!!
        assertEquals("Theme: System", theme.title.toString())
        val update = fragment.findPreference<Preference>(fragment.getString(R.string.preference_update))!!
        assertEquals("Current version 6.3.10", update.summary.toString())
        // without WeChat its share entry is gone; once WeChat is installed it opens the share dialog
        assertNull(fragment.findPreference<Preference>(fragment.getString(R.string.preference_share_wechat)))
        // Registers a launcher activity for that package. The share entry appears only in a
        // fragment built after this; the earlier fragment keeps its list.
        shadowOf(fragment.requireContext().packageManager).addActivityIfNotPresent(ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"))
        val withWechat = fragment()
        val wechat = withWechat.findPreference<Preference>(withWechat.getString(R.string.preference_share_wechat))!!
        // The click goes straight to the fragment's listener, and the share dialog must be the
        // newest dialog shown.
        withWechat.onPreferenceClick(wechat)
        assertTrue(ShadowDialog.getLatestDialog() is ShareDialog)
    }

    @Test
    fun updateClickSaysNewestAndTextShareOpensAChooser() {
        published("134")
        val fragment = fragment()
        val update = fragment.findPreference<Preference>(fragment.getString(R.string.preference_update))!!
        // With the published version no newer than the installed one, the click only toasts that
        // this is the newest version.
        fragment.onPreferenceClick(update)
        assertEquals(fragment.getString(R.string.never_version), ShadowToast.getTextOfLatestToast())

        val share = fragment.findPreference<Preference>(fragment.getString(R.string.preference_share_text))!!
        fragment.onPreferenceClick(share)
        // The share is sent as a chooser wrapping the real send intent. That inner intent carries
        // text that ends with the app's package id.
        val chooser = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith(fragment.getString(R.string.share_text_content)))
        assertTrue(text.endsWith("id=com.solrevia.batterytemperature"))
    }

    @Test
    fun aPublishedNewerVersionShowsAndItsClickLooksForTheMarket() {
        published("140")
        val fragment = fragment()
        val update = fragment.findPreference<Preference>(fragment.getString(R.string.preference_update))!!
        assertEquals("New version 6.4.0", update.title.toString())
        assertEquals("Faster charts", update.summary.toString())
        // Robolectric has no store app installed, so the click ends in the toast saying it is
        // missing.
        fragment.onPreferenceClick(update)
        assertEquals(fragment.getString(R.string.did_not_install_google_play), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun themeChangeAppliesTheNightModeAndTheWidgetEntryPinsTheWidget() {
        val fragment = fragment()
        val theme = fragment.findPreference<ListPreference>(fragment.getString(R.string.preference_theme))!!
        // Value "2" switches the default night mode to dark, and the title is rewritten to name
        // the new theme.
        fragment.onPreferenceChange(theme, "2")
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Theme: Dark", theme.title.toString())
        // Reset at once, because the mode is static and would carry over into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

        val manager = AppWidgetManager.getInstance(fragment.requireContext())
        // With pinning reported as supported, a widget of this app exists after the click.
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        fragment.onPreferenceClick(fragment.findPreference(fragment.getString(R.string.preference_notification_setting))!!)
        assertTrue(WidgetPinHelper.hasWidgets(fragment.requireContext()))
    }

    @Test
    fun adSettingsOpenWithTheThreeLabelledSwitchesOnAFirstOpen() {
        val fragment = fragment()
        // The dialog's switches must all be visible with these exact labels, ids and labels taken
        // as they stand.
        fragment.onPreferenceClick(fragment.findPreference("KeyAdSetting")!!)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        for ((id, label) in listOf(R.id.i to "o", R.id.g to "m", R.id.h to "n")) {
            val switch = dialog.findViewById<SwitchCompat>(id)
            assertEquals(View.VISIBLE, switch.visibility)
            assertEquals(label, switch.text.toString())
        }
    }

    @Test
    fun grantedActivityRecognitionRegistersTheTransitions() {
        // Granted before the fragment is built, so its summary already reads as on.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION)
        val fragment = fragment()
        val allow = fragment.findPreference<Preference>("KeyAllowActivity")!!
        assertEquals(fragment.getString(R.string.activity_recognition_on), allow.summary.toString())
        fragment.onPreferenceClick(allow)
        // Counts every log entry under the dtw tag that starts with this text, success and failure
        // alike.
        fun reported() = ShadowLog.getLogsForTag("dtw").count { it.msg.startsWith("transition regist") }
        settle { reported() >= 2 }
        // both requests reach Play services (absent here, so each reports its failure)
        assertEquals(2, reported())
    }
}
