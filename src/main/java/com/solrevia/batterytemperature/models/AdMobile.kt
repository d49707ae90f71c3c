/*
 * Shows banner, native and interstitial ads for one activity through the ADSuyi SDK. Each loader
 * builds an SDK ad object, attaches a listener, starts a load and adds a lifecycle observer that
 * releases the ad when the activity is destroyed. The native path sizes its container to a 16:9
 * band of the screen width. It calls the caller's close callback whenever no express ad can be
 * shown or the ad closes. The interstitial path puts an icon in a menu item's action view and
 * stores each received ad in interstitialInfo. It then pulses the icon on a timer, and a tap shows
 * the stored ad, hides the item and loads the next one.
 */
package com.solrevia.batterytemperature.models

import android.animation.Animator
import android.animation.AnimatorInflater
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import cn.admobiletop.adsuyi.ADSuyiSdk
import cn.admobiletop.adsuyi.ad.ADSuyiBannerAd
import cn.admobiletop.adsuyi.ad.ADSuyiInterstitialAd
import cn.admobiletop.adsuyi.ad.ADSuyiNativeAd
import cn.admobiletop.adsuyi.ad.data.ADSuyiInterstitialAdInfo
import cn.admobiletop.adsuyi.ad.data.ADSuyiNativeAdInfo
import cn.admobiletop.adsuyi.ad.data.ADSuyiNativeExpressAdInfo
import cn.admobiletop.adsuyi.ad.entity.ADSuyiAdSize
import cn.admobiletop.adsuyi.ad.entity.ADSuyiExtraParams
import cn.admobiletop.adsuyi.ad.error.ADSuyiError
import cn.admobiletop.adsuyi.ad.listener.ADSuyiInterstitialAdListener
import cn.admobiletop.adsuyi.ad.listener.ADSuyiNativeAdListener
import cn.admobiletop.adsuyi.config.ADSuyiInitConfig
import cn.admobiletop.adsuyi.util.ADSuyiAdUtil
import cn.admobiletop.adsuyi.util.ADSuyiViewUtil

import com.solrevia.batterytemperature.R

import screen.ScreenInfo

import com.solrevia.batterytemperature.util.DisplayUtil

import java.util.Timer
import java.util.TimerTask

/**
 * The constructor activity's lifecycle ends the banner and native ads. interstitialInfo, timer and
 * handler are shared by every interstitial call on one instance.
 */
class AdMobile(private val activity: AppCompatActivity) {

    companion object SdkInit {
        /**
         * Configures the SDK with debug off and privacy agreed. It allows OAID, but not Wi-Fi
         * state, location or phone state.
         */
        fun initSdk(context: Context) {
            ADSuyiSdk.getInstance().init(
                context,
                ADSuyiInitConfig.Builder()
                    .appId("YOUR_ADSUYI_APP_ID")
                    .debug(false)
                    .agreePrivacyStrategy(true)
                    .isCanUseOaid(true)
                    .isCanUseWifiState(false)
                    .isCanUseLocation(false)
                    .isCanUsePhoneState(false)
                    .build()
            )
        }
    }

    /**
     * Renders only the first ad of a load into the container. closeCallback lets the caller drop
     * the container when there is nothing to show.
     */
    private class NativeAdListener(
        private val container: FrameLayout,
        private val closeCallback: () -> Unit
    ) : ADSuyiNativeAdListener {
        override fun onAdReceive(adInfoList: List<ADSuyiNativeAdInfo>) {
            println("onAdReceive: ${adInfoList.size}")
            // An empty result would fail on index 0 below, so it closes instead.
            if (adInfoList.isEmpty()) {
                closeCallback()
                return
            }
            // Only express ads are rendered here; any other ad type closes the container at once.
            if (adInfoList[0].isNativeExpress()) {
                // 16:9 area based on the screen width
                container.layoutParams.height = ScreenInfo.instance.screenWidth() * 9 / 16
                // With a screen width of 1080 px, the height set above is 1080 * 9 / 16 = 607,
                // because integer division drops the .5.
                val adView = (adInfoList[0] as ADSuyiNativeExpressAdInfo).getNativeExpressAdView(container)
                ADSuyiViewUtil.addAdViewToAdContainer(container, adView)
                // 注意！！！
                // 记得调用该接口
                // 具体参数和方法签名，请查阅对应的ADInfo类
                (adInfoList[0] as ADSuyiNativeExpressAdInfo).render(container)
            } else {
                closeCallback()
            }
        }

        override fun onAdFailed(adSuyiError: ADSuyiError) {
            println("onAdFailed: $adSuyiError")
            closeCallback()
        }

        override fun onAdExpose(adSuyiNativeAdInfo: ADSuyiNativeAdInfo) {
            println("onAdExpose: ${adSuyiNativeAdInfo.hashCode()}")
        }

        /**
         * A render failure is only logged; the close callback is not called, so the sized
         * container stays in place.
         */
        override fun onRenderFailed(adSuyiNativeAdInfo: ADSuyiNativeAdInfo, adSuyiError: ADSuyiError) {
            println("onRenderFailed: $adSuyiError")
        }

        override fun onAdClick(adSuyiNativeAdInfo: ADSuyiNativeAdInfo) {
            println("onAdClick: ${adSuyiNativeAdInfo.hashCode()}")
        }

        override fun onAdClose(adSuyiNativeAdInfo: ADSuyiNativeAdInfo) {
            println("onAdClose: ${adSuyiNativeAdInfo.hashCode()}")
            closeCallback()
        }
    }


