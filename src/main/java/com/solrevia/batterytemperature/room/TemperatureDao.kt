/*
 * Declares Room's access to TemperatureHistoryTable: the newest record, time ranges as lists or
 * LiveData, inserts, and upload bookkeeping. Every range query uses SQL between, so both ends are
 * inclusive, and results come in KeyTime order. The non-suspending reads and insert block their
 * thread, and Room by default refuses them on the main thread.
 */
package com.solrevia.batterytemperature.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solrevia.batterytemperature.bean.TemperatureHistoryBean

@Dao
interface TemperatureDao {
    /** 0 when nothing is recorded yet. */
    @Query("select KeyTime from TemperatureHistoryTable order by KeyTime desc limit 1")
    fun getLastRecordTime(): Long

    /** The time of the first record, null while there is none. */
    @Query("select min(KeyTime) from TemperatureHistoryTable")
    fun getAllLiveData(): LiveData<Long?>?

    @Query("select * from TemperatureHistoryTable order by KeyTime desc limit 1")
    fun getLastRecord(): TemperatureHistoryBean?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(bean: TemperatureHistoryBean)

    /**
     * Same SQL as getLastRecord, but suspending, so a coroutine can call it without blocking its
     * thread.
     */
    @Query("select * from TemperatureHistoryTable order by KeyTime desc limit 1")
    suspend fun getLatest(): TemperatureHistoryBean?

    @Query("select * from TemperatureHistoryTable where KeyTime between :start and :end order by KeyTime")
    suspend fun queryBetween(start: Long, end: Long): List<TemperatureHistoryBean?>?

    @Query("select * from TemperatureHistoryTable where KeyTime between :start and :end order by KeyTime")
    fun getLiveDataBetween(start: Long, end: Long): LiveData<List<TemperatureHistoryBean?>?>?

    /** The latest record of the range. */
    @Query("select * from TemperatureHistoryTable where KeyTime between :start and :end order by KeyTime desc limit 1")
    fun findBetween(start: Long, end: Long): TemperatureHistoryBean?

    @Query("select * from TemperatureHistoryTable where KeyTime between :start and :end order by KeyTime")
    suspend fun listBetween(start: Long, end: Long): List<TemperatureHistoryBean?>?

    @Query("select * from TemperatureHistoryTable where KeyUploaded=0")
    suspend fun getNotUploaded(): List<TemperatureHistoryBean>

    /**
     * Sets the flag on every row of the table, not only the rows getNotUploaded returned.
     */
    @Query("update TemperatureHistoryTable set KeyUploaded=1")
    suspend fun markAllUploaded()
}
