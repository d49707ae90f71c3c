/*
 * Builds the settings screen from an XML preference resource and hides or removes entries based on
 * API level, app configuration, whether WeChat is installed and what the battery helper reports.
 * The fragment itself is the change listener for the language and theme lists and the click
 * listener for most other entries. onPreferenceClick routes clicks by key: some branches act in
 * place and return, others assign an intent that the shared tail of the method starts.
 * updateSummaries recomputes the battery-optimization and activity-recognition summaries at
 * creation, after the battery check coroutine and after each permission result.
 */
package com.solrevia.batterytemperature.ui.setting

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import battery.AppUpdateProvider
import app.battery.GoogleSignInHelper
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.mitemperature.ui.DebugActivity
import com.zenvirex.baselib.commonui.WebActivity
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import config.AppConfigState
import app.ad.core.FeedbackMailer
import app.ad.core.PermissionRequester
import app.ad.dialog.AdSwitchDialog
import kotlinx.coroutines.launch
import app.settings.ActivityTransitionRegistrar
import app.settings.AppLogger
import app.settings.AppPreferences
import app.settings.BatteryOptimizationHelper
import app.settings.WidgetPinHelper
import app.share.ShareDialog

class SettingFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener {

    /**
     * Lazy because AppPreferences needs a context, which requireContext only gives once the
     * fragment is attached.
     */
    private val preferences by lazy { AppPreferences(requireContext()) }

    /**
     * findPreference returns null until the XML is inflated, and lazy caches its first result,
     * null included. So none of these fields may be read before addPreferencesFromResource runs in
     * onCreatePreferences.
     */
    private val languagePreference by lazy {
        findPreference<ListPreference>(getString(R.string.preference_language))
    }
    private val themePreference by lazy {
        findPreference<ListPreference>(getString(R.string.preference_theme))
    }
    private val debugPreference by lazy {
        findPreference<Preference>(getString(R.string.preference_debug_key))
    }
    private val updatePreference by lazy {
        findPreference<Preference>(getString(R.string.preference_update))
    }
    private val wechatSharePreference by lazy {
        findPreference<Preference>(getString(R.string.preference_share_wechat))
    }
    private val shareTextPreference by lazy {
        findPreference<Preference>(getString(R.string.preference_share_text))
    }
    private val notificationPreference by lazy {
        findPreference<Preference>(getString(R.string.preference_notification_setting))
    }
    private val ignoreBatteryPreference by lazy {
        // Literal keys, unlike the resource-string keys above; they must match the keys written in
        // app_preferences.
        findPreference<Preference>("KeyIgnoreBatteryOptimization")
    }
    private val allowBackgroundPreference by lazy {
        findPreference<Preference>("KeyAllowBackground")
    }
    private val allowActivityPreference by lazy {
        findPreference<Preference>("KeyAllowActivity")
    }
    private val helpPreference by lazy {
        findPreference<Preference>(getString(R.string.preference_help))
    }
    private val proPreference by lazy {
        findPreference<Preference>(getString(R.string.preference_support))
    }

    private val connectDeveloperPreference by lazy { findPreference<Preference>("KeyConnectDeveloper") }

    private val protocolPreference by lazy { findPreference<Preference>("KeyProtocol") }

    private val adNativePreference by lazy { findPreference<Preference>("KeyAdNative") }
    private val adSettingPreference by lazy { findPreference<Preference>("KeyAdSetting") }
    private val adCategoryPreference by lazy { findPreference<Preference>("KeyAdCategory") }

