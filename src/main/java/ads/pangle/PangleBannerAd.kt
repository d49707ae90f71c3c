/*
 * Requests one express banner from the Pangle SDK, sized to its container, and renders it into
 * that container when shown. load keeps weak references to the activity and container and both
 * callbacks, then sends the slot request. The listener keeps the first returned ad and reports
 * success with this object. show only has effect after that success, because each of its steps
 * runs on the stored ad and is skipped while that ad is null. The onLoadFail callback serves both
 * request errors and render failures.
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

class PangleBannerAd(private val posId: String) : BannerAd {
    private var adCloseCallback: (() -> Unit)? = null
    /**
     * Weak references let the activity and container be collected while a request is pending; once
     * a reference is cleared, the view and dislike steps that use it are skipped.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var containerRef: WeakReference<ViewGroup>? = null
    private var loadCallback: ((BannerAd, Any?) -> Unit)? = null
    private var bannerAd: TTNativeExpressAd? = null
    private val listener = object : TTAdNative.NativeExpressAdListener {

        override fun onError(code: Int, msg: String?) {
            println(msg)
            adCloseCallback?.invoke()
        }

        override fun onNativeExpressAdLoad(list: MutableList<TTNativeExpressAd>?) {
            // Only the first ad is kept, matching the slot's ad count of one.
            list?.firstOrNull()?.let { bannerAd = it }
            loadCallback?.invoke(this@PangleBannerAd, null)
        }
    }

    override fun load(
        container: ViewGroup,
        activity: Activity,
        onLoadFail: (() -> Unit)?,
        onLoadSuccess: (BannerAd, Any?) -> Unit
    ) {
        activityRef = WeakReference(activity)
        containerRef = WeakReference(container)
        adCloseCallback = onLoadFail
        loadCallback = onLoadSuccess
        // 穿山甲对应的SDK
        val ttAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        // Banner广告代码位id

        val adSlot = AdSlot.Builder()
            .setCodeId(posId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(
                container.measuredWidth.pxToDp(), container.measuredHeight.pxToDp()
            )
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .build()
        println(container.measuredWidth.pxToDp())
        // 请求广告
        ttAdNative?.loadBannerExpressAd(adSlot, listener)
    }

    /**
     * Divides pixels by the system display density and adds 0.5 without rounding, so 1080 px at
     * density 3.0 gives 360.5.
     */
    fun Number.pxToDp(): Float {
        return this.toFloat() / Resources.getSystem().displayMetrics.density + 0.5f
    }

    fun destroy() {
        bannerAd?.destroy()
    }

    /**
     * The slide interval passed below works out to 30000.
     */
    override fun show() {
        //设置轮询策略
        bannerAd?.setSlideIntervalTime(30 * 1000);
        //广告交互监听器
        bannerAd?.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
            override fun onAdDismiss() {

            }

            override fun onAdClicked(view: View?, type: Int) {

            }

            override fun onAdShow(view: View?, type: Int) {

            }

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                adCloseCallback?.invoke()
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
                    // Dislike leaves the container empty and GONE, and nothing in this class makes
                    // it visible again.
                    containerRef?.get()?.removeAllViews()
                    containerRef?.get()?.visibility = View.GONE
                    bannerAd?.destroy()
                }

                override fun onShow() {

                }

            })

        // render comes last so that the interaction listener is already attached when its outcome
        // arrives.
        bannerAd?.render()
    }
}
