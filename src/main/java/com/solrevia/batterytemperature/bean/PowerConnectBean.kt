package com.solrevia.batterytemperature.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Power connect bean: one row per time the charger was plugged in or out.
 *
 * @property time Long
 * @property isPowerConnected Boolean
 */
@Entity
data class PowerConnectBean(
    @PrimaryKey var time: Long = 0,
    @ColumnInfo(name = "powerConnected") var isPowerConnected: Boolean = false
)
