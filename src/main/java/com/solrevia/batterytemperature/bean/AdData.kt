/*
 * Groups the app ids and per-format unit ids of several ad networks (interstitial, banner, native,
 * open and reward) into one value object. Properties marked override implement members declared by
 * AdIds or AdDataCore, so callers typed as those interfaces reach them there. The adMobile, AdMob,
 * Mintegral and AppLovin ids are not overrides and are read through AdData itself. Every property
 * has a default, so AdData() alone builds a complete instance.
 */
package com.solrevia.batterytemperature.bean

import adcore.AdDataCore
import ads.AdIds
import common.NamedValue

/**
 * For Pangle, QQ, AdMob, Mintegral and AppLovin, banner and native slots are lists, so several
 * unit ids fit there, while other formats take one id each. As a data class, copy(qqOpenId = x)
 * replaces one id and keeps the rest.
 */
data class AdData(
    override val pangleAppId: String = "YOUR_PANGLE_APP_ID",
    override val pangleBannerIds: List<String> = listOf("YOUR_PANGLE_BANNER_ID"),
    override val pangleInterstitialMixedId: String = "YOUR_PANGLE_INTERSTITIAL_ID",
    override val pangleNativeIds: List<String> = listOf("YOUR_PANGLE_NATIVE_ID"),
    override val pangleOpenId: String = "YOUR_PANGLE_OPEN_ID",
    override val pangleRewardId: String = "",
    override val qqAppId: String = "YOUR_QQ_APP_ID",
    override val qqBannerIds: List<String> = listOf("YOUR_QQ_BANNER_ID"),
    val qqInterstitialFullId: String = "YOUR_QQ_INTERSTITIAL_FULL_ID",
    override val qqInterstitialHalfId: String = "YOUR_QQ_INTERSTITIAL_HALF_ID",
    override val qqNativeIds: List<String> = listOf("YOUR_QQ_NATIVE_ID"),
    override val qqOpenId: String = "YOUR_QQ_OPEN_ID",
    override val qqRewardId: String = "",

    val adMobileBanner:String = "YOUR_ADMOBILE_BANNER_ID",
    val adMobileInterstitial:String = "YOUR_ADMOBILE_INTERSTITIAL_ID",
    val adMobileNative:String = "YOUR_ADMOBILE_NATIVE_ID",
    val adMobAppId: String = "YOUR_ADMOB_APP_ID",
    val adMobBannerId: List<String> = listOf("YOUR_ADMOB_BANNER_ID"),
    val adMobInterstitialId: String = "YOUR_ADMOB_INTERSTITIAL_ID",
    val adMobNativeId: List<String> = listOf("YOUR_ADMOB_NATIVE_ID"),
    val adMobOpenId: String = "",
    val adMobRewardId: String = "",

    // Mintegral entries hold a placement id together with its unit id
    val mintegralInterstitialIdAndUnitId:NamedValue = NamedValue("YOUR_MINTEGRAL_INTERSTITIAL_ID", "YOUR_MINTEGRAL_INTERSTITIAL_UNIT_ID"),
    val mintegralOpenId:NamedValue = NamedValue("YOUR_MINTEGRAL_OPEN_ID", "YOUR_MINTEGRAL_OPEN_UNIT_ID"),
    val mintegralRewardIdAndUnitId:NamedValue = NamedValue("", ""),

    val mintegralAppId:String = "YOUR_MINTEGRAL_APP_ID",
    val mintegralAppKey:String = "YOUR_MINTEGRAL_APP_KEY",
    val mintegralBannerIdAndUnitId:List<NamedValue> = listOf(NamedValue("YOUR_MINTEGRAL_BANNER_ID", "YOUR_MINTEGRAL_BANNER_UNIT_ID")),
    val mintegralNativeIdAndUnitId:List<NamedValue> = listOf(NamedValue("YOUR_MINTEGRAL_NATIVE_ID", "YOUR_MINTEGRAL_NATIVE_UNIT_ID")),

    val applovinAppId:String = "",
    val applovinBannerId:List<String> = listOf("YOUR_APPLOVIN_BANNER_ID"),
    val applovinInterstitialId:String = "YOUR_APPLOVIN_INTERSTITIAL_ID",
    val applovinNativeId:List<String> = listOf("YOUR_APPLOVIN_NATIVE_ID"),
    val applovinOpenId:String = "YOUR_APPLOVIN_OPEN_ID",
    val applovinRewardId:String = "YOUR_APPLOVIN_REWARD_ID"
) : AdIds, AdDataCore {
}
