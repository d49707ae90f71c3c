/*
 * Checks TemperatureRepository and its helpers against a real Room database under Robolectric. It
 * covers recording with near-duplicate skipping, one-shot sensor reads, time-range queries,
 * opening a version-3 file, the daily high/low chart with its ℉ conversion and the
 * room-temperature estimate. Blocking Room calls go through io() on a worker thread. Asynchronous
 * results are polled by awaitCount or the LiveData await helper, and both give up after five
 * seconds. The database is closed after every test.
 */
package app.battery

import android.app.Application
import com.solrevia.batterytemperature.room.closeDataBase
import android.content.ContentValues
import android.content.Intent
import android.os.BatteryManager
import org.robolectric.Shadows.shadowOf
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import com.solrevia.batterytemperature.bean.TemperatureHistoryBean
import com.solrevia.batterytemperature.room.DataBase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import util.ChartDataStore
import util.LineDataStore
import util.TemperatureHistoryUtils

@RunWith(RobolectricTestRunner::class)
class TemperatureRepositoryTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val repository = TemperatureRepository(context)

    @After
    fun closeDatabase() {
        closeDataBase()
    }

    /**
     * Polls the full time range until at least count rows exist or five seconds pass, then returns
     * whatever it has. A miss therefore shows up in the caller's assertion.
     */
    private fun awaitCount(count: Int): List<TemperatureHistoryBean?> {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            val list = runBlocking { repository.getTemperaturesSuspend(0, Long.MAX_VALUE) }.orEmpty()
            if (list.size >= count || System.currentTimeMillis() > end) return list
            Thread.sleep(20)
        }
    }

    /**
     * Observes forever and idles the main looper until a value arrives or five seconds pass. It
     * returns null for a LiveData that never emits.
     */
    private fun <T> LiveData<T>.await(): T? {
        var value: T? = null
        observeForever { value = it }
        val end = System.currentTimeMillis() + 5000
        while (value == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        return value
    }

    /** Room refuses blocking calls on the main thread, which the test runs on. */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * Inserts straight through the DAO instead of through recordTemperature, and returns the bean
     * it inserted.
     */
    private fun record(time: Long, temperature: Float) =
        TemperatureHistoryBean(time, temperature).also { io { repository.dao.insert(it) } }

    @Test
    fun recordsAReadingWithItsStateAndSkipsAnAlmostEqualOne() {
        // The source is stored as the message "from worker". The write is asynchronous, hence
        // awaitCount.
        repository.recordTemperature(31.5f, "worker")
        val first = awaitCount(1).single()!!
        assertEquals(31.5f, first.temperature)
        assertEquals("from worker", first.message)
        assertTrue(System.currentTimeMillis() - first.timeMillis < 5000)
        assertEquals(first, io { repository.dao.getLastRecord() })

        Thread.sleep(5)
        repository.recordTemperature(31.55f, "widget")   // within 3 minutes, less than 0.1 apart
        // The table has had time to store a second row, yet it must still hold a single row.
        Thread.sleep(300)
        assertEquals(1, awaitCount(1).size)
        // 31.7 is 0.2 above the kept 31.5, so this reading is stored.
        repository.recordTemperature(31.7f, "service")
        assertEquals("from service", awaitCount(2).last()!!.message)
    }

    @Test
    fun overlappingOneShotReadsEachTakeOneReadingAndLetGo() {
        val sensor = TemperatureSensor(context)
        val first = mutableListOf<Float>()
        val second = mutableListOf<Float>()
        // Two one-shot observers are registered before any broadcast, and then two broadcasts of
        // 300 and 310 tenths follow.
        sensor.observeOnce { first += it }
        sensor.observeOnce { second += it }
        for (tenths in listOf(300, 310)) {
            context.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths))
            ShadowLooper.idleMainLooper()
        }
        // Each observer gets only the first reading (300 tenths = 30 ℃), and no battery receiver
        // may stay registered afterwards.
        assertEquals(listOf(30f), first)
        assertEquals(listOf(30f), second)
        assertTrue(shadowOf(context).registeredReceivers.none { it.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED) })
    }

    @Test
    fun readsHistoryByTimeRange() {
        val now = System.currentTimeMillis()
        record(now - TimeUnit.HOURS.toMillis(13), 20f)
        record(now - TimeUnit.HOURS.toMillis(3), 21f)
        record(now - TimeUnit.MINUTES.toMillis(30), 22f)
        // Of the rows that are 13 hours, 3 hours and 30 minutes old, only the last two count as
        // recent.
        assertEquals(2, runBlocking { repository.countRecentRecords() })
        assertEquals(now - TimeUnit.MINUTES.toMillis(30), runBlocking { repository.getLatestRecordTime() })
        // The window from 4 to 2 hours ago holds only the 21 ℃ row. The window from 2 to 1 hour
        // ago holds none, so the call returns null.
        assertEquals(21f, io { repository.getTemperatureBetween(now - TimeUnit.HOURS.toMillis(4), now - TimeUnit.HOURS.toMillis(2)) }!!.temperature)
        assertNull(io { repository.getTemperatureBetween(now - TimeUnit.HOURS.toMillis(2), now - TimeUnit.HOURS.toMillis(1)) })
        assertEquals(2, repository.getTemperaturesLiveData(now - TimeUnit.HOURS.toMillis(4), now)!!.await()!!.size)
        // The first record time belongs to the oldest row, and the last record time to the newest.
        assertEquals(now - TimeUnit.HOURS.toMillis(13), repository.firstRecordTime!!.await())
        assertEquals(now - TimeUnit.MINUTES.toMillis(30), io { repository.lastRecordTime })
    }

    @Test
    fun opensAVersion3DatabaseAtVersion10KeepingLastMonthsRows() {
        val now = System.currentTimeMillis()
        // Writes the database file by hand as version 3. It has one table with two rows, 40 days
        // old and 2 days old, both with the charging flag set to 1.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(context.packageName).apply { parentFile!!.mkdirs() }, null).use { db ->
            db.execSQL("create table KeyTemperatureHistoryTable(KeyTime INTEGER primary key, KeyTemperature REAL, KeyIsCharging INTEGER, KeyIsScreenON INTEGER)")
            for ((time, temperature) in listOf(now - TimeUnit.DAYS.toMillis(40) to 18f, now - TimeUnit.DAYS.toMillis(2) to 25f)) {
                db.insert("KeyTemperatureHistoryTable", null, ContentValues().apply {
                    put("KeyTime", time); put("KeyTemperature", temperature); put("KeyIsCharging", 1); put("KeyIsScreenON", 0)
                })
            }
            db.version = 3
        }
        // Opening the file through the repository upgrades it. Only the 2-day-old row survives,
        // and its charging flag is carried into isCharging.
        val rows = runBlocking { repository.getTemperaturesSuspend(0, Long.MAX_VALUE) }!!
        assertEquals(listOf(25f), rows.map { it!!.temperature })
        assertTrue(rows.single()!!.isCharging)
        assertEquals(10, io { DataBase.getInstance(context).openHelper.readableDatabase.version })
        record(now, 26f)   // every table of version 10 is usable
        assertEquals(26f, io { repository.dao.getLastRecord() }!!.temperature)
    }

    @Test
    fun chartKeepsEachDaysHighestAndLowestReadingAndConvertsToFahrenheit() {
        val day = TimeUnit.DAYS.toMillis(1)
        val start = System.currentTimeMillis() - 30 * day
        // Day 0 gets 20, 30 and 25, and day 1 gets 10 and 12, each a minute apart by index. The 99
        // recorded a day before start falls outside the range.
        listOf(0 to 20f, 0 to 30f, 0 to 25f, 1 to 10f, 1 to 12f).forEachIndexed { i, (d, t) ->
            record(start + d * day + i * 60_000L, t)
        }
        record(start - day, 99f)   // before the range
        val bean = ChartDataStore.loadRange(repository, start, System.currentTimeMillis()).await()!!
        // series1 keeps each day's high (30, 12) and series2 each day's low (20, 10).
        assertEquals(listOf(30f, 12f), bean.series1.map { it.temperature })
        assertEquals(listOf(20f, 10f), bean.series2.map { it.temperature })
        assertEquals(bean.firstLine(), bean.series1)
        val fahrenheit = LineDataStore.convertUnit(bean).await()!!
        // 30 × 9 / 5 + 32 = 86 and 12 becomes 53.6. The lows 20 and 10 become 68 and 50.
        assertEquals(listOf(86f, 53.6f), fahrenheit.series1.map { it.temperature })
        assertEquals(listOf(68f, 50f), fahrenheit.series2.map { it.temperature })
    }

    @Test
    fun houseTemperatureIsTheLowestIdleReading() {
        val now = System.currentTimeMillis()
        val history = listOf(
            TemperatureHistoryBean(now - 3000, 22f, isCharging = true),
            TemperatureHistoryBean(now - 2000, 24f),
            TemperatureHistoryBean(now - 1000, 23.5f),
            TemperatureHistoryBean(now, 21f, isScreenOn = true),
        )
        // The idle readings are 24 and 23.5, so the result is 23.5. With only the charging 22 and
        // the screen-on 21 left, the lowest of all (21) is taken. No readings and a null fallback
        // give NaN.
        assertEquals(23.5f, TemperatureHistoryUtils.estimateRoomTemperature(context, history, null))
        assertEquals(21f, TemperatureHistoryUtils.estimateRoomTemperature(context, history.filter { it.isScreenOn || it.isCharging }, null))
        assertTrue(TemperatureHistoryUtils.estimateRoomTemperature(context, emptyList(), null).isNaN())
    }
}
