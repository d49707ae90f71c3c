package com.solrevia.batterytemperature.Application

import android.app.Application
import app.settings.NotificationChannelHelper

/**
 * The process-wide start-up work that MyApplication hands over in onCreate.
 */
class AppManager private constructor() {

    fun init(application: Application) {
        NotificationChannelHelper.createChannel(application)
    }

    companion object {
        @JvmStatic
        val instance = AppManager()
    }
}
