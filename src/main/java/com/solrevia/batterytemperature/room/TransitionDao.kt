/*
 * Declares TransitionBean storage: insert replaces a row clashing on a unique key; getNotUploaded
 * reads rows with uploaded 0, which markAllUploaded sets to 1.
 */
package com.solrevia.batterytemperature.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solrevia.batterytemperature.bean.TransitionBean

@Dao
interface TransitionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(bean: TransitionBean)

    @Query("select * from TransitionBean where uploaded=0")
    suspend fun getNotUploaded(): List<TransitionBean>

    @Query("update TransitionBean set uploaded=1")
    suspend fun markAllUploaded()
}
