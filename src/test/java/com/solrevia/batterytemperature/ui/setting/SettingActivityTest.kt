package com.solrevia.batterytemperature.ui.setting

import android.appwidget.AppWidgetManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.appcompat.app.AppCompatDelegate
import app.settings.WidgetPinHelper
import android.os.Looper
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.solrevia.batterytemperature.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import app.share.ShareDialog
import battery.AppUpdateProvider
import com.google.gson.JsonParser

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    /** The app list's entry for this app says which version is published. */
    private fun published(versionId: String) =
        AppUpdateProvider.save(JsonParser.parseString("{\"app_version_id\":\"$versionId\",\"app_version_name\":\"6.4.0\",\"message_ZH\":\"Faster charts\"}").asJsonObject)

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
        assertEquals("℃", unit.value)
        val theme = fragment.findPreference<ListPreference>(fragment.getString(R.string.preference_theme))!!
        assertEquals(fragment.getString(R.string.theme) + "System", theme.title.toString())
        val update = fragment.findPreference<Preference>(fragment.getString(R.string.preference_update))!!
        assertEquals(fragment.getString(R.string.current_version) + "6.3.10", update.summary.toString())
        // Robolectric resolves WeChat's launcher component, so WeChat counts as installed
        val wechat = fragment.findPreference<Preference>(fragment.getString(R.string.preference_share_wechat))!!
        fragment.onPreferenceClick(wechat)
        assertTrue(ShadowDialog.getLatestDialog() is ShareDialog)
    }

    @Test
    fun updateClickSaysNewestAndTextShareOpensAChooser() {
        published("134")
        val fragment = fragment()
        val update = fragment.findPreference<Preference>(fragment.getString(R.string.preference_update))!!
        fragment.onPreferenceClick(update)
        assertEquals(fragment.getString(R.string.never_version), ShadowToast.getTextOfLatestToast())

        val share = fragment.findPreference<Preference>(fragment.getString(R.string.preference_share_text))!!
        fragment.onPreferenceClick(share)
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
        assertEquals(fragment.getString(R.string.new_version_discover) + "6.4.0", update.title.toString())
        assertEquals("Faster charts", update.summary.toString())
        fragment.onPreferenceClick(update)
        assertEquals(fragment.getString(R.string.did_not_install_google_play), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun themeChangeAppliesTheNightModeAndTheWidgetEntryPinsTheWidget() {
        val fragment = fragment()
        val theme = fragment.findPreference<ListPreference>(fragment.getString(R.string.preference_theme))!!
        fragment.onPreferenceChange(theme, "2")
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(fragment.getString(R.string.theme) + "Dark", theme.title.toString())
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

        val manager = AppWidgetManager.getInstance(fragment.requireContext())
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        fragment.onPreferenceClick(fragment.findPreference(fragment.getString(R.string.preference_notification_setting))!!)
        assertTrue(WidgetPinHelper.hasWidgets(fragment.requireContext()))
    }

    @Test
    fun grantedActivityRecognitionRegistersTheTransitions() {
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION)
        val fragment = fragment()
        val allow = fragment.findPreference<Preference>("KeyAllowActivity")!!
        assertEquals(fragment.getString(R.string.activity_recognition_on), allow.summary.toString())
        fragment.onPreferenceClick(allow)
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // both requests reach Play services (absent here, so each reports its failure)
        assertEquals(2, ShadowLog.getLogsForTag("dtw").count { it.msg.startsWith("transition regist") })
    }
}
