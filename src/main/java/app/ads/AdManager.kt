/*
 * Loads and shows ads from two sources, one from the ads.pangle package and one from ads.provider,
 * each built from the ids in AdData. Every load method uses orderPair to pick a preferred and an
 * alternate source, and when fallback is set it tries the alternate only after the preferred one
 * reports a failure. A loaded fullscreen or splash ad is kept in one of two nullable fields so a
 * later call can show it. The companion's initialize starts both SDKs, and destroy releases the
 * banner, native and interstitial objects.
 */
package app.ads

import ads.pangle.AdSlotConfig
import ads.pangle.PangleBannerAd
import ads.pangle.PangleInterstitialAd
import ads.pangle.PangleNativeAd
import ads.pangle.PangleSdkManager
import ads.pangle.PangleSplashAd
import ads.provider.BannerAd as ProviderBannerAd
import ads.provider.InterstitialAd as ProviderInterstitialAd
import ads.provider.NativeExpressAd
import ads.provider.RewardVideoAd
import ads.provider.SdkInitializer
import ads.provider.SplashAd as ProviderSplashAd
import android.app.Activity
import android.content.Context
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.ad.ui.AdImageAnimator
import app.ad.ui.isNightMode
import app.ad.ui.setActionViewImage
import app.ad.ui.whenLaidOut
import com.solrevia.batterytemperature.bean.AdData
import com.zenvirex.adchina.R
import kotlinx.coroutines.launch

open class AdManager(adData: AdData) {

    // Pangle sources
    private val pangleBannerAds by lazy { adData.pangleBannerIds.map { PangleBannerAd(it) } }
    /**
     * These are lazy, so each ad object is built the first time a method touches it. destroy
     * touches the lists and interstitials, so it builds any of those that were never used.
     */
    private val pangleFullscreenAd by lazy { PangleInterstitialAd(adData.pangleRewardId) }
    private val pangleNativeAds by lazy { adData.pangleNativeIds.map { PangleNativeAd(it) } }
    private val pangleInterstitialSlot by lazy { AdSlotConfig(adData.pangleInterstitialMixedId) }
    private val pangleSplashAd by lazy { PangleSplashAd(adData.pangleOpenId) }
    // Tencent GDT sources
    private val qqBannerAds by lazy { adData.qqBannerIds.map { ProviderBannerAd(it) } }
    private val qqInterstitialAd by lazy { ProviderInterstitialAd(adData.qqInterstitialHalfId) }
    private val qqNativeAds by lazy { adData.qqNativeIds.map { NativeExpressAd(it) } }
    private val qqRewardAd by lazy { RewardVideoAd(adData.qqRewardId) }
    private val qqSplashAd by lazy { ProviderSplashAd(adData.qqOpenId) }
    /**
     * showFullscreen sets this when a load succeeds, and onWatchClick clears it after showing the
     * ad. Null means no fullscreen ad is ready.
     */
    private var preloadedFullscreenAd: InterstitialAd? = null
    /**
     * showInterstitial sets this when a load succeeds. showPopup reads it but does not clear it.
     */
    private var preloadedPopupAd: SplashAd? = null
    private val imageAnimator by lazy { AdImageAnimator() }

    fun setConsent(personalized: Boolean) {
        PangleSdkManager.setPersonalized(personalized)
    }

    fun showPopup() {
        // Does nothing until showInterstitial has loaded an ad. The field is not cleared here, so
        // repeated calls reach the same stored ad.
        preloadedPopupAd?.show()
    }

    fun attachFeed(container: ViewGroup, activity: Activity, startWith: Int, reversePriority: Boolean, fallback: Boolean, callback: (() -> Unit)?) {
        // startWith indexes both banner lists, so it must be valid for each list or the access
        // throws. When reversePriority is false, the ads.pangle banner is tried first.
        val (preferred, alternate) = orderPair(qqBannerAds[startWith], pangleBannerAds[startWith], reversePriority)
        // Loading waits until the container is laid out. callback runs only when every source
        // tried has failed.
        container.whenLaidOut { target ->
            preferred.load(target, activity, onLoadFail = {
                if (fallback)
                    alternate.load(target, activity, onLoadFail = callback, onLoadSuccess = { ad, _ -> ad.show() })
                else callback?.invoke()
            }, onLoadSuccess = { ad, _ -> ad.show() })
        }
    }

    fun attachNative(container: ViewGroup, activity: Activity, index: Int, reversePriority: Boolean, fallback: Boolean = true, onClose: (() -> Unit)? = null) {
        // This follows the same flow as attachFeed but uses native ads. Here onClose serves as the
        // failure callback.
        val (preferred, alternate) = orderPair(qqNativeAds[index], pangleNativeAds[index], reversePriority)
        container.whenLaidOut { target ->
            preferred.load(target, activity, onLoadFail = {
                if (fallback)
                    alternate.load(target, activity, onLoadFail = onClose, onLoadSuccess = { ad, _ -> ad.show() })
                else onClose?.invoke()
            }, onLoadSuccess = { ad, _ -> ad.show() })
        }
    }

