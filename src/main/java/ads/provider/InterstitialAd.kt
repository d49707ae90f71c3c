/*
 * Wraps an interstitial ad from the com.qq.e SDK behind app.ads.InterstitialAd. load stores both
 * callbacks, then creates a new SDK ad and starts loading it. The listener calls the fail callback
 * when there is no ad, or the success callback with the ad's ecpm once the ad is received. show
 * displays whichever ad the latest load created.
 */
package ads.provider

import android.app.Activity
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError

internal class InterstitialAd(
    private val posId: String
) : app.ads.InterstitialAd {

    private var interstitialAd: UnifiedInterstitialAD? = null

    private var failCallback: (() -> Unit)? = null

    private var loadSuccessCallback: ((Int?) -> Unit)? = null

    private val ecpm = interstitialAd?.ecpm

    private val adListener = object : UnifiedInterstitialADListener {
        override fun onADClicked() {
        }

        override fun onADClosed() {
        }

        override fun onADExposure() {
        }

        override fun onADLeftApplication() {
        }

        override fun onADOpened() {
        }

        override fun onADReceive() {
            // The ecpm is read at receive time, so it belongs to the ad that was just loaded.
            loadSuccessCallback?.invoke(interstitialAd?.ecpm)
        }

        override fun onNoAD(error: AdError?) {
            println("qq ad:${error?.errorMsg}")
            failCallback?.invoke()
        }

        override fun onRenderFail() {
        }

        override fun onRenderSuccess() {
        }

        override fun onVideoCached() {

        }
    }

    override fun load(
        activity: Activity,
        onLoadFail: (() -> Unit)?,
        onLoadSuccess: (Any?) -> Unit
    ) {
        failCallback = onLoadFail
        loadSuccessCallback = onLoadSuccess
        // Each load replaces this reference, so show and destroy act only on the newest ad.
        interstitialAd = UnifiedInterstitialAD(activity, posId, adListener)
        interstitialAd?.loadAD()
    }

    fun destroy() {
        interstitialAd?.destroy()
    }

    /**
     * The activity argument is not used, because the SDK ad was bound to the activity passed to
     * load.
     */
    override fun show(activity: Activity) {
        interstitialAd?.show()
    }

}
