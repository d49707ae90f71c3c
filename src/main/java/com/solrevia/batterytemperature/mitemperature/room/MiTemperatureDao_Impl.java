/*
 * Room's implementation of MiTemperatureDao, which turns each declared query into SQLite work on
 * the database passed to the constructor. The constructor prepares one insertion adapter and two
 * reusable update statements, which the methods borrow and return. The two reads build a fresh
 * query on each call. insert blocks the caller inside a transaction. The other methods hand a
 * Callable to CoroutinesRoom.execute, which runs it as suspending work and resumes the
 * continuation with its result. Reads map each cursor row back to a MiTemperatureHistoryBean by
 * column name.
 */
package com.solrevia.batterytemperature.mitemperature.room;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solrevia.batterytemperature.mitemperature.beans.MiTemperatureHistoryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MiTemperatureDao_Impl implements MiTemperatureDao {
  // Database that every statement and query here runs against, and that supplies the transactions.
  private final RoomDatabase __db;

  // Compiled INSERT OR REPLACE shared by all insert calls; bind fills placeholders 1 to 6 in the
  // order of the column list, so any column added to the query must be bound at the matching
  // position.
  private final EntityInsertionAdapter<MiTemperatureHistoryBean> __insertionAdapterOfMiTemperatureHistoryBean;

  // Reusable compiled updates; each use acquires one and releases it afterwards, so one compiled
  // statement can serve later calls.
  private final SharedSQLiteStatement __preparedStmtOfMarkAllUploaded;

  private final SharedSQLiteStatement __preparedStmtOfMarkUploaded;

  public MiTemperatureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMiTemperatureHistoryBean = new EntityInsertionAdapter<MiTemperatureHistoryBean>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `MiTemperatureHistoryBean` (`index`,`timeStamp`,`highTemperature`,`humidity`,`lowTemperature`,`uploaded`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, MiTemperatureHistoryBean entity) {
        statement.bindLong(1, entity.getIndex());
        statement.bindLong(2, entity.getTimeStamp());
        statement.bindLong(3, entity.getHighTemperature());
        statement.bindLong(4, entity.getHumidity());
        statement.bindLong(5, entity.getLowTemperature());
        // SQLite has no boolean type, so uploaded is stored as 1 for true and 0 for false; the
        // reads turn any nonzero value back into true.
        final int _tmp = entity.getUploaded() ? 1 : 0;
        statement.bindLong(6, _tmp);
      }
    };
    this.__preparedStmtOfMarkAllUploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update MiTemperatureHistoryBean set uploaded=1";
        return _query;
      }
    };
    this.__preparedStmtOfMarkUploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single ? receives the lastIndex bound in markUploaded.
        return "update MiTemperatureHistoryBean set uploaded=1 where `index` <= ?";
      }
    };
  }

  @Override
  public Object markUploaded(final int lastIndex, final Continuation<? super Unit> $completion) {
    // The true argument tells Room the work is a transaction, so it runs as a transaction rather
    // than a plain read.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkUploaded.acquire();
        // Example: lastIndex 42 sets uploaded on every row whose index is 42 or lower, including
        // ones already flagged, and leaves 43 and above unsent.
        _stmt.bindLong(1, lastIndex);
        try {
          __db.beginTransaction();
          try {
            // If the update throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the change back; the outer finally still releases the statement for reuse.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkUploaded.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public void insert(final MiTemperatureHistoryBean... history) {
    // Throws if the calling thread is inside a suspending Room transaction, where this blocking
    // call could deadlock.
    __db.assertNotSuspendingTransaction();
    // All rows of the varargs array go in one transaction: if any row fails, none are kept, and an
    // empty array commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMiTemperatureHistoryBean.insert(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object markAllUploaded(final Continuation<? super Unit> $completion) throws Exception {
    // Same steps as markUploaded without a bound argument: it flags every row, including any
    // inserted after the caller last read the unsent list.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllUploaded.acquire();
        try {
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

  @Override
  public Object getNotUploaded(final Continuation<? super List<MiTemperatureHistoryBean>> $completion) {
    final String _sql = "select * from MiTemperatureHistoryBean where uploaded=0";
    // The query has no placeholders, hence 0 arguments; the statement is released in the finally
    // block after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine can abort the running query through this signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MiTemperatureHistoryBean>>() {
      @Override
      public List<MiTemperatureHistoryBean> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved once by name before the loop; a missing column throws
          // instead of reading the wrong field.
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfHighTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "highTemperature");
          final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
          final int _cursorIndexOfLowTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "lowTemperature");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
          // Sized to the row count; with no unsent rows the loop never runs and an empty list, not
          // null, is returned.
          final List<MiTemperatureHistoryBean> _result = new ArrayList<MiTemperatureHistoryBean>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MiTemperatureHistoryBean _item;
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final int _tmpHighTemperature;
            _tmpHighTemperature = _cursor.getInt(_cursorIndexOfHighTemperature);
            final int _tmpHumidity;
            _tmpHumidity = _cursor.getInt(_cursorIndexOfHumidity);
            final int _tmpLowTemperature;
            _tmpLowTemperature = _cursor.getInt(_cursorIndexOfLowTemperature);
            final boolean _tmpUploaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUploaded);
            _tmpUploaded = _tmp != 0;
            _item = new MiTemperatureHistoryBean(_tmpIndex,_tmpTimeStamp,_tmpHighTemperature,_tmpHumidity,_tmpLowTemperature,_tmpUploaded);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getLatest(final Continuation<? super MiTemperatureHistoryBean> $completion) {
    final String _sql = "select * from MiTemperatureHistoryBean order by `index` desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MiTemperatureHistoryBean>() {
      @Override
      public MiTemperatureHistoryBean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfHighTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "highTemperature");
          final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
          final int _cursorIndexOfLowTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "lowTemperature");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
          final MiTemperatureHistoryBean _result;
          // The query returns at most one row, the highest index; moveToFirst is false on an empty
          // table, so the continuation receives null.
          if (_cursor.moveToFirst()) {
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final int _tmpHighTemperature;
            _tmpHighTemperature = _cursor.getInt(_cursorIndexOfHighTemperature);
            final int _tmpHumidity;
            _tmpHumidity = _cursor.getInt(_cursorIndexOfHumidity);
            final int _tmpLowTemperature;
            _tmpLowTemperature = _cursor.getInt(_cursorIndexOfLowTemperature);
            final boolean _tmpUploaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUploaded);
            _tmpUploaded = _tmp != 0;
            _result = new MiTemperatureHistoryBean(_tmpIndex,_tmpTimeStamp,_tmpHighTemperature,_tmpHumidity,_tmpLowTemperature,_tmpUploaded);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Empty because every column maps to an int, long or boolean without a converter.
  public static List<Class<?>> getTypeConverters() {
    return Collections.emptyList();
  }
}
