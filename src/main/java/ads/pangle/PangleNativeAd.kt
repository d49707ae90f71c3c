/*
 * Requests one Pangle native express ad at the container's width and renders it into that
 * container when shown. load first empties the container, keeps weak references and callbacks,
 * then sends the request. The listener keeps the first ad and reports success only when one was
 * returned, so a null or empty list produces neither callback. show attaches render and dislike
 * listeners to the stored ad and starts rendering. Render failures go through the same onLoadFail
 * callback as request errors.
 */
package ads.pangle

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import app.ads.BannerAd
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import java.lang.ref.WeakReference

class PangleNativeAd(private val posId: String) : BannerAd {
    private var closeCallback: (() -> Unit)? = null
    private var activityRef: WeakReference<Activity>? = null
    private var containerRef: WeakReference<ViewGroup>? = null
    private var loadCallback: ((BannerAd, Any?) -> Unit)? = null

    private var bannerAd: TTNativeExpressAd? = null
    private val listener = object : TTAdNative.NativeExpressAdListener {

        override fun onError(code: Int, msg: String?) {
            println("pangle native error:code:$code msg:$msg")
            closeCallback?.invoke()
        }

        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
            ads?.firstOrNull()?.let {
                bannerAd = it
                loadCallback?.invoke(this@PangleNativeAd, null)
            }
        }
    }

    /**
     * Pixels over system density plus 0.5, unrounded: a 720 px wide container at density 2.0 asks
     * for 360.5, and the height is passed as 0.
     */
    private fun Number.pxToDp(): Float {
        return this.toFloat() / Resources.getSystem().displayMetrics.density + 0.5f
    }

    override fun load(
        container: ViewGroup,
        activity: Activity,
        onLoadFail: (() -> Unit)?,
        onLoadSuccess: (BannerAd, Any?) -> Unit
    ) {
        // The container is emptied before the request, so an earlier ad view is not left showing
        // while this one loads.
        container.removeAllViews()
        activityRef = WeakReference(activity)
        containerRef = WeakReference(container)
        closeCallback = onLoadFail
        loadCallback = onLoadSuccess
        // 穿山甲对应的SDK
        val ttAdNative = TTAdSdk.getAdManager().createAdNative(activity)

        val adSlot = AdSlot.Builder()
            .setCodeId(posId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(
                container.measuredWidth.pxToDp(),
                0f
            ) //TODO 根据广告平台规则，生成广告的高度
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .build()
        println(container.measuredWidth.pxToDp())
        // 请求广告

        ttAdNative?.loadNativeExpressAd(adSlot, listener)
    }

    fun destroy() {
        bannerAd?.destroy()
    }

    override fun show() {

        //广告交互监听器
        bannerAd?.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
            override fun onAdDismiss() {

            }

            override fun onAdClicked(view: View?, type: Int) {}

            override fun onAdShow(view: View?, type: Int) {

            }

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                println("pangle native error:code $code msg:$msg")
                closeCallback?.invoke()

            }

            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                // Clearing first keeps a single ad view in the container even if rendering
                // succeeds more than once.
                containerRef?.get()?.removeAllViews()
                containerRef?.get()?.addView(bannerAd?.expressAdView)
            }
        })

        //dislike设置
        bannerAd?.setDislikeCallback(
            activityRef?.get(),
            object : TTAdDislike.DislikeInteractionCallback {
                override fun onCancel() {

                }

                override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                    // After dislike the container is left empty and GONE, and the destroyed ad
                    // stays in bannerAd until a later successful load replaces it.
                    containerRef?.get()?.removeAllViews()
                    containerRef?.get()?.visibility = View.GONE
                    bannerAd?.destroy()
                }

                override fun onShow() {

                }

            })

        // The listeners are set before render so that its outcome reaches them.
        bannerAd?.render()
    }
}