    /**
     * Holds the most recent interstitial received and stays null until the first onAdReceive. Each
     * receive overwrites it, and a tap on the menu item shows whatever it holds.
     */
    private var interstitialInfo: ADSuyiInterstitialAdInfo? = null


    fun loadAdMobileBanner(adViewContent: FrameLayout) {
        val suyiBannerAd = ADSuyiBannerAd(activity, adViewContent)
        suyiBannerAd.setAutoRefreshInterval(60)
        suyiBannerAd.loadAd("YOUR_BANNER_AD_POS_ID")
        // Each call adds its own observer, so every banner loaded is released on destroy.
        activity.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                suyiBannerAd.release()
            }
        })
    }

    /**
     * The SDK ad uses the activity passed in, while the release observer goes on the class's own
     * activity.
     */
    fun loadNativeAd(activity: Activity, adViewContent: FrameLayout, closeAdView: () -> Unit) {
        val nativeAd = ADSuyiNativeAd(activity)
        val width = ScreenInfo.instance.screenWidth()
        nativeAd.setLocalExtraParams(
            ADSuyiExtraParams.Builder().adSize(ADSuyiAdSize(width, 0))
                .nativeAdMediaViewSize(ADSuyiAdSize(width)).build()
        )
        nativeAd.setListener(NativeAdListener(adViewContent, closeAdView))
        // Requests a single ad, which matches the listener reading only index 0.
        nativeAd.loadAd("YOUR_NATIVE_AD_POS_ID", 1)
        this.activity.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                nativeAd.release()
            }
        })
    }

    fun loadInterstitialAd(
        appCompatActivity: AppCompatActivity, menuItem: MenuItem
    ) {
        // The icon must be set before the click listener below is attached. Without it, actionView
        // may be null and the safe call would attach nothing.
        setActionIcon(appCompatActivity, menuItem)
        val interstitialAd = ADSuyiInterstitialAd(appCompatActivity)
        interstitialAd.setListener(object : ADSuyiInterstitialAdListener {
            override fun onAdReceive(interstitialAdInfo: ADSuyiInterstitialAdInfo) {
                // 缓存数据，等待需要的时候进行调用
                interstitialInfo = interstitialAdInfo
                // Every receive restarts the pulse, including receives from the reload after each
                // tap.
                startBlinking(appCompatActivity, menuItem)
            }

            override fun onAdReady(interstitialAdInfo: ADSuyiInterstitialAdInfo) {}
            override fun onAdFailed(adSuyiError: ADSuyiError) {
                println(adSuyiError.toString())
            }

            override fun onAdExpose(interstitialAdInfo: ADSuyiInterstitialAdInfo) {}
            override fun onAdClose(interstitialAdInfo: ADSuyiInterstitialAdInfo) {}
            override fun onAdClick(interstitialAdInfo: ADSuyiInterstitialAdInfo) {}

        })
        interstitialAd.loadAd("YOUR_INTERSTITIAL_AD_POS_ID")
        menuItem.actionView?.setOnClickListener { view ->
            onMenuItemClicked(menuItem, appCompatActivity, this, interstitialAd, view)
        }
        // The blinking timer and the ad end with the activity.
        appCompatActivity.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                // Cancels the pulse timer so its thread stops posting animations to a destroyed
                // activity.
                timer?.cancel()
                interstitialAd.release()
            }
        })
    }


    /**
     * Timer runs its task on a thread of its own. The task therefore posts here so the animator
     * starts on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var timer: Timer? = null
    private fun startBlinking(context: Context, menuItem: MenuItem) {
        menuItem.isVisible = true
        // A single animator is built per receive and restarted on every tick.
        val animator = AnimatorInflater.loadAnimator(context, R.animator.scale_anim)
        animator.setTarget(menuItem.actionView)
        // Cancels any earlier timer so repeated receives do not stack several pulse schedules.
        timer?.cancel()
        timer = null

        val task = object : TimerTask() {
            override fun run() {
                handler.post {
                    startAnimation(animator)
                }
            }

            private fun startAnimation(animator: Animator) {
                animator.start()
            }
        }
        timer = Timer()
        // The first pulse comes after 1000 ms, then one every 3000 ms until the next receive or
        // the activity's destruction cancels the timer.
        timer?.schedule(task, 1000, 3000)
    }

    private fun setActionIcon(context: Context, menuItem: MenuItem) {
        val imageView = ImageView(context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.setImageResource(R.drawable.icon)
        // Adds 10 dp of right padding, converted to pixels, so the icon does not touch the toolbar
        // edge.
        imageView.setPadding(0, 0, DisplayUtil.dpToPx(10F), 0)
        menuItem.actionView = imageView
    }

    private fun onMenuItemClicked(
        menuItem: MenuItem,
        appCompatActivity: AppCompatActivity,
        adMobile: AdMobile,
        interstitialAd: ADSuyiInterstitialAd,
        view: View
    ) {
        // Hides the item until the next receive makes it visible again through startBlinking.
        menuItem.isVisible = false
        ADSuyiAdUtil.showInterstitialAdConvenient(appCompatActivity, adMobile.interstitialInfo)
        // Loads the next interstitial so a later receive refills interstitialInfo and brings the
        // item back.
        interstitialAd.loadAd("YOUR_INTERSTITIAL_AD_POS_ID")
    }


}
