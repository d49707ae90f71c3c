/*
 * Loads a template native ad from the com.qq.e SDK and exposes it as an app.ads.BannerAd. load
 * clears the container, stores it with the callbacks and requests one full-width, auto-height ad.
 * The listener renders the first view it gets back. Only after that render succeeds does it keep
 * the view and report success with the view's ecpm. If no ad comes back or rendering fails, it
 * reports failure. show then puts the kept view into the stored container.
 */
package ads.provider

import android.app.Activity
import android.view.ViewGroup
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError

internal class NativeExpressAd(private val posId: String) : app.ads.BannerAd {

    private var adView: NativeExpressADView? = null

    private var container: ViewGroup? = null

    private var failCallback: (() -> Unit)? = null

    private var successCallback: ((app.ads.BannerAd, Int?) -> Unit)? = null

    private val adListener = object : NativeExpressAD.NativeExpressADListener {
        override fun onADClicked(view: NativeExpressADView?) {
        }

        override fun onADClosed(view: NativeExpressADView?) {
        }

        override fun onADExposure(view: NativeExpressADView?) {
        }

        override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
            // Only the first view is rendered. A null or empty list triggers neither callback, so
            // the caller gets no result at all.
            list?.firstOrNull()?.render()
        }

        override fun onADLeftApplication(view: NativeExpressADView?) {
        }

        override fun onNoAD(error: AdError?) {
            println("qq no native ad:${error?.errorMsg}")
            failCallback?.invoke()
        }

        override fun onRenderFail(view: NativeExpressADView?) {
            println("qq no native ad:render fail")
            failCallback?.invoke()
        }

        override fun onRenderSuccess(view: NativeExpressADView?) {
            // adView is set only here, after a successful render, and show and destroy depend on
            // it being set.
            adView = view
            successCallback?.invoke(this@NativeExpressAd, adView?.ecpm)
        }
    }

    /**
     * 加载广告
     */
    override fun load(
        container: ViewGroup,
        activity: Activity,
        onLoadFail: (() -> Unit)?,
        onLoadSuccess: (app.ads.BannerAd, Any?) -> Unit
    ) {
        // The container is cleared when the request starts, so it stays empty while the ad loads.
        container.removeAllViews()
        this.container = container
        failCallback = onLoadFail
        successCallback = onLoadSuccess
        val nativeAd = NativeExpressAD(
            activity, ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), posId, adListener
        )
        val builder: VideoOption.Builder = VideoOption.Builder()
            .setAutoPlayPolicy(1)
            .setAutoPlayMuted(true)
        nativeAd.setVideoOption(builder.build())
        // Requests one ad, which matches the single view that onADLoaded renders.
        nativeAd.loadAD(1)

    }

    fun destroy() {
        adView?.destroy()
    }

    override fun show() {
        container?.removeAllViews()
        container?.addView(adView)
    }

}
