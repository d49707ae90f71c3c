/*
 * Keeps ad settings in a private preferences file named after the package, and reads one version
 * value from the default preferences file. Each ad switch reads as null until a value has been
 * stored, so callers can tell a never-set switch from one that was set. The percentage setter also
 * draws a random number to decide whether the QQ ad is shown, and stores that flag beside the
 * percentage.
 */
package app.ad.core

import kotlin.random.Random
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.zenvirex.baselib.R

open class AdPreferences(val context: Context) {

    private val openAdKey = "KeyShowOpenAd"
    private val jumpAdKey = "KeyShowJumpAd"
    private val nativeAdKey = "KeyShowNativeAd"
    private val qqPercentKey = "KeyQQPercent"
    private val qqAdShownKey = "KeyIsShowQQAD"

    /**
     * Open so a subclass can supply a different preferences file; all five keys above are stored
     * here.
     */
    protected open val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    /**
     * Lazy, and built from the application context, so it reads the app-wide default file.
     */
    protected val defaultPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
    }

    private fun setQqAdShown(value: Boolean) {
        sharedPreferences.edit {
            putBoolean(qqAdShownKey, value)
        }
    }

    /**
     * False until the percentage setter has stored a flag.
     */
    fun isQqAdShown() = sharedPreferences.getBoolean(qqAdShownKey, false)

    /**
     * 显示腾讯广告的概率
     */
    var qqPercent: Int
        get() = sharedPreferences.getInt(qqPercentKey, 50)
        set(value) {
            sharedPreferences.edit {
                // The shown flag is recomputed when the percentage is first stored or changes. With
                // value 50 it is set when factor*100 is below 50.
                if (value != qqPercent || !sharedPreferences.contains(qqPercentKey)) {
                    // nextDouble is in [0, 1), so factor*100 < value holds for about value percent
                    // of draws; 0 never sets the flag and 100 always does.
                    val factor = Random(System.currentTimeMillis()).nextDouble()
                    setQqAdShown(factor * 100 < value)
                }

                putInt(qqPercentKey, value)
            }
        }

    /**
     * Null when the key is absent; a stored string that is not a whole number makes toInt throw
     * NumberFormatException.
     */
    val savedVersion: Int?
        get() = if (defaultPreferences.contains(context.getString(R.string.a))) {
            defaultPreferences.getString(context.getString(R.string.a), "-1")?.toInt()
        } else {
            null
        }

    /**
     * 插屏广告
     */
    var jumpAdEnabled: Boolean?
        get() = if (sharedPreferences.contains(jumpAdKey)) sharedPreferences.getBoolean(jumpAdKey, true) else null
        set(value) {
            // Storing null writes true, so after any assignment the getter no longer returns null;
            // the two setters below behave the same way.
            sharedPreferences.edit { putBoolean(jumpAdKey, value ?: true) }
        }

    /**
     * 信息流广告
     */
    var nativeAdEnabled: Boolean?
        get() = if (sharedPreferences.contains(nativeAdKey)) sharedPreferences.getBoolean(nativeAdKey, true) else null
        set(value) {
            sharedPreferences.edit { putBoolean(nativeAdKey, value ?: true) }
        }

    /**
     * 开屏广告
     */
    var openAdEnabled: Boolean?
        get() = if (sharedPreferences.contains(openAdKey)) sharedPreferences.getBoolean(openAdKey, true) else null
        set(value) {
            sharedPreferences.edit { putBoolean(openAdKey, value ?: true) }
        }
}
