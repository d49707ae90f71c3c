/*
 * Implements the DAO's insert on a given Room database. A prepared INSERT OR ABORT statement is
 * bound from the bean's four fields and run inside a transaction. The transaction is marked
 * successful only after the adapter's insert returns, so a constraint failure thrown by the
 * statement leaves it unmarked and it is rolled back.
 */
package com.solrevia.batterytemperature.room;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solrevia.batterytemperature.bean.WorkerTestBean;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO implementation of {@link WorkerTestDao}, in the form Room's compiler writes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkerTestDao_Impl implements WorkerTestDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WorkerTestBean> __insertionAdapterOfWorkerTestBean;

  public WorkerTestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // id 0 becomes NULL, so SQLite assigns the next id.
    this.__insertionAdapterOfWorkerTestBean = new EntityInsertionAdapter<WorkerTestBean>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `WorkerTestBean` (`id`,`stopTime`,`stopReason`,`message`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, WorkerTestBean entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getStopTime());
        statement.bindLong(3, entity.getStopReason());
        // Each binding index follows the column order in the query: id, stopTime, stopReason,
        // message.
        statement.bindString(4, entity.getMessage());
      }
    };
  }

  @Override
  public void insert(final WorkerTestBean bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWorkerTestBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      // This runs even when the insert throws, so the transaction is always closed.
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getTypeConverters() {
    return Collections.emptyList();
  }
}
