/*
 * Initialises the Pangle SDK with app identity and display options, then starts it and forwards a
 * successful start to an optional callback. The other functions adjust the theme status and the
 * personalisation flag of the running SDK.
 */
package ads.pangle

import android.content.Context
import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk

object PangleSdkManager {
    private const val TAG = "pangle_init"

    /**
     * directDownload picks either a one-element network type array or an empty one, which is
     * spread into the builder, so false passes no types at all.
     */
    fun init(
        context: Context,
        appId: String,
        appName: String,
        debug: Boolean,
        directDownload: Boolean,
        callback: (() -> Unit)?
    ) {
        // 聚合sdk初始化
        TTAdSdk.init(
            context,
            TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .titleBarTheme(1)
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(debug)
                .directDownloadNetworkType(
                    *(if (directDownload)
                        intArrayOf(4)
                    else
                        intArrayOf())
                )
                .build()
        )
        // start runs after init has received the config, and its outcome arrives through
        // PangleInitCallback.
        TTAdSdk.start(PangleInitCallback(callback))
    }


    fun setDarkMode(darkMode: Boolean) {
        // true maps to 1 and false to 0.
        TTAdSdk.getAdManager().setThemeStatus(if (darkMode) 1 else 0)
    }

    fun setPersonalized(personalized: Boolean) {
        // personal_ads_type 1 allows personalised ads and 0 turns them off.
        TTAdSdk.updateAdConfig(
            TTAdConfig.Builder()
                .data("[{\"name\":\"personal_ads_type\",\"value\":\"${if (personalized) 1 else 0}\"}]")
                .build()
        )
    }

    class PangleInitCallback(private val callback: (() -> Unit)?) : TTAdSdk.Callback {
        override fun success() {
            Log.i(TAG, "success: " + TTAdSdk.isInitSuccess())
            callback?.invoke()
        }

        /**
         * Failure is only logged; the callback is not invoked.
         */
        override fun fail(code: Int, msg: String) {
            Log.i(TAG, "fail:  code = $code msg = $msg")
        }
    }
}
