package com.solrevia.batterytemperature.mitemperature.beans

/**
 * The thermometer's live reading (characteristic ebe0ccc1): temperature in hundredths of a
 * degree (signed, little-endian), humidity in percent, battery voltage in millivolts.
 */
class MiTemperatureSnapshotBean(value: ByteArray) {
    val temperature: Float = ((value[0].toInt() and 0xFF) or (value[1].toInt() shl 8)).toShort() / 100f
    val humidity: Int = value[2].toInt() and 0xFF
    val voltage: Int = if (value.size >= 5) (value[3].toInt() and 0xFF) or ((value[4].toInt() and 0xFF) shl 8) else 0

    override fun toString() = "temperature: $temperature, humidity: $humidity, voltage: $voltage"
}
