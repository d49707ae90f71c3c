/*
 * Runs as a foreground WorkManager job that copies a device's history records into Room. It reads
 * the saved MAC, asks the repository for the device's current relative time, and streams records
 * newer than the latest stored index. Timestamps are rebased to wall-clock millis, and records are
 * inserted in batches of 20. It fails when no MAC is saved or the start time fetch throws, and
 * otherwise returns success once collection ends.
 */
package com.solrevia.batterytemperature.mitemperature.worker

import android.app.Notification
import android.content.Context
import android.content.pm.ServiceInfo
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.settings.AppPreferences
import app.settings.NotificationChannelHelper
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.mitemperature.beans.MiTemperatureHistoryBean
import com.solrevia.batterytemperature.mitemperature.room.MiTemperatureDao
import com.solrevia.batterytemperature.mitemperature.utils.DeviceRepository
import com.solrevia.batterytemperature.room.DataBase
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.timeout

class MiTemperatureCollectWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    private val historyDao: MiTemperatureDao by lazy {
        DataBase.getInstance(appContext).miTemperatureDao
    }
    /**
     * Every run reuses this fixed id, so the same notification is updated rather than stacked.
     */
    private val notificationId = 998374

    private fun createForegroundInfo(): ForegroundInfo {
        return ForegroundInfo(notificationId, createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    }


    private fun createNotification(): Notification {
        return NotificationCompat.Builder(
            applicationContext, NotificationChannelHelper.getDefaultName()
        ).setContentTitle("室内温度计").setContentText("温度数据采集中")
            .setSmallIcon(R.drawable.ic_notification_small).setOngoing(true).build()
    }

    private val settings: AppPreferences by lazy {
        AppPreferences(appContext)
    }
    private val repository: DeviceRepository by lazy {
        DeviceRepository.getInstance(appContext)
    }

    // Emits batches of [size] items, then the shorter rest; the same list is reused and cleared
    // after each batch.
    fun Flow<MiTemperatureHistoryBean>.chunked(size: Int) : Flow<List<MiTemperatureHistoryBean>> = flow {
        val list = mutableListOf<MiTemperatureHistoryBean>()
        collect {
            list.add(it)
            if (list.size == size) {
                emit(list)
                list.clear()
            }
        }
        if (list.isNotEmpty()) emit(list)
    }


    override suspend fun doWork(): Result {
        // Promotion happens first, so the notification covers the whole run, including the early
        // failure exits.
        setForeground(createForegroundInfo())
        // Without a saved MAC, the device is never contacted.
        val mac = settings.getMiTemperatureMac() ?: return Result.failure()
        val latest = historyDao.getLatest()
        var startTime: Int
        try {
            startTime = repository.fetchStartTime(mac)
        } catch (e: Exception) {
            return Result.failure()
        }
        // With no stored history, index 0 is sent and the filter keeps every index above 0.
        val lastIndex = latest?.index ?: 0
        repository.fetchHistory(mac, lastIndex, startTime.toLong())
            .timeout(20.minutes)
            .catch {
                repository.disconnect()
            }.filter {
                // Records at or below the stored index are dropped, so the latest stored record is
                // not inserted twice.
                it.index > lastIndex
            }.map {
                // Shift the record's relative time (device seconds) onto the wall clock (millis)
                it.timeStamp = System.currentTimeMillis() - (startTime - it.timeStamp) * 1000
                // For example, startTime 5000 and timeStamp 4940 give now minus 60,000 ms, one
                // minute ago. The bean itself is changed and passed on.
                it
            }.chunked(20).collect {
                // Each batch is inserted before chunked clears its list, so the shared list is
                // safe to reuse.
                historyDao.insert(*it.toTypedArray())
            }
        return Result.success()
    }
}
