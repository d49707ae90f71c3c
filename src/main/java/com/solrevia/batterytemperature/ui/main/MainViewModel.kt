/*
 * Backs the main screen with battery temperature data and background scheduling. Sensor readings,
 * a two-hour room estimate and a 30-day chart reach the UI through three shared flows, and all
 * three keep their latest value for new collectors. Chart history joins a signed-in account's
 * remote records with newer local ones, converts the temperature unit when needed, and writes the
 * local part back through the syncer. Prompts are timed by comparing timestamps stored in
 * preferences against fixed windows, and the mark and update methods reset those timestamps.
 * startServices schedules periodic collection and upload work and starts the foreground collection
 * service.
 */
package com.solrevia.batterytemperature.ui.main

import network.ApiService
import core.BatteryInitializer
import core.ChannelInitializer
import app.battery.GoogleSignInHelper
import core.HistorySyncer
import app.battery.TemperatureRepository
import app.battery.TemperatureSensor
import app.settings.AppPreferences
import app.settings.BatteryOptimizationHelper
import util.ChartDataStore
import util.LineDataStore
import util.TemperatureHistoryUtils
import app.settings.WidgetPinHelper
import config.AppConfigState
import debug.DebugHelper
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.BatteryManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.solrevia.batterytemperature.services.TemperatureCollectService
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.solrevia.batterytemperature.bean.BTLineDataBean
import com.solrevia.batterytemperature.worker.TemperatureCollectionWorker
import com.solrevia.batterytemperature.mitemperature.worker.TemperatureUploadWorker
import com.zenvirex.baselib.baseui.BaseViewModel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

class MainViewModel(apl: Application) : BaseViewModel(apl) {
    private val application = apl
    override val preferences = AppPreferences(apl)

