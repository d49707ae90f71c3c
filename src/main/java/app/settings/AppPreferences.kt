/*
 * Stores app settings and one-time flags as key-value preferences, using the sharedPreferences and
 * defaultPreferences inherited from AdPreferences. Most members are get/set pairs under fixed
 * string keys. Several readers write their own default on the first read, so later calls see a
 * stable value: the start time, the user id, the first-used time and the one-shot flags. Widget
 * colours and first-launch flags add a widget id or a class name to a base key. Ad counts add a
 * slot and the current day. Theme mode and temperature unit are read from the default preferences
 * under keys taken from string resources.
 */
package app.settings

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import app.R
import app.ad.core.AdPreferences
import config.AppConfigState
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

class AppPreferences(context: Context) : AdPreferences(context) {
    private val keyNeedShowProvince = "KeyNeedShowProvince"
    private val keyFirstUsedTime = "KeyFirstUsedTime"
    private val keyAppStartTime = "KeyAppStartTime"
    private val keyNeedRefreshFirebaseData = "KeyNeedRefreshFirebaseData"
    private val keyLastTemperatureUpdateTime = "KeyLastTemperatureUpdateTime"
    private val keyUserId = "KeyUserID"
    private val keyColorPicker = "KeyColorPicker"
    private val keyNeedApplyRating = "KeyNeedApplyRating"
    private val keyNeedShowGuideView = "KeyNeedShowGuideView"
    private val keyNeedShowPreviousAdDialog = "KeyNeedShowPreviousAdDialog"
    private val keyNeedShowAdPrompt = "KeyNeedShowADPrompt"
    private val keyCheckWorker = "KeyCheckWorker"
    private val keyUseServiceToCollectTemperature = "KeyUseServiceToCollectTemperature"
    private val keyUseTransitionToCollectTemperature = "KeyUseTransitionToCollectTemperature"
    private val keyBatteryOptimizationTime = "KeyBatteryOptimizationTime"
    private val keyWidgetAddTime = "KeyWidgetAddTime"
    private val keyDeveloperConnectTime = "KeyDeveloperConnectTime"
    private val keyAutoWidgetColor = "KeyAutoWidgetColor"
    private val keyMiTemperatureMac = "KeyMiTemperaatureMac"
    private val keyCanAskBatteryOptimization = "KeyCanAskBatteryOptimization"
    private val keyIsFirstLaunch = "KeyIsFirstLaunch"
    private val keyThemeStartTime = "KeyThemeStartTime"
    private val keyThemeEndTime = "KeyThemeEndTime"
    private val keyAdShown = "KeyAdShown"

    /**
     * The pattern with Locale.ENGLISH gives a day string that does not depend on the device
     * locale. It is used only to build the per-day ad-count keys.
     */
    private var dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

    /**
     * Evaluated once per instance, at construction. A stored -1 means nothing was saved yet, so
     * the first construction writes the current time and every later instance reads that same
     * value back.
     */
    private val appStartTime: Long = sharedPreferences.getLong(keyAppStartTime, -1L).let {
        if (it == -1L) {
            sharedPreferences.edit { putLong(keyAppStartTime, System.currentTimeMillis()) }
            System.currentTimeMillis()
        } else {
            it
        }
    }

    // 是否首次使用的类
    fun isFirstLaunchFor(tClass:Class<*>): Boolean {
        // The key is keyIsFirstLaunch plus the fully qualified class name, so each class has its
        // own flag. The first call for a class returns true and stores false, and every later call
        // returns false.
        return sharedPreferences.getBoolean(keyIsFirstLaunch + tClass.name, true).let {
            if (it) {
                sharedPreferences.edit { putBoolean(keyIsFirstLaunch + tClass.name, false) }
            }
            it
        }
    }

    fun isNeedApplyRating(): Boolean {
        return sharedPreferences.getBoolean(keyNeedApplyRating, true)
    }

    fun isNeedRefreshFirebaseData(): Boolean {
        return sharedPreferences.getBoolean(keyNeedRefreshFirebaseData, true)
    }

    fun consumeShowGuideView(): Boolean {
        // One-shot flag: this returns true only until the first call, which clears it.
        return sharedPreferences.getBoolean(keyNeedShowGuideView, true).let {
            if (it) {
                sharedPreferences.edit { putBoolean(keyNeedShowGuideView, false) }
                true
            } else {
                false
            }
        }
    }

    fun setBatteryOptimizationTime(time: Long) {
        sharedPreferences.edit { putLong(keyBatteryOptimizationTime, time) }
    }

    fun setCanAskBatteryOptimization(can: Boolean) {
        sharedPreferences.edit { putBoolean(keyCanAskBatteryOptimization, can) }
    }

    fun setDeveloperConnectTime(time: Long) {
        sharedPreferences.edit { putLong(keyDeveloperConnectTime, time) }
    }

    fun setMiTemperatureMac(mac: String?) {
        sharedPreferences.edit { putString(keyMiTemperatureMac, mac) }
    }

