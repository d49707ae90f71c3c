/*
 * Runs TransitionDao's SQL on the TransitionBean table through Room. insert binds a bean to a
 * prepared INSERT OR REPLACE inside a blocking transaction; getNotUploaded maps each cursor row to
 * a bean off the caller's thread as a cancellable coroutine query; markAllUploaded runs one shared
 * update inside a transaction. Rows keep coming back from getNotUploaded until markAllUploaded
 * sets their flag.
 */
package com.solrevia.batterytemperature.room;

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

import com.solrevia.batterytemperature.bean.TransitionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO implementation of {@link TransitionDao}, in the form Room's compiler writes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TransitionDao_Impl implements TransitionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TransitionBean> __insertionAdapterOfTransitionBean;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllUploaded;

  public TransitionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTransitionBean = new EntityInsertionAdapter<TransitionBean>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `TransitionBean` (`time`,`activity`,`transition`,`uploaded`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, TransitionBean entity) {
        // Bind order follows the placeholders of createQuery: time, activity, transition, then
        // uploaded as 1 or 0.
        statement.bindLong(1, entity.getTime());
        statement.bindLong(2, entity.getActivity());
        statement.bindLong(3, entity.getTransition());
        statement.bindLong(4, entity.getUploaded() ? 1 : 0);
      }
    };
    this.__preparedStmtOfMarkAllUploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "update TransitionBean set uploaded=1";
      }
    };
  }

  @Override
  public void insert(final TransitionBean bean) {
    // Room throws if this blocking call is made from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Without setTransactionSuccessful, as when insert throws, endTransaction rolls the row back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTransitionBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object getNotUploaded(final Continuation<? super List<TransitionBean>> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from TransitionBean where uploaded=0", 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false keeps the read outside a transaction; cancelling the coroutine triggers the signal and
    // stops the query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TransitionBean>>() {
      @Override
      public List<TransitionBean> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so a missing one throws IllegalArgumentException rather
          // than reading the wrong field.
          final int _time = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _activity = CursorUtil.getColumnIndexOrThrow(_cursor, "activity");
          final int _transition = CursorUtil.getColumnIndexOrThrow(_cursor, "transition");
          final int _uploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
          final List<TransitionBean> _result = new ArrayList<TransitionBean>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Any non-zero uploaded value reads as true.
            _result.add(new TransitionBean(_cursor.getLong(_time), _cursor.getInt(_activity),
                _cursor.getInt(_transition), _cursor.getInt(_uploaded) != 0));
          }
          // No matching row gives an empty list, never null.
          return _result;
        } finally {
          // The statement was acquired outside the callable but is released here, after the cursor
          // closes, even on failure.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object markAllUploaded(final Continuation<? super Unit> $completion) {
    // true runs the update in a transaction on Room's executor; no cancellation signal is passed.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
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
          // Release follows the transaction's end in every case, so the shared statement can be
          // handed out again.
          __preparedStmtOfMarkAllUploaded.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the shared immutable empty list.
  public static List<Class<?>> emptyList() {
    return Collections.emptyList();
  }
}