    /**
     * With replay 1, one extra buffer slot and DROP_OLDEST, tryEmit never suspends or fails, and a
     * late collector gets the latest reading at once.
     */
    val temperatureFlow = MutableSharedFlow<Float>(
        replay = 1, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val predictionFlow = MutableSharedFlow<Float?>(
        replay = 1, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val chartData = MutableSharedFlow<BTLineDataBean>(
        replay = 1, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val repository by lazy { TemperatureRepository(application) }
    val temperatureSensor by lazy { TemperatureSensor(application) }
    /**
     * Starts as a non-null marker, so the first loadOnKeyChange call cannot count as a change from
     * no user to a signed-in user.
     */
    private var lastSignInState: String? = "nothing"

    /**
     * Pairs of string values: whether battery optimization is ignored, whether a widget exists,
     * and the two stored check timestamps in milliseconds.
     */
    fun statusParams() = arrayOf(
        Pair("batteryOptimization", BatteryOptimizationHelper.isIgnoringOptimizations(application).toString()),
        Pair("widgetAdd", WidgetPinHelper.hasWidgets(application).toString()),
        Pair("batteryOptimizationTime", preferences.getBatteryOptimizationTime().toString()),
        Pair("widgetAddTime", preferences.getWidgetAddTime().toString()),
    )


    /**
     * Built on first use and used only by loadInitialData to test whether the network can be
     * reached.
     */
    private val reachabilityService: ApiService by lazy {
        val baseUrl = "https://www.google.com/"
        getApi(ApiService::class.java, baseUrl, false)
    }

    /**
     * Exceptions from BatteryInitializer are swallowed so that creating the view model cannot fail
     * there; ChannelInitializer runs first and is not guarded.
     */
    init {
        ChannelInitializer.initialize()
        try {
            BatteryInitializer.initialize(apl)
        } catch (_: Exception) {
        }
    }

    /**
     * Both windows must have passed. For example, with the widget time set 3 hours ago and the
     * developer connect time set 1 day ago, the result is false.
     */
    fun isWidgetPromptDue() = System.currentTimeMillis() - preferences.getWidgetAddTime() > TimeUnit.HOURS.toMillis(2) &&
            System.currentTimeMillis() - preferences.getDeveloperConnectTime() > TimeUnit.DAYS.toMillis(2)

    /**
     * Builds an MD5 digest of every signing signature's char string, each followed by a newline,
     * as lowercase hex. Bytes below 0x10 get a leading zero, so the text is always two characters
     * per byte. Any exception leaves the text empty or partial.
     */
    fun computeSignatureHash(context: Context) {
        val sb = StringBuilder()
        try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNATURES
            )
            val signatureText = StringBuilder()
            signatureText.apply {
                packageInfo.signatures!!.forEach {
                    append(it.toCharsString()).append("\n")
                }
            }
            val digest = MessageDigest.getInstance("MD5").digest(signatureText.toString().toByteArray())
            for (b in digest) {
                if ((b.toInt() and 0xff) < 0x10) {
                    sb.append("0")
                }
                sb.append(Integer.toHexString(b.toInt() and 0xff))
            }
        } catch (_: Exception) {
        }
        // The comparison result is not used.
        "ce26157b4c6e137a7b819e0d1c38626a" == sb.toString()
    }

    /**
     * Every reading goes to temperatureFlow; stopCollecting ends the listening.
     */
    fun observeTemperatureUpdates() {
        temperatureSensor.observeContinuously { temperature ->
            temperatureFlow.tryEmit(temperature)
        }
    }

    /**
     * The collection worker is scheduled before the foreground service is started.
     */
    fun startServices() {
        scheduleTemperatureWorker()
        ContextCompat.startForegroundService(application, Intent(application, TemperatureCollectService::class.java))
        // Unsent records go to the upload server once a day.
        WorkManager.getInstance(application).enqueueUniquePeriodicWork(
            "temperatureUpload", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(TemperatureUploadWorker::class.java, 1, TimeUnit.DAYS).build()
        )
        // The debug monitor and debug info run only when this config flag is set.
        if (AppConfigState.IsCeshi) {
            DebugHelper.startDebugMonitor(application)
            DebugHelper.showDebugInfo(application)
        }
    }

    fun stopCollecting() {
        temperatureSensor.stopListening()
    }

    fun updateLastCheck() {
        // Resets the timestamp that isWidgetPromptDue checks, so the two-hour wait starts again.
        preferences.setWidgetAddTime(System.currentTimeMillis())
    }

    fun markBatteryOptimizationChecked() {
        // Resets the timestamp that isBatteryOptimizationDue checks.
        preferences.setBatteryOptimizationTime(System.currentTimeMillis())
    }

    /**
     * The two-hour window is fixed when this method is called, so later LiveData emissions use the
     * same bounds. The estimate is made only when the earliest stored record is older than the
     * window's start, so there is at least two hours of history.
     */
    fun loadRecentHistory(lifecycleOwner: LifecycleOwner) {
        val now = System.currentTimeMillis()
        val twoHoursAgo = now - TimeUnit.HOURS.toMillis(2)
        val lastTemp = repository.firstRecordTime!!
        lastTemp.observe(lifecycleOwner) {
            if (it != null) {
                if (twoHoursAgo > it) {
                    repository.getTemperaturesLiveData(twoHoursAgo, now)?.observe(lifecycleOwner) {
                        it?.let { list ->
                            val prediction = TemperatureHistoryUtils.estimateRoomTemperature(application, list, null)
                            predictionFlow.tryEmit(prediction)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs every 20 minutes after a 10-minute initial delay. UPDATE replaces the existing work's
     * definition under the same unique name, while the daily upload uses KEEP and leaves an
     * existing schedule as it is.
     */
    private fun scheduleTemperatureWorker() {
        val workRequest = PeriodicWorkRequest.Builder(
            TemperatureCollectionWorker::class.java, 20, TimeUnit.MINUTES
        ).setInitialDelay(10, TimeUnit.MINUTES)
            .build()
        WorkManager.getInstance(application).enqueueUniquePeriodicWork(
            "temperatureCollection", ExistingPeriodicWorkPolicy.UPDATE, workRequest
        )
    }

    /**
     * With a signed-in user, remote history for the last 30 days is loaded first. With more than
     * one record and a non-empty second line, local records newer than the remote ones are
     * appended, and then emitted and saved. Every other path falls back to the local 30-day range.
     */
    fun loadInitialHistory(owner: LifecycleOwner, sharedPreferencesUtil: AppPreferences) {
        val signInState = GoogleSignInHelper.getCurrentUserId()

        fun saveLastMonthData() {
            ChartDataStore.loadRange(
                repository, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30),
                System.currentTimeMillis()
            ).observe(owner) {
                emitData(owner, it, sharedPreferencesUtil)
                // A signed-in account with no remote history yet gets the local range it shows.
                if (signInState != null) saveHistory(signInState, it, sharedPreferencesUtil)
            }
        }
        if (signInState != null) {
            loadHistoryRange(
                signInState,
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30), sharedPreferencesUtil
            ) {
                if (it.size > 1) {
                    ChartDataStore.fromHistory(it).observe(owner) {
                        if (it.secondLine().isNotEmpty()) {
                            // The local range starts after the last remote record, whichever
                            // line holds it.
                            ChartDataStore.loadRange(
                                repository,
                                maxOf(it.firstLine().last().timeMillis, it.secondLine().last().timeMillis) + 1,
                                System.currentTimeMillis()
                            ).observe(owner) { lineBeanLocal ->
                                it.firstLine().addAll(lineBeanLocal.firstLine())
                                it.secondLine().addAll(lineBeanLocal.secondLine())
                                emitData(owner, it, sharedPreferencesUtil)
                                // Only the local part is saved, because the remote part came from
                                // the syncer.
                                saveHistory(signInState, lineBeanLocal, sharedPreferencesUtil)
                            }
                        } else saveLastMonthData()
                    }
                } else saveLastMonthData()
            }
        } else {
            saveLastMonthData()
        }
    }

    /**
     * In the default unit the bean is emitted unchanged. Otherwise the converted copy is emitted
     * later, when its LiveData delivers to the owner.
     */
    private fun emitData(
        owner: LifecycleOwner,
        bean: BTLineDataBean,
        sharedPreferences: AppPreferences
    ) {if (AppPreferences.defaultTemperatureUnit == sharedPreferences.temperatureUnit) {
        chartData.tryEmit(bean)
    }else{
        LineDataStore.convertUnit(bean).observe(owner) {
                data ->
            chartData.tryEmit(data)
        }
    }
    }

    private fun saveHistory(
        signInState: String?,
        bean: BTLineDataBean,
        sharedPreferences: AppPreferences,
    ) {
        val historySyncer = HistorySyncer.create("com.solrevia.batterytemperature", signInState, sharedPreferences)
        // Saves nothing unless both lines are non-empty and the same length. The two lines are
        // saved in alternating order; with three points each, that is six saves: first[0],
        // second[0], first[1] and so on.
        if (bean.firstLine().size == bean.secondLine().size && bean.firstLine().isNotEmpty()) {
            for (index in bean.firstLine().indices) {
                historySyncer.save(
                    bean.firstLine()[index]
                )
                historySyncer.save(
                    bean.secondLine()[index]
                )
            }
        }
    }

    /**
     * Returns true for the first 130 minutes after app start. After that the 2-hour test always
     * applies, so the result depends on the recent count being over 4. For example, at 13 hours
     * with 5 records the 12-hour test fails but the 2-hour test returns true.
     */
    suspend fun needsRefresh(): Boolean {
        val appStartTime = preferences.getAppStartTime()
        if (System.currentTimeMillis() - appStartTime < TimeUnit.MINUTES.toMillis(130)) {
            return true
        }
        if (System.currentTimeMillis() - appStartTime > TimeUnit.HOURS.toMillis(12)) {
            if (repository.countRecentRecords() > 12) {
                return true
            }
        }
        if (System.currentTimeMillis() - appStartTime > TimeUnit.HOURS.toMillis(2)) {
            if (repository.countRecentRecords() > 4) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true only when this call loads history. A null followed by a user id gives true; the
     * first call after creation, and any call with an unchanged or null id, gives false.
     */
    fun loadOnKeyChange(owner: LifecycleOwner, sharedPreferencesUtil: AppPreferences) =
        GoogleSignInHelper.getCurrentUserId().let {
            // Loads only on a change from no user to a signed-in user.
            if (lastSignInState == null && it != null) {
                lastSignInState = it
                loadInitialHistory(owner, sharedPreferencesUtil)
                true
            } else {
                lastSignInState = it
                false
            }
        }

    private fun loadHistoryRange(
        signInState: String, startTime: Long,
        sharedPreferences: AppPreferences, callback: HistorySyncer.LoadCallback
    ) {
        HistorySyncer.create("com.solrevia.batterytemperature", signInState, sharedPreferences).load(
            startTime, System.currentTimeMillis(),
            callback
        )
    }


    /**
     * runApi runs with errors hidden, and a null result marks the network unreachable in
     * ApiService.
     */
    fun loadInitialData() {
        viewModelScope.launch {
            runApi(showError = false) {
                reachabilityService.fetch()
            }.let {
                ApiService.setReachable(it != null)
            }
        }
    }

    /**
     * True when more than two hours have passed since markBatteryOptimizationChecked last stored
     * its time.
     */
    fun isBatteryOptimizationDue() = System.currentTimeMillis() - preferences.getBatteryOptimizationTime() > TimeUnit.HOURS.toMillis(
        2
    )
    fun registerBatteryReceiver() {
        application.registerReceiver(
            object : BroadcastReceiver() {
                // The receiver unregisters itself on its first delivery, so it handles one
                // broadcast. Battery changed is a sticky broadcast, so that delivery normally
                // comes right after registration. Missing extras default to 99999.
                override fun onReceive(context: Context, intent: Intent) {
                    try {
                        context.unregisterReceiver(this)
                        val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 99999)
                        val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 99999)
                    } catch (_: Exception) {
                    }
                }
            },
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )
    }

    /**
     * Resets the developer connect time, which starts the two-day part of isWidgetPromptDue again.
     */
    fun markWidgetChecked() {
        preferences.setDeveloperConnectTime(System.currentTimeMillis())
    }
}
