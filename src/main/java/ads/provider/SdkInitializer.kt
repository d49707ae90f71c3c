/*
 * Initializes the com.qq.e ad SDK in two steps, initWithoutStart with the app id and then start.
 * The start result goes to an optional callback as true on success or false on failure.
 */
package ads.provider

import android.content.Context
import android.util.Log
import com.qq.e.comm.managers.GDTAdSdk

internal object SdkInitializer {

    fun initialize(
        context: Context,
        appId: String,
        callback: ((Boolean) -> Unit)?
    ) {
        GDTAdSdk.initWithoutStart(context, appId)
        GDTAdSdk.start(SdkStartListener(callback))
    }

    private class SdkStartListener(private val callback: ((Boolean) -> Unit)?) :
        GDTAdSdk.OnStartListener {

        override fun onStartFailed(e: Exception) {
            // The exception is only logged; the callback just gets false.
            Log.e("gdt onStartFailed:", e.toString())
            callback?.invoke(false)
        }

        override fun onStartSuccess() {
            callback?.invoke(true)
        }
    }

}
