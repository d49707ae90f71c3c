/*
 * Converts bytes to uppercase hexadecimal, two characters per byte with the high nibble first, so
 * bytes 0A FF become the string 0AFF.
 */
package com.solrevia.batterytemperature.mitemperature.utils

object HexUtil {
    private val hexDigits = "0123456789ABCDEF".toByteArray(Charsets.US_ASCII)

    fun toHex(bytes: ByteArray): String {
        val hex = ByteArray(bytes.size * 2)
        for (i in bytes.indices) {
            val b = bytes[i].toInt() and 0xFF
            hex[i * 2] = hexDigits[b ushr 4]
            hex[i * 2 + 1] = hexDigits[b and 0x0F]
        }
        return String(hex)
    }
}
