/*
 * Talks to one kind of Bluetooth LE thermometer, addressed by MAC, through Android GATT callbacks.
 * readSnapshot and fetchStartTime each open their own connection, read one characteristic of the
 * shared service and end by disconnecting, which turns the callbacks into a single suspended
 * result. fetchHistory writes a start index, turns on notifications and streams each parsed record
 * as a flow until a record near the given time arrives or the link drops. Its connection is kept
 * in gatt so that disconnect() and flow cancellation can end it. startScan and stopScan share one
 * channel, which the scan callback feeds with the addresses of matching devices.
 */
package com.solrevia.batterytemperature.mitemperature.utils

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log
import androidx.annotation.RequiresPermission
import com.solrevia.batterytemperature.mitemperature.beans.MiTemperatureHistoryBean
import com.solrevia.batterytemperature.mitemperature.beans.MiTemperatureSnapshotBean
import java.net.ConnectException
import java.util.UUID
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Built only through getInstance, so callers share one instance and the Context given on the first
 * call.
 */
class DeviceRepository private constructor(private val context: Context) {
    private val serviceUuid = "ebe0ccb0-7a0a-4b0c-8a1a-6ff2997da3a6"
    private val notifyUuid = "ebe0ccbc-7a0a-4b0c-8a1a-6ff2997da3a6"
    private val readUuid = "ebe0ccc1-7a0a-4b0c-8a1a-6ff2997da3a6"
    private val writeUuid = "ebe0ccba-7a0a-4b0c-8a1a-6ff2997da3a6"
    private val indexUuid = "ebe0ccb7-7a0a-4b0c-8a1a-6ff2997da3a6"
    /**
     * Descriptor that onCharacteristicWrite sets to ENABLE_NOTIFICATION_VALUE so the device starts
     * notifying on notifyUuid.
     */
    private val cccdUuid = "00002902-0000-1000-8000-00805f9b34fb"

    /**
     * Reads up to the first four bytes as little-endian: bytes 10 27 00 00 give 0x2710 = 10000.
     * Shorter arrays use only the bytes present, an empty array gives 0, and bytes past the fourth
     * are ignored.
     */
    fun bytesToIntLe(bytes: ByteArray): Int {
        var result = 0
        for (i in 0 until minOf(4, bytes.size)) {
            // Masking with 0xFF stops sign extension, so byte 0xFF adds 255 rather than -1 before
            // the shift. A fourth byte of 0x80 or more makes the result negative.
            result = result or ((bytes[i].toInt() and 0xFF) shl (8 * i))
        }
        return result
    }

    /**
     * Inverse of bytesToIntLe for exactly four bytes: 10000 becomes 10 27 00 00, and -1 becomes FF
     * FF FF FF.
     */
    private fun intToLeBytes(value: Int): ByteArray {
        return ByteArray(4).apply {
            set(0, (value and 0xFF).toByte())
            set(1, ((value shr 8) and 0xFF).toByte())
            set(2, ((value shr 16) and 0xFF).toByte())
            set(3, ((value shr 24) and 0xFF).toByte())
        }
    }

    /**
     * Lazy, so the system service is looked up only when Bluetooth is first used.
     */
    private val bluetoothManager by lazy {
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }
    private val bluetoothAdapter by lazy {
        bluetoothManager.adapter
    }

    /** The name the device gives itself. */
    @SuppressLint("MissingPermission")
    fun loadDeviceName(mac: String): String? = bluetoothAdapter.getRemoteDevice(mac).name

    @SuppressLint("MissingPermission")
    fun disconnect() {
        // Acts only on the connection stored by fetchHistory and does nothing when none was
        // stored. The connections opened by readSnapshot and fetchStartTime cannot be reached from
        // here.
        gatt?.disconnect()
    }

