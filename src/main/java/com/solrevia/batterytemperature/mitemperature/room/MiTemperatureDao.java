/*
 * Declares the Room queries over the MiTemperatureHistoryBean table: a batch insert, two updates
 * that set the uploaded flag, and reads of the unsent rows and of the row with the highest index.
 * Every method except insert takes a Continuation, so those calls suspend and deliver their result
 * through it.
 */
package com.solrevia.batterytemperature.mitemperature.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.solrevia.batterytemperature.mitemperature.beans.MiTemperatureHistoryBean;

import java.util.List;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

@Dao
public interface MiTemperatureDao {
    /**
     * A row whose index already exists is overwritten, so inserting the same record again updates
     * it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MiTemperatureHistoryBean... history);

    @Query("update MiTemperatureHistoryBean set uploaded=1")
    Object markAllUploaded(Continuation<? super Unit> completion) throws Exception;

    /**
     * Marks the rows up to lastIndex, the ones an upload took; rows collected since stay unsent.
     */
    @Query("update MiTemperatureHistoryBean set uploaded=1 where `index` <= :lastIndex")
    Object markUploaded(int lastIndex, Continuation<? super Unit> completion);

    @Query("select * from MiTemperatureHistoryBean where uploaded=0")
    Object getNotUploaded(Continuation<? super List<MiTemperatureHistoryBean>> completion);

    /**
     * Yields null through the continuation when the table is empty.
     */
    @Query("select * from MiTemperatureHistoryBean order by `index` desc limit 1")
    Object getLatest(Continuation<? super MiTemperatureHistoryBean> completion);
}
