/*
 * Declares the one insert that writes a single worker-test row through Room.
 */
package com.solrevia.batterytemperature.room

import androidx.room.Dao
import androidx.room.Insert
import com.solrevia.batterytemperature.bean.WorkerTestBean

@Dao
interface WorkerTestDao {
    @Insert
    fun insert(bean: WorkerTestBean)
}
