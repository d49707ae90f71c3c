/*
 * Stores one battery temperature reading as a Room row keyed by its timestamp in milliseconds, so
 * there is at most one row per millisecond, along with charging, screen, Wi-Fi and upload flags.
 * As a ChartPoint it gives the chart the temperature as its value and the timestamp as a month/day
 * label.
 */
package com.solrevia.batterytemperature.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.solrevia.batterytemperature.customview.ChartPoint
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Temperature history bean
 *
 * @property timeMillis Long
 * @property temperature Float
 * @property isCharging Boolean
 * @property isScreenOn Boolean
 * @property isWifiConnected Boolean
 * @property uploaded Boolean
 * @property message String?
 */
@Entity(tableName = "TemperatureHistoryTable")
data class TemperatureHistoryBean(
    @PrimaryKey @ColumnInfo(name = "KeyTime") var timeMillis: Long = 0,
    @ColumnInfo(name = "KeyTemperature") var temperature: Float = 0f,
    @ColumnInfo(name = "KeyIsCharging") var isCharging: Boolean = false,
    @ColumnInfo(name = "KeyIsScreenON") var isScreenOn: Boolean = false,
    @ColumnInfo(defaultValue = "false", name = "KeyIsWifiConnected") var isWifiConnected: Boolean = false,
    @ColumnInfo(defaultValue = "false", name = "KeyUploaded") val uploaded: Boolean = false,
    var message: String? = null
) : ChartPoint() {
    @Ignore
    @Transient
    private val simpleDateFormat = SimpleDateFormat("MM/dd", Locale.ENGLISH)
    override fun getFormattedTime(): String {
        // The Long is taken as epoch milliseconds in the default time zone, so a reading from 5
        // March prints "03/05".
        return simpleDateFormat.format(timeMillis)
    }

    override fun getValue(): Float {
        // ChartPoint uses this for both the point's vertical position and compareByValue ordering.
        return temperature
    }
}
