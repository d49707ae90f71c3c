/*
 * Keeps a foreground service that samples the battery temperature on a timer and saves each
 * reading tagged "service". onCreate starts the schedule, onStartCommand raises the foreground
 * notification, and onDestroy stops the timer.
 */
package com.solrevia.batterytemperature.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.battery.TemperatureRepository
import app.battery.TemperatureSensor
import app.settings.ForegroundNotifier
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class TemperatureCollectService : Service() {
    private val timer = Timer()

    override fun onCreate() {
        super.onCreate()

        // Periodically reads the battery temperature and stores it, tagged as coming from the service
        val task = object : TimerTask() {
            override fun run() {


                TemperatureSensor(applicationContext).observeOnce {
                    TemperatureRepository(applicationContext).recordTemperature(it, "service")
                }

            }
        }

        // The first sample comes 10 minutes (600000 ms) after creation, then every 20 minutes
        // (1200000 ms), each period counted from when the previous run actually started.
        timer.schedule( task,TimeUnit.MINUTES.toMillis(10),TimeUnit.MINUTES.toMillis(20))
    }

    override fun onDestroy() {
        // A service the system recreates starts its own timer.
        timer.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ForegroundNotifier.startForeground(this,"Service is on")

        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY
    }
}
