package com.solrevia.batterytemperature.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Transition bean
 *
 * @property time Long
 * @property activity Int
 * @property transition Int
 */
@Entity
data class TransitionBean(
    @PrimaryKey var time: Long = 0,
    var activity: Int = 0,
    var transition: Int = 0,
    @ColumnInfo(defaultValue = "false", name = "uploaded") val uploaded: Boolean = false
) {

}
