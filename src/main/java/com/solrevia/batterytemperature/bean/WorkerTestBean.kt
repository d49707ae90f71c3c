package com.solrevia.batterytemperature.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Worker test bean
 *
 * @property id Long
 * @property stopTime Long
 * @property stopReason Int
 * @property message String
 */
@Entity
data class WorkerTestBean(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val stopTime: Long,
    val stopReason: Int,
    val message: String
)
