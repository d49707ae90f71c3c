/*
 * Tests the two thermometer workers against a LocalServer and Robolectric's Bluetooth shadows. The
 * upload worker sends unsent phone and thermometer rows with the stored user id, and marks only
 * what the server took. The collect worker fails without a chosen MAC or when the connection
 * drops. Otherwise it reads the device clock on one GATT connection and the history on a second
 * one, and stores records timed on the wall clock. Each collect run starts on its own thread so
 * the test can answer its connections, and Relay wraps the app's callback.
 */
package com.solrevia.batterytemperature.mitemperature

import android.app.Application
import com.solrevia.batterytemperature.room.closeDataBase
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import androidx.test.core.app.ApplicationProvider
import java.util.UUID
import org.robolectric.Shadows.shadowOf
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.ad.core.RetrofitProvider
import app.settings.AppPreferences
import com.solrevia.batterytemperature.bean.TemperatureHistoryBean
import com.solrevia.batterytemperature.mitemperature.beans.MiTemperatureHistoryBean
import com.solrevia.batterytemperature.mitemperature.worker.MiTemperatureCollectWorker
import com.solrevia.batterytemperature.mitemperature.worker.TemperatureUploadWorker
import com.solrevia.batterytemperature.room.DataBase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocalServer

/**
 * Robolectric hands its GATT events to the callback the test installs: each is passed on to the
 * app's callback, reads and notifications in the form a phone on SDK 33+ uses.
 */
private class Relay(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(gatt, status, newState)
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)
    /**
     * Reads and notifications are passed to the overloads that take the value as an argument.
     */
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
        app.onCharacteristicRead(gatt, characteristic, value, status)
    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
        app.onCharacteristicWrite(gatt, characteristic, status)
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) =
        app.onCharacteristicChanged(gatt, characteristic, value)
    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
        app.onDescriptorWrite(gatt, descriptor, status)
}

