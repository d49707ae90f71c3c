/*
 * Moves the database from schema 8 to 9 by creating the PowerConnectBean table, keyed by time with
 * the connection flag as an integer; IF NOT EXISTS leaves an existing table as it is.
 */
package com.solrevia.batterytemperature.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class DataBase_AutoMigration_8_9_Impl extends Migration {
  public DataBase_AutoMigration_8_9_Impl() {
    super(8, 9);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `PowerConnectBean` (`time` INTEGER NOT NULL, `powerConnected` INTEGER NOT NULL, PRIMARY KEY(`time`))");
  }
}
