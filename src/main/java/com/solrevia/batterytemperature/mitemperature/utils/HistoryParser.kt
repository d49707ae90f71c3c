/*
 * Decodes one history record by turning its bytes into hex text and reading fixed character
 * ranges, with each byte taking two characters. Bytes 10 27 00 00 at the start give index 10000.
 * Both temperatures come out as unsigned 16-bit values from 0 to 65535. The input needs at least
 * 13 bytes, or substring throws.
 */
package com.solrevia.batterytemperature.mitemperature.utils

import com.solrevia.batterytemperature.mitemperature.beans.MiTemperatureHistoryBean

object HistoryParser {
    // Fields are little-endian, so the hex byte pairs are reassembled in reverse order
    fun parseHistory(byteArray: ByteArray): MiTemperatureHistoryBean {
        val hex = HexUtil.toHex(byteArray)

        val index = (hex.substring(6, 8) + hex.substring(4, 6)
            + hex.substring(2, 4) + hex.substring(0, 2)).toInt(16)

        val timeStamp = (hex.substring(14, 16) + hex.substring(12, 14)
            + hex.substring(10, 12) + hex.substring(8, 10)).toLong(16)

        val maxTemperature = (hex.substring(18, 20) + hex.substring(16, 18)).toInt(16)
        val maxHumidity = hex.substring(20, 22).toInt(16)

        val minTemperature = (hex.substring(24, 26) + hex.substring(22, 24)).toInt(16)

        return MiTemperatureHistoryBean(
            index = index,
            timeStamp = timeStamp,
            highTemperature = maxTemperature,
            humidity = maxHumidity,
            lowTemperature = minTemperature,
        )
    }
}
