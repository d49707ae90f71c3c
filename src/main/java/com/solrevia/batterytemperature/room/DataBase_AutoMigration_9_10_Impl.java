/*
 * Schema step from version 9 to 10 that adds two flag columns to TemperatureHistoryTable and an
 * uploaded flag to TransitionBean, then creates the MiTemperatureHistoryBean table keyed on index.
 */
package com.solrevia.batterytemperature.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class DataBase_AutoMigration_9_10_Impl extends Migration {
  public DataBase_AutoMigration_9_10_Impl() {
    super(9, 10);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // SQLite rejects adding a NOT NULL column without a non-null default, so each added column
    // carries DEFAULT false and existing rows start unflagged.
    db.execSQL("ALTER TABLE `TemperatureHistoryTable` ADD COLUMN `KeyIsWifiConnected` INTEGER NOT NULL DEFAULT false");
    db.execSQL("ALTER TABLE `TemperatureHistoryTable` ADD COLUMN `KeyUploaded` INTEGER NOT NULL DEFAULT false");
    db.execSQL("ALTER TABLE `TransitionBean` ADD COLUMN `uploaded` INTEGER NOT NULL DEFAULT false");
    db.execSQL("CREATE TABLE IF NOT EXISTS `MiTemperatureHistoryBean` (`index` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `highTemperature` INTEGER NOT NULL, `humidity` INTEGER NOT NULL, `lowTemperature` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL DEFAULT false, PRIMARY KEY(`index`))");
  }
}