@RunWith(RobolectricTestRunner::class)
class ThermometerWorkersTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: LocalServer

    @Before
    fun startServer() {
        server = LocalServer.start()
        System.setProperty(RetrofitProvider.SERVER_PROPERTY, server.url)
    }

    @After
    fun stop() {
        // After each test the server stops, the URL property is cleared and the database is
        // closed.
        server.stop()
        System.clearProperty(RetrofitProvider.SERVER_PROPERTY)
        closeDataBase()
    }

    @Test
    fun uploadSendsUnsentRowsWithTheUserIdAndMarksThemOnlyWhenTaken() {
        val db = DataBase.getInstance(app)
        runBlocking {
            java.util.concurrent.Executors.newSingleThreadExecutor().submit {
                // One thermometer row (index 1, high 250) and one phone reading (30 ℃ at time
                // 2000) start unsent.
                db.miTemperatureDao.insert(MiTemperatureHistoryBean(1, 1000L, 250, 40, 240))
                db.temperatureDao.insert(TemperatureHistoryBean(2000L, 30f))
            }.get()
        }
        // the thermometer's next record arrives while the phone's readings go up
        server.onUpload = { if (it == "temperature") db.miTemperatureDao.insert(MiTemperatureHistoryBean(2, 2000L, 260, 41, 250)) }
        val worker = TestListenableWorkerBuilder<TemperatureUploadWorker>(app).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        // Only index 2 is still unsent; it was inserted while the phone readings were being sent.
        // Rows are marked from what was sent, not from what the table holds at the end.
        assertEquals(listOf(2), runBlocking { db.miTemperatureDao.getNotUploaded() }.map { it.index })
        val userId = AppPreferences(app).userId
        // The thermometer upload carries the user id from AppPreferences, and its first row
        // carries the stored high of 250.
        assertEquals(userId, server.uploads("mi_temperature").single()["userId"].asString)
        assertEquals(250, server.uploads("mi_temperature").single()["data"].asJsonArray[0].asJsonObject["highTemperature"].asInt)
        assertEquals(30f, server.uploads("temperature").single()["data"].asJsonArray[0].asJsonObject["temperature"].asFloat)
        assertEquals(0, runBlocking { db.temperatureDao.getNotUploaded() }.size)

        // a server that is down takes nothing: the rows stay unsent
        java.util.concurrent.Executors.newSingleThreadExecutor().submit { db.temperatureDao.insert(TemperatureHistoryBean(3000L, 31f)) }.get()
        server.stop()
        assertEquals(ListenableWorker.Result.failure(), runBlocking { TestListenableWorkerBuilder<TemperatureUploadWorker>(app).build().doWork() })
        assertEquals(1, runBlocking { db.temperatureDao.getNotUploaded() }.size)
    }

    @Test
    fun collectionWithoutAChosenThermometerFails() {
        val worker = TestListenableWorkerBuilder<MiTemperatureCollectWorker>(app).build()
        // No MAC has been saved, so the worker fails.
        assertEquals(ListenableWorker.Result.failure(), runBlocking { worker.doWork() })
    }

    @Test
    fun collectionFailsWhenTheThermometerDropsTheConnection() {
        val mac = "A4:C1:38:00:00:02"
        AppPreferences(app).setMiTemperatureMac(mac)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
        // doWork blocks until the connection ends, so it runs on another thread. Meanwhile the
        // test waits up to five seconds for the GATT that the worker opens.
        val result = java.util.concurrent.Executors.newSingleThreadExecutor().submit<ListenableWorker.Result> {
            runBlocking { TestListenableWorkerBuilder<MiTemperatureCollectWorker>(app).build().doWork() }
        }
        val end = System.currentTimeMillis() + 5000
        while (shadowOf(device).bluetoothGatts.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
        val gatt = shadowOf(device).bluetoothGatts[0]
        // out of range: the connection ends with a timeout before the clock is read
        shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, 8, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED)
        // The worker must come back with failure within ten seconds.
        assertEquals(ListenableWorker.Result.failure(), result.get(10, java.util.concurrent.TimeUnit.SECONDS))
    }

    /** The thermometer's GATT service as the LYWSD03MMC offers it. */
    private fun thermometerService(): BluetoothGattService {
        // Builds a full 128-bit UUID with the four hex digits placed after "ebe0". For example,
        // "ccbc" gives NOTIFY.
        fun uuid(short: String) = UUID.fromString("ebe0$short-7a0a-4b0c-8a1a-6ff2997da3a6")
        val read = BluetoothGattCharacteristic.PROPERTY_READ
        val write = BluetoothGattCharacteristic.PROPERTY_WRITE
        val notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY
        val perms = BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        return BluetoothGattService(uuid("ccb0"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            // ccb7 serves DEVICE_NOW as four little-endian bytes, and ccba is plain read/write.
            // ccbc notifies through the standard 0x2902 client configuration descriptor.
            addCharacteristic(BluetoothGattCharacteristic(uuid("ccb7"), read or write, perms).apply { value = le(DEVICE_NOW, 4) })
            addCharacteristic(BluetoothGattCharacteristic(uuid("ccba"), read or write, perms))
            addCharacteristic(BluetoothGattCharacteristic(uuid("ccbc"), read or notify, perms).apply {
                addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), perms))
            })
        }
    }

    /**
     * Little-endian, lowest byte first: le(258, 2) gives [2, 1]. Bytes beyond the count are
     * dropped.
     */
    private fun le(value: Long, bytes: Int) = ByteArray(bytes) { ((value shr (8 * it)) and 0xFF).toByte() }

    /**
     * A 13-byte history record made of index (4 bytes), time (4), high (2), humidity (1) and low
     * (2).
     */
    private fun record(index: Int, time: Long, high: Int, humidity: Int, low: Int) =
        le(index.toLong(), 4) + le(time, 4) + le(high.toLong(), 2) + le(humidity.toLong(), 1) + le(low.toLong(), 2)

    @Test
    fun collectionFetchesRecordsAfterTheLastIndexOntoTheWallClock() {
        val mac = "A4:C1:38:00:00:01"
        AppPreferences(app).setMiTemperatureMac(mac)
        val db = DataBase.getInstance(app)
        java.util.concurrent.Executors.newSingleThreadExecutor().submit {
            // A record with index 3 is stored before collecting starts.
            db.miTemperatureDao.insert(MiTemperatureHistoryBean(3, 1L, 0, 0, 0))
        }.get()
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
        // Waits up to five seconds for the connection with the given count. It then gives that
        // connection the thermometer service, allows notifications on NOTIFY and wraps its
        // callback in Relay.
        fun nextGatt(count: Int): BluetoothGatt {
            val end = System.currentTimeMillis() + 5000
            while (shadowOf(device).bluetoothGatts.size < count && System.currentTimeMillis() < end) Thread.sleep(10)
            return shadowOf(device).bluetoothGatts[count - 1].also {
                val service = thermometerService()
                shadowOf(it).addDiscoverableService(service)
                shadowOf(it).allowCharacteristicNotification(service.getCharacteristic(NOTIFY))
                shadowOf(it).setGattCallback(Relay(shadowOf(it).gattCallback))
            }
        }
        val deviceNow = DEVICE_NOW
        val result = java.util.concurrent.Executors.newSingleThreadExecutor().submit<ListenableWorker.Result> {
            runBlocking { TestListenableWorkerBuilder<MiTemperatureCollectWorker>(app).build().doWork() }
        }
        // 1. the device clock
        shadowOf(nextGatt(1)).notifyConnection(mac)
        // 2. the history after the last stored index, each record notified
        val historyGatt = nextGatt(2)
        shadowOf(historyGatt).notifyConnection(mac)
        val notify = historyGatt.getService(thermometerService().uuid).getCharacteristic(NOTIFY)
        // The history connection is answered with records 3 to 6. Their times are 9000, 7200, 5400
        // and 600 before DEVICE_NOW.
        val records = listOf(record(3, deviceNow - 9000, 2510, 45, 2400), record(4, deviceNow - 7200, 2520, 46, 2410),
            record(5, deviceNow - 5400, 2530, 47, 2420), record(6, deviceNow - 600, 2540, 48, 2430))
        for (bytes in records) {
            notify.value = bytes
            // Each record is set as the characteristic's value and passed to the callback as a
            // notification.
            shadowOf(historyGatt).gattCallback.onCharacteristicChanged(historyGatt, notify, bytes)
        }
        assertEquals(ListenableWorker.Result.success(), result.get(10, java.util.concurrent.TimeUnit.SECONDS))
        // All four notified records must be stored unsent, with indices 3 to 6 once each.
        val stored = runBlocking { db.miTemperatureDao.getNotUploaded() }.sortedBy { it.index }
        assertEquals(listOf(3, 4, 5, 6), stored.map { it.index })
        // Record 4 is 7200 before the device clock. Its timestamp must therefore be 7,200,000 ms
        // before now, give or take a minute.
        val fourHours = System.currentTimeMillis() - stored[1].timeStamp
        assertEquals(7200_000.0, fourHours.toDouble(), 60_000.0)
    }

    private companion object {
        /**
         * The device's own clock value, served by ccb7, against which the record times are set.
         */
        const val DEVICE_NOW = 100_000L
        /**
         * The ccbc characteristic on which the history records are notified.
         */
        val NOTIFY: UUID = UUID.fromString("ebe0ccbc-7a0a-4b0c-8a1a-6ff2997da3a6")
    }
}
