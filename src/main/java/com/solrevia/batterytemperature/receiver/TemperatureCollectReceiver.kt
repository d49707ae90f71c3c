/*
 * On any broadcast, it reads the battery temperature once and stores that single reading through
 * TemperatureRepository.
 */
package com.solrevia.batterytemperature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.battery.TemperatureRepository
import app.battery.TemperatureSensor
import app.settings.AppLogger

class TemperatureCollectReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // 添加电池温度
        TemperatureSensor(context).observeOnce {
            val repository = TemperatureRepository(context)
            // The intent is never read, so the same reason label is stored whichever broadcast
            // arrived.
            repository.recordTemperature(it, "alarm or screen state change")
            AppLogger.log("dtw", "add temperature")
        }
        AppLogger.log("dtw", "screen unlock")
    }
}
