/*
 * Schema step from version 6 to 7 that creates the WorkerTestBean table with an auto-incrementing
 * id; IF NOT EXISTS makes it do nothing when the table already exists.
 */
package com.solrevia.batterytemperature.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class DataBase_AutoMigration_6_7_Impl extends Migration {
  public DataBase_AutoMigration_6_7_Impl() {
    super(6, 7);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `WorkerTestBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stopTime` INTEGER NOT NULL, `stopReason` INTEGER NOT NULL, `message` TEXT NOT NULL)");
  }
}
