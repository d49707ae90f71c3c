/*
 * Stores temperature readings in the app database and exposes time-range queries over them.
 * recordTemperature queues each reading on one background thread. There, saveTemperature skips
 * near-duplicates, gathers charging, screen and Wi-Fi state, and inserts one row. The read methods
 * pass their ranges straight to the DAO as LiveData, suspend or plain calls. The executor lives in
 * the companion, so every repository instance shares one write queue.
 */
package app.battery

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.PowerManager
import androidx.lifecycle.LiveData
import app.settings.NetworkUtil
import com.solrevia.batterytemperature.bean.TemperatureHistoryBean
import com.solrevia.batterytemperature.room.DataBase
import com.solrevia.batterytemperature.room.TemperatureDao
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class TemperatureRepository(private val context: Context) {
    /**
     * Lazy, so the database is not opened until a query or insert first needs it.
     */
    val dao: TemperatureDao by lazy {
        DataBase.getInstance(context).temperatureDao
    }

    /**
     * Queried afresh on every access, on the caller's thread.
     */
    val lastRecordTime: Long
        get() = dao.getLastRecordTime()

    /** The time of the first record: how long readings have been collected. */
    val firstRecordTime: LiveData<Long?>?
        get() = dao.getAllLiveData()

    fun recordTemperature(temperature: Float, source: String) {
        // Calls run one after another on one shared thread, so each sees the record the one
        // before stored, and never block the caller.
        executor.execute {
            saveTemperature(temperature, source)
        }
    }

    private fun saveTemperature(temperature: Float, source: String) {
        // 3 分钟内且温度变化不足 0.1 时不重复记录
        val last = dao.getLastRecord()
        if (last != null) {
            // A record stamped later than now gives a negative gap, so it counts as recent.
            val timeGap = System.currentTimeMillis() - last.timeMillis
            val tempGap = abs(temperature - last.temperature)
            // Example: last reading 25.0 two minutes ago. A new 25.05 has a gap of 0.05, under 0.1
            // with 120000 < 180000 ms, so it is skipped. A new 25.1 gives a float difference just
            // above 0.1, so it is stored.
            if (timeGap < TimeUnit.MINUTES.toMillis(3) && tempGap < 0.1) {
                return
            }
        }

        var isCharging = false
        // Any failure leaves isCharging false. A full battery reports FULL rather than CHARGING,
        // so it is also stored as not charging.
        try {
            // With a null receiver this only returns the sticky battery intent and registers
            // nothing, so there is nothing to unregister.
            val batteryStatus = context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
            val status = batteryStatus!!
                .getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
        } catch (e: Exception) {
            // ignore
        }

        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val isScreenOn = pm.isInteractive
        val isWifiConnected = NetworkUtil.isWifiConnected(context)

        val bean = TemperatureHistoryBean()
        bean.temperature = temperature
        // The time stored is when the queued task runs, which can be later than when the reading
        // was taken if the queue is busy.
        bean.timeMillis = System.currentTimeMillis()
        bean.isScreenOn = isScreenOn
        bean.isCharging = isCharging
        bean.isWifiConnected = isWifiConnected
        bean.message = "from $source"

        dao.insert(bean)
    }

    /** The time of the latest record. */
    suspend fun getLatestRecordTime(): Long? {
        return dao.getLatest()?.timeMillis
    }

    /** How many records the last 12 hours hold. */
    suspend fun countRecentRecords(): Int {
        val now = System.currentTimeMillis()
        val start = now - TimeUnit.HOURS.toMillis(12)
        // A null result from the DAO counts as zero records.
        return dao.queryBetween(start, now)?.size ?: 0
    }

    fun getTemperaturesLiveData(startTime: Long, endTime: Long): LiveData<List<TemperatureHistoryBean?>?>? {
        return dao.getLiveDataBetween(startTime, endTime)
    }

    fun getTemperatureBetween(startTime: Long, endTime: Long): TemperatureHistoryBean? {
        return dao.findBetween(startTime, endTime)
    }

    suspend fun getTemperaturesSuspend(startTime: Long, endTime: Long): List<TemperatureHistoryBean?>? {
        return dao.listBetween(startTime, endTime)
    }

    private companion object {
        /**
         * A single thread runs saves in submission order.
         */
        val executor = Executors.newSingleThreadExecutor()
    }
}
