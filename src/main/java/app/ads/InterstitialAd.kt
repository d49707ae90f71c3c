package app.ads

import android.app.Activity

/**
 * A full-screen slot of one ad network: load, then show what loaded.
 */
interface InterstitialAd {
    fun load(activity: Activity, onLoadFail: (() -> Unit)?, onLoadSuccess: (Any?) -> Unit)

    fun show(activity: Activity)
}
