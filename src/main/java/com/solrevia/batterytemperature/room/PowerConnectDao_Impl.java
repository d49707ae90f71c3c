/*
 * Writes PowerConnectBean rows into the PowerConnectBean table through a Room insertion adapter,
 * replacing any row with the same time key.
 */
package com.solrevia.batterytemperature.room;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solrevia.batterytemperature.bean.PowerConnectBean;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PowerConnectDao_Impl implements PowerConnectDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PowerConnectBean> __insertionAdapterOfPowerConnectBean;

  public PowerConnectDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPowerConnectBean = new EntityInsertionAdapter<PowerConnectBean>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, PowerConnectBean value) {
        // Column 1 holds time, and column 2 stores the boolean as 1 or 0.
        stmt.bindLong(1, value.getTime());
        final int _tmp;
        _tmp = value.isPowerConnected() ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }

      @Override
      protected String createQuery() {
        // OR REPLACE means a bean whose time already exists overwrites the earlier row instead of
        // failing.
        return "INSERT OR REPLACE INTO `PowerConnectBean` (`time`,`powerConnected`) VALUES (?,?)";
      }
    };
  }

  @Override
  public void insert(final PowerConnectBean... bean) {
    // All beans of one call go in a single transaction, so one failure rolls back the whole batch.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPowerConnectBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static  List<Class<?>> getTypeConverters() {
    // This DAO needs no type converters.
    return Collections.emptyList();
  }
}
