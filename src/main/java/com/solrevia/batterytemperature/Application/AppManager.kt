package com.solrevia.batterytemperature.Application

import android.app.Application
import app.ads.AdManager
import app.settings.NotificationChannelHelper
import com.google.firebase.FirebaseApp
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.bean.AdData
import com.solrevia.batterytemperature.models.AdMobile
import config.AppConfigState

/**
 * The process-wide start-up work that MyApplication hands over in onCreate.
 */
class AppManager private constructor() {

    fun init(application: Application) {
        NotificationChannelHelper.createChannel(application)
        // Crashlytics needs the default FirebaseApp (an app already started is returned as is).
        FirebaseApp.initializeApp(application)
        // The ad networks start once per process; the Pro build shows no ads.
        if (!AppConfigState.IsPro) {
            AdManager.initialize(application, application.getString(R.string.app_name), AdData(), isMax = false, preloadAd = true)
            if (AppConfigState.IsGuanWang) AdMobile.initSdk(application)
        }
    }

    companion object {
        @JvmStatic
        val instance = AppManager()
    }
}
