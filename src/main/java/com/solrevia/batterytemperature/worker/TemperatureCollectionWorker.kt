/*
 * A WorkManager worker that stores one temperature reading each time it runs. startWork returns a
 * future from CallbackToFutureAdapter and finishes it with success only after the sensor callback
 * has stored the reading tagged "worker", so the work stays running until a reading arrives. On
 * API 28 and later it first logs the app's standby bucket. When the system stops the work,
 * onStopped on API 31 and later saves the stop reason with a timestamp.
 */
package com.solrevia.batterytemperature.worker

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.battery.TemperatureRepository
import app.battery.TemperatureSensor
import app.battery.WorkerTestRepository
import com.solrevia.batterytemperature.bean.WorkerTestBean
import com.google.common.util.concurrent.ListenableFuture

class TemperatureCollectionWorker(
    context: Context,
    params: WorkerParameters
) : ListenableWorker(
    context,
    params
) {
    private val appContext: Context = context

    override fun startWork(): ListenableFuture<Result> =
        CallbackToFutureAdapter.getFuture { completer ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // appStandbyBucket exists only from API 28, hence the version check above.
                Log.d(
                    "usage stats bucket:",
                    "" + appContext.getSystemService(
                        UsageStatsManager::class.java
                    ).appStandbyBucket
                )
            }
            // Record one temperature reading, then complete the work.
            TemperatureSensor(
                applicationContext
            )
                .observeOnce {
                    TemperatureRepository(
                        appContext
                    ).recordTemperature(it, "worker")
                    // If the callback never fires, the future stays pending until the system stops
                    // the work and onStopped runs.
                    completer.set(Result.success())
                }
        }

    override fun onStopped() {
        super.onStopped()
        // stopReason is available only from API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            WorkerTestRepository(applicationContext)
                .saveWorkerTest(
                    WorkerTestBean(
                        0, System.currentTimeMillis(), stopReason, "from worker"
                    )
                )
        }
    }

}
