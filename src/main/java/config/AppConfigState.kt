package config

import com.zenvirex.baselib.beans.AppConfig

/**
 * The distribution channel this build is for, one of the rows of [AppConfig]. Every channel flag
 * of the app is read from here.
 */
object AppConfigState {
    /** The Google Play build. */
    @JvmStatic
    var appConfig: AppConfig = AppConfig.Googleplay

    val IsPro: Boolean get() = appConfig == AppConfig.Pro
    val IsCeshi: Boolean get() = appConfig == AppConfig.Ceshi
    val IsGuanWang: Boolean get() = appConfig == AppConfig.Guanwang
}
