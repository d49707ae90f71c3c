/*
 * Reads a temperature from the device's ambient temperature sensor or, when there is none, from
 * the battery status broadcast, and delivers it to a callback. One-shot reads (callback or
 * suspend) and continuous observation all go through registerListener, which prefers the sensor.
 * The receiver and sensorListener fields hold the latest registration, so stopListening can
 * release it. Continuous observers must call stopListening, because nothing else unregisters them.
 */
package app.battery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.BatteryManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 封装温度传感器/广播接收器逻辑，提供一次性读取能力。
 */
class TemperatureSensor(private val context: Context) {

    /**
     * Uses the application context, so the lazily fetched manager holds no reference to an
     * activity.
     */
    val sensorManager: SensorManager by lazy {
        context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    /**
     * Only the most recently registered receiver and listener are kept, and stopListening releases
     * only those; a one-shot read releases its own.
     */
    var receiver: BroadcastReceiver? = null
    var sensorListener: SensorEventListener? = null

    /**
     * 协程方式获取温度，获取到第一个值后自动释放监听。
     */
    suspend fun awaitTemperature(): Float = suspendCoroutine { continuation ->
        observeOnce { temperature ->
            continuation.resume(temperature)
        }
    }

    /**
     * 回调方式读取温度，获取到第一个值后自动释放监听。
     */
    fun observeOnce(onTemperature: (Float) -> Unit) {
        registerListener(onTemperature = onTemperature, unregisterAfterFirstEvent = true)
    }

    /**
     * 持续监听温度变化。
     */
    fun observeContinuously(onTemperature: (Float) -> Unit) {
        registerListener(onTemperature = onTemperature, unregisterAfterFirstEvent = false)
    }

    /**
     * Both fields are cleared after unregistering, so a second call does nothing.
     */
    fun stopListening() {
        receiver?.let {
            context.applicationContext.unregisterReceiver(it)
            receiver = null
        }
        sensorListener?.let {
            sensorManager.unregisterListener(it)
            sensorListener = null
        }
    }

    private fun registerListener(onTemperature: (Float) -> Unit, unregisterAfterFirstEvent: Boolean) {
        // Null means the device has no ambient temperature sensor, and the battery broadcast is
        // used instead.
        val ambientSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)
        if (ambientSensor != null) {
            val listener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    // In one-shot mode it unregisters itself before delivering, so the callback runs
                    // once even when a later read has taken the field.
                    if (unregisterAfterFirstEvent) {
                        sensorManager.unregisterListener(this)
                        if (sensorListener === this) sensorListener = null
                    }
                    onTemperature(event.values[0])
                }

                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
            }
            sensorListener = listener
            // SENSOR_DELAY_UI sets how often continuous observers receive updates.
            sensorManager.registerListener(listener, ambientSensor, SensorManager.SENSOR_DELAY_UI)
            return
        }

        // 没有环境温度传感器时，改用电池广播中的温度（单位为 0.1℃）
        try {
            val batteryReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (unregisterAfterFirstEvent) {
                        context.unregisterReceiver(this)
                        if (receiver === this) receiver = null
                    }
                    val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)
                    // Example: an extra of 312 yields 31.2. A missing extra falls back to -1 and
                    // yields -0.1.
                    onTemperature(temperature / 10f)
                }
            }
            receiver = batteryReceiver
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state
            // right away, and a one-shot read answers without waiting for a change.
            context.applicationContext.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        } catch (e: Exception) {
            // A failed registration is only printed, and onTemperature is not called.
            e.printStackTrace()
        }
    }
}
