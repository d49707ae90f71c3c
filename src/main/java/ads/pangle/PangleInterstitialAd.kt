/*
 * Loads a full-screen video ad from the Pangle SDK and plays it on request. load stores both
 * callbacks and sends a slot with a muted mediation setting. The listener keeps the ad as soon as
 * it loads but reports success only once the video is cached, and it reports any error through the
 * fail callback. show plays whatever ad is stored and does nothing before the first ad arrives.
 */
package ads.pangle

import android.app.Activity
import android.util.Log
import app.ads.InterstitialAd
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot

class PangleInterstitialAd(private val posId: String) : InterstitialAd {
    private var failCallback: (() -> Unit)? = null
    private var loadCallback: ((Any?) -> Unit)? = null
    private var fullScreenAd: TTFullScreenVideoAd? = null

    override fun load(
        activity: Activity, onLoadFail: (() -> Unit)?, onLoadSuccess: (Any?) -> Unit
    ) {
        //创建TTAdNative对象,用于调用广告请求接口
        failCallback = onLoadFail
        loadCallback = onLoadSuccess
        val ttAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        val adSlot = AdSlot.Builder()
            .setCodeId(this.posId)
            .setOrientation(1)
            .setMediationAdSlot(
                MediationAdSlot.Builder()
                    .setMuted(true)
                    .setVolume(0.7f)
                    .setBidNotify(true)
                    .build()
            )
            .build()
        ttAdNative.loadFullScreenVideoAd(adSlot, listener)
    }

    /**
     * This object is created when the class is constructed, so it is ready before any load call
     * even though it is declared below load.
     */
    private val listener = object : TTAdNative.FullScreenVideoAdListener {
        override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
            Log.d("pangle_interstitial", "InterstitialFull onFullScreenVideoLoaded")
            fullScreenAd = ad
        }

        override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd) {
            Log.d("pangle_interstitial", "InterstitialFull onFullScreenVideoCached")
            fullScreenAd = ad
            loadCallback?.invoke(null)
        }


        override fun onError(code: Int, message: String) {
            Log.d("pangle_interstitial", "InterstitialFull onError code = $code msg = $message")
            failCallback?.invoke()
        }

        // This no-argument variant only logs; success comes from the variant above that receives
        // the ad.
        override fun onFullScreenVideoCached() {
            Log.d("pangle_interstitial", "InterstitialFull onFullScreenVideoCached")
        }

    }

    /**
     * Destroys the ad through its mediation manager; before any ad is stored, both calls are
     * skipped.
     */
    fun destroy() {
        //销毁广告
        fullScreenAd?.mediationManager?.destroy()
    }

    override fun show(activity: Activity) {
        //展示全屏视频广告
        fullScreenAd?.showFullScreenVideoAd(activity)
    }

}