    fun showInterstitial(container: ViewGroup, activity: Activity, reversePriority: Boolean, fallback: Boolean,
        onClose: () -> Unit, onLoadFail: (() -> Unit)?, onLoadSuccess: () -> Unit) {
        // Uses the splash ads, and whichever one loads is stored for showPopup. onClose is passed
        // to both loads.
        val (preferred, alternate) = orderPair(qqSplashAd, pangleSplashAd, reversePriority)
        preferred.load(container, activity, onClose = onClose, onLoadFail = {
            if (fallback)
                alternate.load(container, activity, onClose = onClose, onLoadFail = onLoadFail, onLoadSuccess = {
                    preloadedPopupAd = alternate
                    onLoadSuccess()
                })
            else onLoadFail?.invoke()
        }, onLoadSuccess = {
            preloadedPopupAd = preferred
            onLoadSuccess()
        })
    }

    fun initInterstitial(activity: AppCompatActivity, watchAD: MenuItem, reversePriority: Boolean, preload: Boolean, fallback: Boolean, forceImmediate: Boolean) {
        // With preload set, the click goes to the image action view; otherwise it goes to the menu
        // item itself. Clicks pass !forceImmediate as immediate, so a click loads the next ad only
        // when forceImmediate is false.
        if (preload) {
            watchAD.setActionViewImage(activity, R.drawable.ad_watch)
            watchAD.actionView?.setOnClickListener { onWatchClick(watchAD, activity, reversePriority, fallback, !forceImmediate) }
        } else {
            watchAD.setOnMenuItemClickListener { onWatchClick(watchAD, activity, reversePriority, fallback, !forceImmediate); true }
        }
        // If no ad is ready, onWatchClick runs with immediate true: it hides the item and starts a
        // load that shows the item again on success.
        if (preloadedFullscreenAd == null) {
            onWatchClick(watchAD, activity, reversePriority, fallback, true)
        } else {
            watchAD.isVisible = true
        }
    }

    private fun onWatchClick(watchAD: MenuItem, activity: AppCompatActivity, reversePriority: Boolean, fallback: Boolean, immediate: Boolean) {
        // This shows and consumes any ready ad first, then optionally loads a replacement.
        imageAnimator.stopAnimation()
        watchAD.isVisible = false
        preloadedFullscreenAd?.show(activity)
        preloadedFullscreenAd = null
        // The coroutine only starts the callback-based load. Because onLoadFail is null, the item
        // stays hidden if both sources fail.
        if (immediate) activity.lifecycleScope.launch {
            showFullscreen(activity, reversePriority, fallback, onLoadFail = null) {
                watchAD.isVisible = true
                watchAD.actionView?.let { imageAnimator.startAnimation(it) }
            }
        }
    }

    fun showFullscreen(activity: Activity, reversePriority: Boolean, fallback: Boolean,
                           onLoadFail: (() -> Unit)?, onLoadSuccess: (() -> Unit)?) {
        // When reversePriority is false, the ads.pangle interstitial is tried first. Whichever ad
        // loads becomes preloadedFullscreenAd and replaces any earlier one.
        val (preferred, alternate) = orderPair(qqInterstitialAd, pangleFullscreenAd, reversePriority)
        preferred.load(activity, onLoadFail = {
            if (fallback)
                alternate.load(activity, onLoadFail = onLoadFail, onLoadSuccess = {
                    preloadedFullscreenAd = alternate
                    onLoadSuccess?.invoke()
                })
            else onLoadFail?.invoke()
        }, onLoadSuccess = {
            preloadedFullscreenAd = preferred
            onLoadSuccess?.invoke()
        })
    }

    fun destroy() {
        imageAnimator.stopAnimation()
        pangleBannerAds.forEach { it.destroy() }
        pangleFullscreenAd.destroy()
        pangleNativeAds.forEach { it.destroy() }
        qqBannerAds.forEach { it.destroy() }
        qqInterstitialAd.destroy()
        qqNativeAds.forEach { it.destroy() }
    }

    /**
     * Example: orderPair(qq, pangle, true) returns (qq, pangle), while orderPair(qq, pangle,
     * false) returns (pangle, qq).
     */
    private fun <T> orderPair(primary: T, secondary: T, reversed: Boolean): Pair<T, T> =
        if (reversed) primary to secondary else secondary to primary

    companion object {
        fun initialize(context: Context, appName: String, adData: AdData, isMax: Boolean, preloadAd: Boolean, callback: (() -> Unit)? = null) {
            // The callback goes to both initializers. The ads.provider initializer calls it
            // whatever its Boolean result is.
            SdkInitializer.initialize(context, adData.qqAppId) { _: Boolean -> callback?.invoke() }
            PangleSdkManager.init(context, adData.pangleAppId, appName, isMax, preloadAd, callback)
            // The night-mode state is read once here, when the SDKs are initialized.
            PangleSdkManager.setDarkMode(context.isNightMode)
        }
    }
}
