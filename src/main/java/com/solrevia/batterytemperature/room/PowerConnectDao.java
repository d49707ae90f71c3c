/*
 * Stores charger plug and unplug rows, any number per call; a row with an existing time replaces
 * the stored one.
 */
package com.solrevia.batterytemperature.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.solrevia.batterytemperature.bean.PowerConnectBean;

@Dao
public interface PowerConnectDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PowerConnectBean... bean);
}
