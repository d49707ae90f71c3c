/*
 * Loads a full-screen Pangle splash ad and places its view into a container, reporting close
 * through onClose. load fails at once when the SDK has not initialised. Otherwise it keeps weak
 * references and callbacks and requests with a screen-sized slot. The listener stores the ad and
 * reports success only after it has rendered, and it reports load or render errors through the
 * fail callback. show must follow that success, since the ad is stored only then.
 */
package ads.pangle

import android.app.Activity
import android.content.res.Resources
import android.view.ViewGroup
import app.ads.SplashAd
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import java.lang.ref.WeakReference

class PangleSplashAd(private val posId: String) : SplashAd {
    private var closeCallback: (() -> Unit)? = null
    private var activityRef: WeakReference<Activity>? = null
    private var containerRef: WeakReference<ViewGroup>? = null
    private var failCallback: (() -> Unit)? = null


    private var loadCallback: ((Any?) -> Unit)? = null

    // 开屏对象
    private var splashAd: CSJSplashAd? = null
    private val listener = object : TTAdNative.CSJSplashAdListener {
        override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
            splashAd = ad
            loadCallback?.invoke(null)
        }

        override fun onSplashLoadFail(error: CSJAdError?) {

            println("pangle splash error:code:${error?.code} msg:${error?.msg}")
            failCallback?.invoke()
        }

        override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {

            println("pangle splash error:code:${error?.code} msg:${error?.msg}")
            failCallback?.invoke()
        }

        override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
        }

    }

    private fun Number.pxToDp(): Float {
        return this.toFloat() / Resources.getSystem().displayMetrics.density + 0.5f
    }

    /**
     * Read once in pixels from system metrics when the object is built, and passed unconverted as
     * the accepted image size.
     */
    private val screenWidth = Resources.getSystem().displayMetrics.widthPixels
    private val screenHeight = Resources.getSystem().displayMetrics.heightPixels
    override fun load(
        container: ViewGroup,
        activity: Activity,
        onClose: () -> Unit,
        onLoadFail: (() -> Unit)?,
        onLoadSuccess: (Any?) -> Unit
    ) {
        // Returning here happens before any field is set, so no request is made and earlier
        // callbacks stay in place.
        if (!TTAdSdk.isInitSuccess()) {
            onLoadFail?.invoke()
            return
        }
        activityRef = WeakReference(activity)
        containerRef = WeakReference(container)
        failCallback = onLoadFail
        loadCallback = onLoadSuccess
        closeCallback = onClose
        // 穿山甲对应的SDK
        val ttAdNative = TTAdSdk.getAdManager().createAdNative(activity)

        // The slot carries only the code id and the full screen size; a value of 2000 is passed
        // with the request below.
        val adSlot = AdSlot.Builder()
            .setCodeId(posId)
            .setImageAcceptedSize(screenWidth, screenHeight)
            .build()
        println(container.measuredWidth.pxToDp())
        // 请求广告
        ttAdNative?.loadSplashAd(adSlot, listener, 2000)
    }


    override fun show() {
        splashAd?.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
            override fun onSplashAdShow(csjSplashAd: CSJSplashAd) {

            }

            override fun onSplashAdClick(csjSplashAd: CSJSplashAd) {

            }

            // Every close type reaches onClose in the same way, because closeType is not examined.
            override fun onSplashAdClose(csjSplashAd: CSJSplashAd, closeType: Int) {
                closeCallback?.invoke()
            }

        })

        val splashView = splashAd?.splashView
        // Clearing the container first leaves the splash view as its only child.
        containerRef?.get()?.removeAllViews()
        containerRef?.get()?.addView(splashView)
    }
}
