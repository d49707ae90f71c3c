/*
 * Wraps a banner view from the com.qq.e SDK behind app.ads.BannerAd. load stores the caller's
 * callbacks and a weak container reference, then creates a new view and starts loading it. The
 * shared listener reports the result through whichever callbacks the latest load stored. show is
 * meant to follow a successful load, because it places the current view into the container.
 */
package ads.provider

import android.app.Activity
import android.view.ViewGroup
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError
import java.lang.ref.WeakReference

internal class BannerAd(private val posId: String) : app.ads.BannerAd {

    var bannerView: UnifiedBannerView? = null
        private set

    /**
     * Held weakly so a pending ad does not keep the container alive; if the container has been
     * collected, show does nothing.
     */
    private var containerRef: WeakReference<ViewGroup>? = null

    var failCallback: (() -> Unit)? = null
        private set

    var successCallback: ((app.ads.BannerAd, Int?) -> Unit)? = null
        private set

    private val ecpm = bannerView?.ecpm

    /**
     * This one listener serves every view the instance creates, so it reads the bannerView field
     * at event time rather than capturing a view.
     */
    private val adListener = object : UnifiedBannerADListener {
        override fun onNoAD(error: AdError?) {
            println("qq ad:${error?.errorMsg}")
            failCallback?.invoke()
        }

        override fun onADLeftApplication() {

        }

        override fun onADClosed() {

        }

        override fun onADClicked() {

        }

        override fun onADExposure() {
        }

        override fun onADReceive() {
            // The ecpm is read when the ad arrives and may be null.
            successCallback?.invoke(this@BannerAd, bannerView?.ecpm)
        }
    }

    override fun load(
        container: ViewGroup,
        activity: Activity,
        onLoadFail: (() -> Unit)?,
        onLoadSuccess: (app.ads.BannerAd, Any?) -> Unit
    ) {
        // Each load replaces the stored callbacks and the view; the view before is destroyed.
        containerRef = WeakReference(container)
        failCallback = onLoadFail
        successCallback = onLoadSuccess
        bannerView?.destroy()
        bannerView = UnifiedBannerView(activity, posId, adListener)
        bannerView?.loadAD()
    }

    fun destroy() {
        bannerView?.destroy()
    }

    override fun show() {
        // Clearing the container first leaves this banner as its only child.
        containerRef?.get()?.removeAllViews()
        containerRef?.get()?.addView(bannerView)
    }

}