    fun setNeedApplyRating(needShow: Boolean) {
        sharedPreferences.edit { putBoolean(keyNeedApplyRating, needShow) }
    }

    fun setNeedRefreshFirebaseData(need: Boolean) {
        sharedPreferences.edit { putBoolean(keyNeedRefreshFirebaseData, need) }
    }

    fun setNeedShowProvince(needShow: Boolean) {
        sharedPreferences.edit { putBoolean(keyNeedShowProvince, needShow) }
    }

    fun setWidgetAddTime(time: Long) {
        sharedPreferences.edit { putLong(keyWidgetAddTime, time) }
    }

    fun setColorPicker(widgetId: Int, color: Int) {
        // The widget id is appended to the base key, e.g. widget 12 is stored under
        // "KeyColorPicker12", so each widget keeps its own colour.
        sharedPreferences.edit { putInt(keyColorPicker + widgetId, color) }
    }

    fun getAppStartTime(): Long {
        return appStartTime
    }

    val userId: String get() {
        // Reads the literal key "uuid". When it is absent, a random UUID is generated, stored and
        // returned, and later reads return that same string.
        return sharedPreferences.getString("uuid", null)
            ?: UUID.randomUUID().toString().apply {
                sharedPreferences.edit { putString("uuid", this@apply) }
            }
    }

    fun getBatteryOptimizationTime(): Long {
        return sharedPreferences.getLong(keyBatteryOptimizationTime, 0)
    }

    fun isCanAskBatteryOptimization(): Boolean {
        return sharedPreferences.getBoolean(keyCanAskBatteryOptimization, true)
    }

    fun getDeveloperConnectTime(): Long {
        // When nothing has been stored this returns the current time, so an elapsed time measured
        // from it comes out near zero.
        return sharedPreferences.getLong(keyDeveloperConnectTime, System.currentTimeMillis())
    }

    fun getFirstUsedTime(): Long {
        // A stored 0 counts as unset. The first call saves the current time and returns it, and
        // later calls return that saved value.
        return sharedPreferences.getLong(keyFirstUsedTime, 0)
            .takeIf { it != 0L }
            ?: System.currentTimeMillis().apply {
                sharedPreferences.edit { putLong(keyFirstUsedTime, this@apply) }
            }
    }

    fun getMiTemperatureMac(): String? {
        return sharedPreferences.getString(keyMiTemperatureMac, null)
    }

    fun isNeedShowProvince(): Boolean {
        // Until setNeedShowProvince writes a value, the result follows the app config's China
        // flag.
        return sharedPreferences.getBoolean(keyNeedShowProvince, AppConfigState.appConfig.getIsChina())
    }

    /**
     * 获得摄氏度 或者 华氏度
     */
    val temperatureUnit: String? get() {
        // Reads the default preferences, not sharedPreferences, under a key taken from a string
        // resource. It falls back to the Celsius symbol.
        return defaultPreferences.getString(context.getString(R.string.key_temperature_unit_selection), CELSIUS_SYMBOL)
    }

    /**
     * The night mode the settings screen saved (an AppCompatDelegate mode as text), or "0" for the
     * light theme between the start and end times.
     */
    fun getThemeMode(): String {
        // When the settings screen has saved nothing, this returns MODE_NIGHT_FOLLOW_SYSTEM as
        // text.
        return defaultPreferences.getString(context.getString(com.solrevia.batterytemperature.R.string.preference_theme), null)
            ?: AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM.toString()
    }

    fun getStartTime(): String? = sharedPreferences.getString(keyThemeStartTime, null)

    fun getEndTime(): String? = sharedPreferences.getString(keyThemeEndTime, null)

    /** Counts today's showings of the ad slot. */
    fun recordAdShown(slot: String) {
        // E.g. slot "splash" gives "KeyAdShown" + "splash" + the day in yyyy-MM-dd form. A new day
        // produces a new key, so the count starts again at 0, while earlier days' keys remain
        // stored.
        val key = keyAdShown + slot + dateFormat.format(System.currentTimeMillis())
        // Read, add one, write. Two calls on the same day leave a stored count of 2.
        sharedPreferences.edit { putInt(key, sharedPreferences.getInt(key, 0) + 1) }
    }

    fun getAdShownCount(slot: String): Int =
        sharedPreferences.getInt(keyAdShown + slot + dateFormat.format(System.currentTimeMillis()), 0)

    fun getWidgetAddTime(): Long {
        // When nothing has been stored this returns the current time.
        return sharedPreferences.getLong(keyWidgetAddTime, System.currentTimeMillis())
    }

    fun getColorPicker(widgetId: Int): Int {
        // Returns -0x8000 when no colour has been saved for this widget.
        return sharedPreferences.getInt(keyColorPicker + widgetId, -0x8000)
    }

    companion object {
        private const val CELSIUS_SYMBOL = "℃"
        private const val FAHRENHEIT_SYMBOL = "℉"
        /**
         * Both public accessors return the Celsius symbol.
         */
        fun getCelsiusSymbol() = CELSIUS_SYMBOL
        val defaultTemperatureUnit get() = CELSIUS_SYMBOL
    }
}
