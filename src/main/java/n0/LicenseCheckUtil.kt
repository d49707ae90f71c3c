package n0

import android.app.Activity
import licence.LicenseServer

/**
 * Asks the licence server whether this install holds a Pro licence (Pro channel).
 */
class LicenseCheckUtil(private val activity: Activity) {
    interface LicenseCheckListener {
        fun isPro(isProUser: Boolean)
    }

    private var listener: LicenseCheckListener? = null

    /** Starts the check; the answer reaches the listener on the main thread. */
    fun b(listener: LicenseCheckListener) {
        this.listener = listener
        LicenseServer.check(activity.packageName) { licensed ->
            activity.runOnUiThread { this.listener?.isPro(licensed) }
        }
    }

    /** Ends the check: a late answer is dropped. */
    fun c() {
        listener = null
    }
}
