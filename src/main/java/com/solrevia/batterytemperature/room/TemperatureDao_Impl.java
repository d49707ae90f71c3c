/*
 * Runs TemperatureDao's SQL on TemperatureHistoryTable through Room. A statement built with
 * acquire or between goes to query for a blocking read, to query wrapped in suspending for a
 * coroutine, or to live for LiveData, and read turns each cursor into beans. Blocking methods
 * first assert that no suspending transaction is open. Inserts use one prepared INSERT OR REPLACE
 * and markAllUploaded one shared update, so neither recompiles its SQL per call.
 */
package com.solrevia.batterytemperature.room;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solrevia.batterytemperature.bean.TemperatureHistoryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO implementation of {@link TemperatureDao}, in the form Room's compiler writes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TemperatureDao_Impl implements TemperatureDao {
  // Table name handed to the invalidation tracker; any write to this table re-runs each LiveData
  // query built here.
  private static final String TABLE = "TemperatureHistoryTable";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TemperatureHistoryBean> __insertionAdapterOfTemperatureHistoryBean;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllUploaded;

  public TemperatureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemperatureHistoryBean = new EntityInsertionAdapter<TemperatureHistoryBean>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means a row clashing on a unique key is overwritten rather than failing the
        // insert.
        return "INSERT OR REPLACE INTO `TemperatureHistoryTable` (`KeyTime`,`KeyTemperature`,`KeyIsCharging`,`KeyIsScreenON`,`KeyIsWifiConnected`,`KeyUploaded`,`message`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, TemperatureHistoryBean entity) {
        statement.bindLong(1, entity.getTimeMillis());
        statement.bindDouble(2, entity.getTemperature());
        // Booleans are stored as 1 or 0; read turns any non-zero value back into true.
        statement.bindLong(3, entity.isCharging() ? 1 : 0);
        statement.bindLong(4, entity.isScreenOn() ? 1 : 0);
        statement.bindLong(5, entity.isWifiConnected() ? 1 : 0);
        statement.bindLong(6, entity.getUploaded() ? 1 : 0);
        // A null message must bind SQL NULL, since binding a null string throws.
        if (entity.getMessage() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getMessage());
        }
      }
    };
    // Compiled once and reused by markAllUploaded, which must release it after every acquire.
    this.__preparedStmtOfMarkAllUploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "update TemperatureHistoryTable set KeyUploaded=1";
      }
    };
  }

  /** Reads every row of the cursor, or only the first when single is set. */
  private static List<TemperatureHistoryBean> read(Cursor _cursor, boolean single) {
    // Columns are found by name, so the column order of select * does not matter; a missing column
    // throws IllegalArgumentException.
    final int _time = CursorUtil.getColumnIndexOrThrow(_cursor, "KeyTime");
    final int _temperature = CursorUtil.getColumnIndexOrThrow(_cursor, "KeyTemperature");
    final int _charging = CursorUtil.getColumnIndexOrThrow(_cursor, "KeyIsCharging");
    final int _screenOn = CursorUtil.getColumnIndexOrThrow(_cursor, "KeyIsScreenON");
    final int _wifi = CursorUtil.getColumnIndexOrThrow(_cursor, "KeyIsWifiConnected");
    final int _uploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "KeyUploaded");
    final int _message = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
    final List<TemperatureHistoryBean> _result = new ArrayList<TemperatureHistoryBean>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // Arguments follow the bean's constructor order: time, temperature, the three flags,
      // uploaded, then message, which stays null when the column is NULL.
      _result.add(new TemperatureHistoryBean(_cursor.getLong(_time), _cursor.getFloat(_temperature),
          _cursor.getInt(_charging) != 0, _cursor.getInt(_screenOn) != 0, _cursor.getInt(_wifi) != 0,
          _cursor.getInt(_uploaded) != 0, _cursor.isNull(_message) ? null : _cursor.getString(_message)));
      // With single set, a cursor of five rows still yields a one-element list; the single queries
      // also say limit 1.
      if (single) break;
    }
    return _result;
  }

  // The cursor is closed and the pooled statement released even if read throws, so the statement
  // is spent after this.
  private List<TemperatureHistoryBean> query(RoomSQLiteQuery _statement, boolean single) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return read(_cursor, single);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Placeholders are 1-based; between is inclusive, so start 1000 and end 2000 also match rows
  // with KeyTime exactly 1000 or 2000.
  private static RoomSQLiteQuery between(String _sql, long start, long end) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, start);
    _statement.bindLong(2, end);
    return _statement;
  }

  private static TemperatureHistoryBean first(List<TemperatureHistoryBean> list) {
    return list.isEmpty() ? null : list.get(0);
  }

  // Room runs the callable on its query executor outside a transaction (false); cancelling the
  // coroutine triggers the signal, which stops the running query.
  private <T> Object suspending(final Callable<T> callable, final Continuation<? super T> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, callable, $completion);
  }

  // The statement is never released, because the LiveData re-runs it on each table change; each
  // run reads the whole result, not just new rows.
  private LiveData<List<TemperatureHistoryBean>> live(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{TABLE}, false, new Callable<List<TemperatureHistoryBean>>() {
      @Override
      public List<TemperatureHistoryBean> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return read(_cursor, false);
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public long getLastRecordTime() {
    // Room checks that this blocking call is not made from within a suspending transaction, and
    // throws if it is.
    __db.assertNotSuspendingTransaction();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select KeyTime from TemperatureHistoryTable order by KeyTime desc limit 1", 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Long> getAllLiveData() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select min(KeyTime) from TemperatureHistoryTable", 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{TABLE}, false, new Callable<Long>() {
      @Override
      public Long call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // min over an empty table still returns one row holding NULL, so the isNull check is
          // what yields null instead of 0.
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getLong(0) : null;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public TemperatureHistoryBean getLastRecord() {
    __db.assertNotSuspendingTransaction();
    // single stops read after one row, and first maps an empty result to null.
    return first(query(RoomSQLiteQuery.acquire("select * from TemperatureHistoryTable order by KeyTime desc limit 1", 0), true));
  }

  @Override
  public void insert(final TemperatureHistoryBean bean) {
    __db.assertNotSuspendingTransaction();
    // An exception skips setTransactionSuccessful, so endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTemperatureHistoryBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object getLatest(final Continuation<? super TemperatureHistoryBean> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from TemperatureHistoryTable order by KeyTime desc limit 1", 0);
    return suspending(new Callable<TemperatureHistoryBean>() {
      @Override
      public TemperatureHistoryBean call() {
        // The statement is acquired on the calling side, then read and released on Room's executor
        // inside query.
        return first(query(_statement, true));
      }
    }, $completion);
  }

  @Override
  public Object queryBetween(final long start, final long end, final Continuation<? super List<TemperatureHistoryBean>> $completion) {
    // Same SQL as listBetween, so it delegates; the list never holds null elements although the
    // declared type allows them.
    return listBetween(start, end, $completion);
  }

  @Override
  public LiveData<List<TemperatureHistoryBean>> getLiveDataBetween(final long start, final long end) {
    // Each change to the table re-runs the range query and emits the whole range again.
    return live(between("select * from TemperatureHistoryTable where KeyTime between ? and ? order by KeyTime", start, end));
  }

  @Override
  public TemperatureHistoryBean findBetween(final long start, final long end) {
    __db.assertNotSuspendingTransaction();
    // desc limit 1 picks the newest row inside the range.
    return first(query(between("select * from TemperatureHistoryTable where KeyTime between ? and ? order by KeyTime desc limit 1", start, end), true));
  }

  @Override
  public Object listBetween(final long start, final long end, final Continuation<? super List<TemperatureHistoryBean>> $completion) {
    final RoomSQLiteQuery _statement = between("select * from TemperatureHistoryTable where KeyTime between ? and ? order by KeyTime", start, end);
    return suspending(new Callable<List<TemperatureHistoryBean>>() {
      @Override
      public List<TemperatureHistoryBean> call() {
        return query(_statement, false);
      }
    }, $completion);
  }

  @Override
  public Object getNotUploaded(final Continuation<? super List<TemperatureHistoryBean>> $completion) {
    // With no row at KeyUploaded 0 the result is an empty list, not null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from TemperatureHistoryTable where KeyUploaded=0", 0);
    return suspending(new Callable<List<TemperatureHistoryBean>>() {
      @Override
      public List<TemperatureHistoryBean> call() {
        return query(_statement, false);
      }
    }, $completion);
  }

  @Override
  public Object markAllUploaded(final Continuation<? super Unit> $completion) {
    // true runs the callable in a transaction on Room's executor; no cancellation signal is passed
    // for this write.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllUploaded.acquire();
        try {
          // Acquired before the transaction and released after it ends, so the statement returns
          // to reuse even when the update throws and is rolled back.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkAllUploaded.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the shared immutable empty list; adding to it throws UnsupportedOperationException.
  public static List<Class<?>> emptyList() {
    return Collections.emptyList();
  }
}
