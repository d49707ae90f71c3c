/*
 * Schema step from version 5 to 6 that adds a nullable message text column to
 * TemperatureHistoryTable; existing rows get null.
 */
package com.solrevia.batterytemperature.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class DataBase_AutoMigration_5_6_Impl extends Migration {
  public DataBase_AutoMigration_5_6_Impl() {
    super(5, 6);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `TemperatureHistoryTable` ADD COLUMN `message` TEXT DEFAULT NULL");
  }
}
