/*
 * Schema step from version 7 to 8 that runs no SQL, so the stored tables stay as they are while
 * the version number advances.
 */
package com.solrevia.batterytemperature.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class DataBase_AutoMigration_7_8_Impl extends Migration {
  public DataBase_AutoMigration_7_8_Impl() {
    super(7, 8);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
  }
}