    /**
     * Suspends until one read of the readUuid characteristic completes, then wraps the raw bytes
     * in MiTemperatureSnapshotBean. The steps run as connect, discoverServices,
     * readCharacteristic, resume, then disconnect. A disconnect seen before the read resumes the
     * caller with ConnectException instead.
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    suspend fun readSnapshot(mac: String) =
        suspendCoroutine<MiTemperatureSnapshotBean> { cont ->
            var resumed = false
            bluetoothAdapter.getRemoteDevice(mac)
                .connectGatt(
                    context,
                    false,
                    object : BluetoothGattCallback() {
                        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                            super.onServicesDiscovered(gatt, status)
                            gatt.readCharacteristic(
                                gatt.getService(UUID.fromString(serviceUuid))
                                    .getCharacteristic(UUID.fromString(readUuid))
                            )
                        }

                        override fun onConnectionStateChange(
                            gatt: BluetoothGatt,
                            status: Int,
                            newState: Int
                        ) {
                            super.onConnectionStateChange(gatt, status, newState)
                            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                                gatt.discoverServices()
                            }

                            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                // The only place this connection is closed, so every path must end
                                // in a disconnect. One that ends before the read fails the caller.
                                gatt.close()
                                if (!resumed) {
                                    resumed = true
                                    cont.resumeWithException(ConnectException())
                                }
                            }
                        }

                        override fun onCharacteristicRead(
                            gatt: BluetoothGatt,
                            characteristic: BluetoothGattCharacteristic,
                            status: Int
                        ) {
                            super.onCharacteristicRead(gatt, characteristic, status)
                            val packet = MiTemperatureSnapshotBean(characteristic.value)
                            println(packet.toString())
                            // Set before resume so that the disconnect requested next cannot fail
                            // a caller that already has its answer.
                            resumed = true
                            cont.resume(packet)
                            // The STATE_DISCONNECTED callback that follows this call closes the
                            // connection.
                            gatt.disconnect()
                        }
                    },
                )
        }

    /**
     * Follows the same connect, discover and read sequence as readSnapshot, but reads indexUuid
     * and returns its first four bytes as a little-endian Int; a value of 10 27 00 00 yields
     * 10000.
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    suspend fun fetchStartTime(mac: String) =
        suspendCoroutine<Int> { cont ->
            var resumed = false
            bluetoothAdapter.getRemoteDevice(mac)
                .connectGatt(
                    context,
                    false,
                    object : BluetoothGattCallback() {
                        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                            super.onServicesDiscovered(gatt, status)
                            gatt.readCharacteristic(
                                gatt.getService(UUID.fromString(serviceUuid))
                                    .getCharacteristic(UUID.fromString(indexUuid))
                            )
                        }

                        override fun onConnectionStateChange(
                            gatt: BluetoothGatt,
                            status: Int,
                            newState: Int
                        ) {
                            super.onConnectionStateChange(gatt, status, newState)
                            Log.i("dtw", "status: $status, newState: $newState")
                            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                                gatt.discoverServices()
                            }

                            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                // Runs on every disconnect, whether it was requested after the
                                // read or caused by a failure.
                                gatt.close()
                            }

                            // 133 is the generic GATT error reported when the connection fails; any
                            // connection that ends before the read fails the caller too.
                            if ((status == 133 || newState == BluetoothProfile.STATE_DISCONNECTED) && !resumed) {
                                resumed = true
                                cont.resumeWithException(ConnectException())
                            }

                        }

                        override fun onCharacteristicRead(
                            gatt: BluetoothGatt,
                            characteristic: BluetoothGattCharacteristic,
                            status: Int
                        ) {
                            super.onCharacteristicRead(gatt, characteristic, status)
                            resumed = true
                            cont.resume(bytesToIntLe(characteristic.value))
                            gatt.disconnect()
                        }
                    },
                )
        }

    /**
     * Streams history records starting from index, which is written to the device before
     * notifications are enabled. The flow completes when the link drops or a record lands within
     * an hour of timeStamp; cancelling collection disconnects through the stored gatt.
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun fetchHistory(mac: String, index: Int, timeStamp: Long) =
        callbackFlow<MiTemperatureHistoryBean> {
            bluetoothAdapter.getRemoteDevice(mac)
                .connectGatt(
                    context,
                    false,
                    object : BluetoothGattCallback() {

                        override fun onConnectionStateChange(
                            gatt: BluetoothGatt,
                            status: Int,
                            newState: Int
                        ) {
                            super.onConnectionStateChange(gatt, status, newState)
                            val isConnected = newState == BluetoothProfile.STATE_CONNECTED
                            val isGattSuccess = status == BluetoothGatt.GATT_SUCCESS
                            println("status: $status, newState: $newState")
                            if (isConnected && isGattSuccess) {
                                // Stored so that disconnect() and awaitClose can end this
                                // connection. A later fetchHistory replaces it.
                                this@DeviceRepository.gatt = gatt
                                gatt.discoverServices()
                            }

                            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                gatt.close()
                                // Closing the channel completes the flow for the collector.
                                // Closing it again after the stop condition has no further effect.
                                channel.close()
                            }
                        }

                        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                            super.onServicesDiscovered(gatt, status)
                            val characteristic =
                                gatt.getService(UUID.fromString(serviceUuid))
                                    .getCharacteristic(UUID.fromString(writeUuid))
                            // The start index is sent as four little-endian bytes, so index 10000
                            // goes out as 10 27 00 00. The result of the write arrives in
                            // onCharacteristicWrite.
                            characteristic.value = intToLeBytes(index)
                            println("write last index:" + gatt.writeCharacteristic(characteristic))
                            println("write type:${characteristic.writeType}")
                        }

                        override fun onCharacteristicWrite(
                            gatt: BluetoothGatt,
                            characteristic: BluetoothGattCharacteristic,
                            status: Int
                        ) {
                            super.onCharacteristicWrite(gatt, characteristic, status)
                            Log.i("blue", "on write status: $status id: ${characteristic.uuid}")
                            // Notifications are enabled only after this exact write succeeds, so
                            // after a failed write no records arrive. UUID.toString gives
                            // lowercase text, which matches the lowercase constant.
                            if (status == BluetoothGatt.GATT_SUCCESS && writeUuid == characteristic.uuid.toString()) {
                                Log.i("blue", "write last incex success")
                                val notifyCharacteristic = gatt.getService(UUID.fromString(serviceUuid))
                                    .getCharacteristic(UUID.fromString(notifyUuid))
                                val descriptor =
                                    notifyCharacteristic.getDescriptor(UUID.fromString(cccdUuid))
                                // Both steps are needed: setCharacteristicNotification only routes
                                // notifications on the phone, while the descriptor write asks the
                                // device to send them.
                                gatt.setCharacteristicNotification(notifyCharacteristic, true)
                                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                gatt.writeDescriptor(descriptor)
                            }
                        }

                        override fun onCharacteristicChanged(
                            gatt: BluetoothGatt,
                            characteristic: BluetoothGattCharacteristic
                        ) {
                            super.onCharacteristicChanged(gatt, characteristic)
                            // Null values and packets shorter than one full record are dropped
                            // without ending the flow.
                            val value = characteristic.value ?: return
                            if (value.size < HISTORY_RECORD_SIZE) {
                                return
                            }
                            val record = HistoryParser.parseHistory(value)
                            // Stops after a record within 3600 seconds of timeStamp, which is still
                            // sent. With timeStamp 1,000,000 and a record at 996,500, the gap is
                            // 3500, so the transfer stops. The gap is taken before the collector
                            // gets the record.
                            val reachedNow = timeStamp - record.timeStamp < 60*60
                            // Blocks this Bluetooth callback thread while the channel buffer is
                            // full, so a slow collector holds up later notifications instead of
                            // reordering them.
                            channel.trySendBlocking(record)
                            // A record that is later than timeStamp gives a negative gap, which
                            // also counts as reached.
                            if (reachedNow) {
                                gatt.disconnect()
                                channel.close()
                            }
                        }
                    },
                )

            // Keeps the flow active until the channel is closed by a disconnect or the stop
            // condition; a collector that stops early ends the connection.
            awaitClose { gatt?.disconnect() }
        }

    companion object {
        // index (4) + timestamp (4) + max temperature (2) + max humidity (1) + min temperature (2)
        private const val HISTORY_RECORD_SIZE = 13

        private lateinit var instance: DeviceRepository

        /**
         * Creates the instance on the first call. Later calls return that same instance and ignore
         * their context argument.
         */
        fun getInstance(context: Context): DeviceRepository {
            if (!::instance.isInitialized) {
                instance = DeviceRepository(context)
            }
            return instance
        }
    }

    /**
     * Prints every reported device and forwards the address of each one named LYWSD03MMC to the
     * current scan channel. Nothing here filters repeated reports of the same device, and reports
     * that arrive before any startScan are dropped because channel is still null.
     */
    val scanCallback = object : BluetoothAdapter.LeScanCallback {
        override fun onLeScan(
            device: BluetoothDevice,
            rssi: Int,
            scanRecord: ByteArray?
        ) {
            println(
                "${device.bondState} ${device.name} ${device.uuids} ${device.address} ${device.type} ${device.alias}"
            )
            if ("LYWSD03MMC" == device.name) {
                println(device.address)
                channel?.trySendBlocking(device.address)
            }
        }
    }
    /**
     * Points at the channel of the most recent startScan flow. A new scan replaces it, so stopScan
     * closes only that one.
     */
    private var channel: SendChannel<String>? = null

    /**
     * Set only by fetchHistory on a successful connection.
     */
    var gatt: BluetoothGatt? = null

    @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
    fun startScan() = callbackFlow<String> {
        this@DeviceRepository.channel = channel
        bluetoothAdapter.startLeScan(scanCallback)

        awaitClose()
    }


    @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
    fun stopScan() {
        // Stops the shared callback, then closes the channel so that the startScan collector
        // completes.
        bluetoothAdapter.stopLeScan(scanCallback)
        channel?.close()
    }
}
