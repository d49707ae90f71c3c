/*
 * Runs a debug screen for choosing a Bluetooth thermometer. The screen's scan switch asks for scan
 * and location permissions, and once they are granted, advertised MAC addresses are collected into
 * a Compose list that the screen observes. Picking a MAC saves it, stops the scan, schedules the
 * hourly collection worker and loads the device's name into a state the screen shares. On start,
 * the name of a saved MAC is loaded the same way.
 */
package com.solrevia.batterytemperature.mitemperature.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.mitemperature.utils.DeviceRepository
import com.solrevia.batterytemperature.room.DataBase
import com.zenvirex.baselib.baseui.BaseActivity
import com.zenvirex.baselib.baseui.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.ad.core.PermissionRequester
import app.settings.AppPreferences
import screens.DebugScreen
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.solrevia.batterytemperature.mitemperature.worker.MiTemperatureCollectWorker
import java.util.concurrent.TimeUnit

class DebugActivity : BaseActivity<BaseViewModel>() {

    private val transitionDao by lazy {
        DataBase.getInstance(this).getTransitionDao()
    }

    private val workerTestDao by lazy {
        DataBase.getInstance(this).getWorkerTestDao()
    }

    /**
     * Obtained while the activity is constructed, before onCreate, with the activity itself passed
     * as the context.
     */
    private val repository = DeviceRepository.getInstance(this)

    /**
     * Snapshot-state list, so each appended MAC recomposes DebugScreen; nothing here clears it, so
     * addresses from earlier scans stay listed.
     */
    private val macList = mutableStateListOf<String>()

    private val preferences by lazy {
        AppPreferences(this)
    }

    /**
     * onLePermission is its callback and does nothing unless it is given true.
     */
    private val permissionRequester = PermissionRequester(
        this,
        ::onLePermission,
        titleRes = R.string.perm_location_rationale,
        permissions = arrayOf(
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.ACCESS_FINE_LOCATION",
        )
    )

    private var scanJob: Job? = null

    // Once the permissions are granted, collect discovered MAC addresses without duplicates
    private fun onLePermission(enabled: Boolean) {
        if (enabled) {
            // Each grant starts a new scan, so the collector of the one before stops.
            scanJob?.cancel()
            scanJob = lifecycleScope.launch {
                // Collection lasts until the activity's lifecycle scope ends or a new scan starts.
                repository.startScan().collect { mac ->
                    if (!macList.contains(mac)) {
                        macList.add(mac)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Shared by the screen and both name-loading coroutines below; it stays null until a name
        // arrives.
        val deviceName = mutableStateOf<String?>(null)

        setContent {
            DebugScreen(
                macList = macList,
                deviceName = deviceName,
                onScan = { scan ->
                    if (scan) {
                        // Scanning itself only begins in onLePermission, after permission is
                        // granted.
                        permissionRequester.checkAndRequest()
                    } else {
                        repository.stopScan()
                    }
                },
                onMac = { mac ->
                    preferences.setMiTemperatureMac(mac)
                    repository.stopScan()
                    // The chosen thermometer's history is fetched every hour from now on.
                    WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                        "miTemperatureCollection", ExistingPeriodicWorkPolicy.UPDATE,
                        PeriodicWorkRequest.Builder(MiTemperatureCollectWorker::class.java, 1, TimeUnit.HOURS).build()
                    )
                    lifecycleScope.launch {
                        deviceName.value = repository.loadDeviceName(mac)
                    }
                }
            )
        }

        // Restores the name for a MAC saved earlier, so the screen shows it without a new scan.
        val mac = preferences.getMiTemperatureMac()

        if (mac != null) {
            lifecycleScope.launch {
                deviceName.value = repository.loadDeviceName(mac)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // scanJob ends with lifecycleScope; the repository's scan and connection are closed
        // explicitly here.
        repository.stopScan()
        repository.disconnect()
    }
}
