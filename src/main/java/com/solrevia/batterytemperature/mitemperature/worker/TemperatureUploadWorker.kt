/*
 * Sends three kinds of locally stored rows that are not yet uploaded (Mi temperature readings,
 * battery temperatures and activity transitions) through ApiClient, each tagged with the stored
 * user id. Each table is marked uploaded only when its own upload call returned true, so one
 * failed send leaves the other tables' marking unaffected. The three uploads always run in this
 * order, whatever the earlier ones returned.
 */
package com.solrevia.batterytemperature.mitemperature.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.settings.AppPreferences
import api.ApiClient
import request.UploadRequest
import com.solrevia.batterytemperature.mitemperature.room.MiTemperatureDao
import com.solrevia.batterytemperature.room.DataBase
import com.solrevia.batterytemperature.room.TemperatureDao
import com.solrevia.batterytemperature.room.TransitionDao

class TemperatureUploadWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {
    /**
     * Each DAO and helper is built from the worker's context on first use.
     */
    private val miTemperatureDao: MiTemperatureDao by lazy {
        DataBase.getInstance(appContext).miTemperatureDao
    }
    private val settings: AppPreferences by lazy {
        AppPreferences(appContext)
    }
    private val apiClient: ApiClient by lazy {
        ApiClient(appContext)
    }

    private val temperatureDao: TemperatureDao by lazy {
        DataBase.getInstance(appContext).temperatureDao
    }

    private val transitionDao: TransitionDao by lazy {
        DataBase.getInstance(appContext).transitionDao
    }

    override suspend fun doWork(): Result {
        val toUpload = miTemperatureDao.getNotUploaded()
        // Only the rows sent are marked: the collect worker may store newer ones meanwhile.
        val lastIndex = toUpload.maxOfOrNull { it.index } ?: -1
        val result = apiClient.uploadMiTemperatures(UploadRequest(settings.userId, toUpload))
        if (result) {
            // With unsent rows indexed 3, 7 and 5 this passes 7; with no unsent rows it passes -1.
            miTemperatureDao.markUploaded(lastIndex)
        }

        val batteryData = temperatureDao.getNotUploaded()
        val batteryResult = apiClient.uploadTemperatures(UploadRequest(settings.userId, batteryData))
        if (batteryResult) {
            // Unlike the Mi readings, no index bound is passed here.
            temperatureDao.markAllUploaded()
        }

        val transitionData = transitionDao.getNotUploaded()
        val transitionResult = apiClient.uploadTransitions(UploadRequest(settings.userId, transitionData))
        if (transitionResult) {
            transitionDao.markAllUploaded()
        }

        // The transition result does not count: a failed transition upload still yields success
        // when the other two succeeded, and those transitions are not marked here.
        if (!result || !batteryResult) return Result.failure()
        return Result.success()
    }
}
