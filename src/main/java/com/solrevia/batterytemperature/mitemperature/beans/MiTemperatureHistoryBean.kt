package com.solrevia.batterytemperature.mitemperature.beans

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.RenameColumn
import androidx.room.migration.AutoMigrationSpec

/**
 * Mi temperature history bean
 *
 * @property index Int
 * @property timeStamp Long
 * @property uploaded Boolean
 */
@Entity
class MiTemperatureHistoryBean(
    @PrimaryKey val index: Int,
    var timeStamp: Long,
    val highTemperature: Int,
    val humidity: Int,
    val lowTemperature: Int,
    @ColumnInfo(defaultValue = "false") var uploaded: Boolean = false
) {
    /**
     * Lists every field except uploaded, so beans that differ only in upload state print the same.
     * Humidity comes last here, unlike in the constructor.
     */
    override fun toString(): String {
        return "index: $index, timeStamp: $timeStamp, highTemperature: $highTemperature, lowTemperature: $lowTemperature, humidity: $humidity"
    }

    /**
     * The auto migration that renames the isWifiConnected column to uploaded.
     */
    @RenameColumn(tableName = "MiTemperatureHistoryBean", fromColumnName = "isWifiConnected", toColumnName = "uploaded")
    class UploadedColumnMigration : AutoMigrationSpec {}
}
