/*
 * Splits a com.qq.e splash ad into a fetch and a later show. load stores the callbacks and the
 * container, then fetches the ad without displaying it. The listener reports the ecpm when the ad
 * loads, reports failure when there is no ad, and calls the close callback when the ad is
 * dismissed. show, called after load, draws the fetched ad into the stored container.
 */
package ads.provider

import android.app.Activity
import android.view.ViewGroup
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

internal class SplashAd(private val posId: String) : app.ads.SplashAd {

    var splashAd: SplashAD? = null
        private set

    var loadSuccessCallback: ((Int?) -> Unit)? = null
        private set

    var failCallback: (() -> Unit)? = null
        private set

    var closeCallback: (() -> Unit)? = null
        private set

    private var openContainer: ViewGroup? = null

    private val adListener = object : SplashADListener {
        override fun onADClicked() {

        }

        override fun onADDismissed() {
            // Dismissal is the only event that reaches the close callback.
            closeCallback?.invoke()
        }

        override fun onADExposure() {
        }

        override fun onADLoaded(expireTimestamp: Long) {
            // expireTimestamp is not used; only the ecpm is passed on.
            loadSuccessCallback?.invoke(splashAd?.ecpm)
        }

        override fun onADPresent() {

        }

        override fun onADTick(millisUntilFinished: Long) {

        }

        override fun onNoAD(error: AdError?) {
            println("qq splash error:code:${error?.errorCode} msg:${error?.errorMsg}")
            failCallback?.invoke()
        }

    }

    override fun load(
        container: ViewGroup,
        activity: Activity,
        onClose: () -> Unit,
        onLoadFail: (() -> Unit)?,
        onLoadSuccess: (Any?) -> Unit
    ) {
        loadSuccessCallback = onLoadSuccess
        failCallback = onLoadFail
        closeCallback = onClose
        openContainer = container
        splashAd = SplashAD(activity, posId, adListener, 2000)
        // fetchAdOnly loads the ad without displaying it, so nothing appears until show runs.
        splashAd?.fetchAdOnly()
    }

    override fun show() {
        splashAd?.showAd(openContainer)
    }

}