    @Suppress("DEPRECATION")
    private val wxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)
    }
    /**
     * Created as a field initializer, during construction and before attach, with this fragment as
     * its host.
     */
    private val batteryOptimizationHelper =
        BatteryOptimizationHelper(this)
    /**
     * The dismiss callback re-reads nativeAdEnabled, so the native-ad entry follows whatever the
     * dialog saved; a null setting counts as visible.
     */
    val adSwitchDialog by lazy {
        AdSwitchDialog(requireContext(), showOpen = true,
            showNative = true,
            showJump = true, onDismissCallback = {
                adNativePreference?.isVisible = preferences.nativeAdEnabled ?: true
            })
    }

    /**
     * A field initializer as well; each result for ACTIVITY_RECOGNITION reaches
     * onActivityPermissionGranted.
     */
    private val permissionRequester = PermissionRequester(
        this,
        ::onActivityPermissionGranted,
        R.string.permission_rationale,
        permissions = arrayOf(Manifest.permission.ACTIVITY_RECOGNITION)
    )

    /**
     * Without WeChat the entry is removed from the "share" category, and the !! throws if that key
     * is missing from the XML. Only when WeChat is present does the entry get a click listener, so
     * the WeChat branch of onPreferenceClick cannot fire otherwise.
     */
    private fun updateSharePreferenceVisibility() {
        if (!isWechatInstalled()) {
            findPreference<PreferenceCategory>("share")?.removePreference(wechatSharePreference!!)
        } else {
            wechatSharePreference?.onPreferenceClickListener = this
        }
    }

    private fun isWechatInstalled(): Boolean {
        // An explicit component naming the WeChat launcher activity; it resolves only if that
        // package and activity exist.
        val intent = Intent().apply {
            component = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        }
        // resolveActivityInfo asks the package manager; resolveActivity returns an explicit component as is.
        return intent.resolveActivityInfo(requireActivity().packageManager, 0) != null
    }

    /**
     * Safe to call repeatedly; each call re-reads helper and permission state and overwrites both
     * summaries.
     */
    private fun updateSummaries() {
        // The helper answers in three states: true gives battery_optim_on, false gives
        // battery_optim_off, and null, when the state cannot be determined, gives
        // battery_optim_unknown.
        ignoreBatteryPreference?.summary = getString(
            batteryOptimizationHelper.isBatteryOptimizationIgnored().let {
                when (it) {
                    true -> R.string.battery_optim_on
                    false -> R.string.battery_optim_off
                    null -> R.string.battery_optim_unknown
                }
            }
        )
        // ACTIVITY_RECOGNITION became a runtime permission in Android Q. From Q on, the summary
        // mirrors the grant state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            allowActivityPreference?.summary = getString(
                if (permissionRequester.allPermissionsGranted()) {
                    R.string.activity_recognition_on
                } else {
                    R.string.activity_recognition_off__
                }
            )
        } else {
            // Below Q there is nothing to ask for, so the entry is hidden and transitions are
            // registered directly on every call.
            allowActivityPreference?.isVisible = false
            ActivityTransitionRegistrar.registerCollectTransitions(requireContext())
            ActivityTransitionRegistrar.registerDeskTransitions(requireContext())
        }
    }

    fun initUserPreference() {
        // Hands the debug entry to the sign-in helper along with this fragment.
        GoogleSignInHelper.bindUserPreference(debugPreference, requireContext(), this)
    }

    /**
     * Opens the app's system settings page.
     */
    fun openAppSettings() {
        Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", requireContext().packageName, null)
            // MATCH_DEFAULT_ONLY keeps only activities that accept implicit launches; if none
            // resolves, the call does nothing.
            if (resolveActivityInfo(requireContext().packageManager, PackageManager.MATCH_DEFAULT_ONLY)
                != null
            ) {
                startActivity(this)
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must run first, because every lazy preference field below depends on the inflated
        // hierarchy.
        addPreferencesFromResource(R.xml.app_preferences)

        updatePreference?.onPreferenceClickListener = this
        val bean = AppUpdateProvider.getUpdateBean()
        // A fetched versionCode above the built-in constant makes the entry advertise the new
        // versionName and its message; otherwise the summary shows the current-version text.
        if (bean.versionCode > 134L) {
            updatePreference?.title = getString(R.string.new_version_discover) + bean.versionName
            updatePreference?.summary = bean.versionMessage
        } else {
            updatePreference?.summary =
                getString(R.string.current_version) + "6.3.10"
        }

        languagePreference?.onPreferenceChangeListener = this
        themePreference?.onPreferenceChangeListener = this

        shareTextPreference?.onPreferenceClickListener = this
        notificationPreference?.onPreferenceClickListener = this

        ignoreBatteryPreference?.onPreferenceClickListener = this
        allowBackgroundPreference?.onPreferenceClickListener = this
        allowActivityPreference?.onPreferenceClickListener = this

        helpPreference?.onPreferenceClickListener = this
        proPreference?.onPreferenceClickListener = this
        connectDeveloperPreference?.onPreferenceClickListener = this
        adSettingPreference?.onPreferenceClickListener = this
        protocolPreference?.onPreferenceClickListener = this

        // The titles embed the stored choice's label, so the current language and theme are
        // visible without opening the list.
        languagePreference?.title =
            getString(R.string.language) + languagePreference?.entry
        themePreference?.title =
            getString(R.string.theme) + themePreference?.entry

        initUserPreference()
        updateSharePreferenceVisibility()

        // Below O the notification entry is removed; the !! requires its key to exist in the XML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        } else {
            findPreference<PreferenceCategory>(getString(R.string.preference_category_notification))?.removePreference(
                notificationPreference!!
            )
        }

        if (AppConfigState.appConfig.getShowGamezop()) {
        } else {
            findPreference<Preference>(getString(R.string.preference_part))?.isVisible = false
        }

        val appConfig = AppConfigState.appConfig
        // Either flag alone hides the pro entry.
        if (appConfig.getIsChina() || AppConfigState.IsPro) {
            proPreference?.isVisible = false
        }

        // Shown only when the helper finds an auto-start settings intent for this device.
        allowBackgroundPreference?.isVisible = batteryOptimizationHelper.getAutoStartIntent() != null

        adCategoryPreference?.isVisible = !appConfig.getOneTimeAd()

        // Runs last so every entry it touches has already been inflated and configured.
        updateSummaries()
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // when on a String compares with equals, so keys are matched against the resource strings
        // by value.
        when (preference.key) {
            getString(R.string.preference_language) -> {
                // During this callback the list still holds the old value, so the new label is
                // looked up by index in entries instead of being read from entry.
                val index = languagePreference?.findIndexOfValue(newValue as String) ?: 0
                languagePreference?.title =
                    getString(R.string.language) + (languagePreference?.entries?.get(index) ?: "Error")
            }

            getString(R.string.preference_theme) -> {
                val index = themePreference?.findIndexOfValue(newValue as String) ?: 0
                themePreference?.title =
                    getString(R.string.theme) + (themePreference?.entries?.get(index) ?: "Error")
                // Theme values are stored as strings of AppCompatDelegate night-mode constants.
                // For example, "2" gives MODE_NIGHT_YES. A non-numeric value makes toInt throw.
                AppCompatDelegate.setDefaultNightMode(newValue.toString().toInt())
            }
        }
        // Returning true lets the framework persist the new value.
        return true
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Kotlin's definite-assignment rule requires every branch that falls through to the final
        // startActivity to set intent; all other branches return first.
        val intent: Intent
        val key = preference.key
        when (key) {
            debugPreference?.key -> {
                (requireActivity() as SettingActivity).getSignInHelper()
                    .startSignIn()
                AppLogger.log("appdev", "preference click")
                return true
            }

            updatePreference?.key -> {
                // Re-reads the update bean, so a result that arrives after creation is still used.
                // A newer build opens its store page, or a toast appears when no market app
                // resolves.
                if (AppUpdateProvider.getUpdateBean().versionCode > 134L) {
                    val marketUrl = "market://details?id=" + requireContext().packageName
                    val marketIntent = Intent(Intent.ACTION_VIEW)
                    marketIntent.data = Uri.parse(marketUrl)
                    if (marketIntent.resolveActivity(requireContext().packageManager) != null) {
                        startActivity(marketIntent)
                    } else {
                        Toast.makeText(context, R.string.did_not_install_google_play, Toast.LENGTH_LONG)
                            .show()
                    }
                } else {
                    Toast.makeText(context, R.string.never_version, Toast.LENGTH_LONG).show()
                }
                // Only with IsCeshi does the click continue to DebugActivity through the shared
                // startActivity; otherwise it ends here.
                if (AppConfigState.IsCeshi) {
                    intent = Intent(requireContext(), DebugActivity::class.java)
                } else {
                    return false
                }
            }

            wechatSharePreference?.key -> {
                ShareDialog(requireContext(), wxApi).show()
                return false
            }

            shareTextPreference?.key -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                // trimIndent strips the common indentation, so the text becomes three lines: the
                // share message, the link caption, and a store URL built from this package name.
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT, """
                 ${getString(R.string.share_text_content)}
                 ${getString(R.string.share_text_link)}
                 https://play.google.com/store/apps/details?id=${requireContext().packageName}
                 """.trimIndent()
                )
                sendIntent.type = "text/plain"
                // The chooser lets the user pick the target app, titled with share_text_title.
                intent = Intent.createChooser(sendIntent, getString(R.string.share_text_title))
            }

            notificationPreference?.key -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On O and above this shows the widget pin prompt. Below O the entry was
                    // already removed at creation.
                    WidgetPinHelper.showPinPrompt(requireContext())
                } else {
                    Toast.makeText(
                        requireContext(), R.string.no_widget, Toast.LENGTH_LONG
                    ).show()
                }
                return false
            }

            helpPreference?.key -> {
                val language = resources.configuration.locale.language
                // Any Chinese locale uses the page without a suffix, and every other language adds
                // "_en". For example, "en" yields "htyo_en.html" and "zh" yields "htyo.html".
                val languageSuffix = if (language.startsWith("zh")) "" else "_en"

                val url = "htyo|language|.html".replace("|language|", languageSuffix)
                intent = WebActivity.createIntent(
                    requireContext(),
                    getString(R.string.help), "https://gitee.com/appdev/base-lib/raw/master/app/src/main/assets/$url"
                )
            }

            proPreference?.key -> {
                intent = Intent(Intent.ACTION_VIEW)
                // setPackage ties the intent to the Play Store app, so no other market handler is
                // offered.
                intent.setData(Uri.parse("market://details?id=com.solrevia.housetemperature.pro"))
                intent.setPackage("com.android.vending")
            }

            adSettingPreference?.key -> {
                adSwitchDialog.show()
                return false
            }

            protocolPreference?.key -> {
                val language = resources.configuration.locale.language
                val languageSuffix = if (language.startsWith("zh")) "" else "_en"

                // Same locale rule as help, with a different page name; the page title still uses
                // the help string.
                val url = "htpc|language|.html".replace("|language|", languageSuffix)
                intent = WebActivity.createIntent(
                    requireContext(),
                    getString(R.string.help), "https://gitee.com/appdev/base-lib/raw/master/app/src/main/assets/$url"
                )
            }

            ignoreBatteryPreference?.key -> {
                // Outside Google Play builds: if optimization is already ignored, nothing happens.
                // If it is not ignored, the helper's check runs. If the state is unknown, the code
                // falls through to the app settings page, which is also where Google Play builds
                // always go.
                if (!AppConfigState.appConfig.getIsGooglePlay()) {
                    when (batteryOptimizationHelper.isBatteryOptimizationIgnored()) {
                        true -> return false
                        false -> {
                            // lifecycleScope cancels this work if the fragment is destroyed. The
                            // summary refresh runs only after checkBatteryOptimization returns, so
                            // it shows the outcome.
                            lifecycleScope.launch {
                                batteryOptimizationHelper.checkBatteryOptimization()
                                updateSummaries()
                            }
                            return false
                        }

                        null -> {}
                    }
                }
                openAppSettings()
                return false
            }

            allowBackgroundPreference?.key -> {
                // The helper handles opening the auto-start or background settings.
                batteryOptimizationHelper.fallbackResume()
                return false
            }

            allowActivityPreference?.key -> {
                // Below Q the entry is hidden and the transitions are registered in
                // updateSummaries, so a click needs no action there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    permissionRequester.checkAndRequest()
                }
                return false
            }

            connectDeveloperPreference?.key -> {
                // Sends the feedback mail with an empty array as the second argument.
                FeedbackMailer.sendFeedbackEmail(
                    requireContext(),
                    arrayOf(),
                    "developer@example.com"
                )
                return false
            }

            else -> {
                return false
            }
        }
        // Reached only from the update (with IsCeshi), share-text, help, pro and protocol
        // branches, each of which set intent.
        startActivity(intent)
        return false
    }

    /**
     * A grant registers the activity transitions (from Q on only this does); updateSummaries
     * re-reads the permission state itself.
     */
    private fun onActivityPermissionGranted(granted: Boolean) {
        if (granted) {
            ActivityTransitionRegistrar.registerCollectTransitions(requireContext())
            ActivityTransitionRegistrar.registerDeskTransitions(requireContext())
        }
        updateSummaries()
    }

}
