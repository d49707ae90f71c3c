/*
 * Room database holding five entity tables at schema version 10. getInstance lazily builds one
 * shared instance on the application context, named after the package, and registers the
 * hand-written migrations for versions 1 through 5. Room's automatic migrations cover each step
 * from 5 to 10. Of the three migrations to version 4, only the one from 3 copies rows, those from
 * the last 31 days, into the new table.
 */
package com.solrevia.batterytemperature.room;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.AutoMigration;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.solrevia.batterytemperature.bean.PowerConnectBean;
import com.solrevia.batterytemperature.bean.TemperatureHistoryBean;
import com.solrevia.batterytemperature.bean.TransitionBean;
import com.solrevia.batterytemperature.bean.WorkerTestBean;
import com.solrevia.batterytemperature.mitemperature.beans.MiTemperatureHistoryBean;
import com.solrevia.batterytemperature.mitemperature.room.MiTemperatureDao;

import java.util.concurrent.TimeUnit;

@Database(entities = {TemperatureHistoryBean.class, TransitionBean.class, WorkerTestBean.class, PowerConnectBean.class, MiTemperatureHistoryBean.class}, version = 10, autoMigrations = {@AutoMigration(to = 6, from = 5), @AutoMigration(to = 7, from = 6), @AutoMigration(to = 8, from = 7), @AutoMigration(to = 9, from = 8), @AutoMigration(to = 10, from = 9)})
public abstract class DataBase extends RoomDatabase {
    private static DataBase instance;
    // Upgrades from 1 or 2 only create the empty new table, so no older rows are carried over.
    private static final Migration migration1To4 = new Migration(1, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            createTemperatureHistoryTable(database);
        }
    };
    private static final Migration migration2To4 = new Migration(2, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            createTemperatureHistoryTable(database);
        }
    };
    private static final Migration migration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            createTemperatureHistoryTable(database);
            // A cut-off of 31 days is 2,678,400,000 ms, so a run at time T copies rows with
            // KeyTime after T minus that amount.
            long minTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31);
            // The new table declares both flags not null, so nulls are filled before copying; if
            // the old table or a column is missing, the error is swallowed and the copy is still
            // tried.
            try {
                //前面一个月的数据，没有充放电信息，默认都是放电的
                database.execSQL("update KeyTemperatureHistoryTable set KeyIsCharging=false where KeyIsCharging is null and KeyTime > ?", new Long[]{minTime});
                database.execSQL("update KeyTemperatureHistoryTable set KeyIsScreenON=false where KeyIsScreenON is null and KeyTime > ?", new Long[]{minTime});
            } catch (Exception e) {
                //ignore
            }
            //尝试替换相同时间的记录，如果插入失败就插入，忽略主键
            try {
                // KeyTime is the new primary key, so rows sharing a time collapse into one. If
                // replace throws, insert or ignore keeps the first row per time; a second failure
                // is swallowed and the migration still completes.
                database.execSQL("replace into TemperatureHistoryTable(KeyTime,KeyTemperature,KeyIsCharging,KeyIsScreenON) select KeyTime,KeyTemperature,KeyIsCharging,KeyIsScreenON from KeyTemperatureHistoryTable where KeyTime > ? order by KeyTime", new Long[]{minTime});
            } catch (Exception e) {
                try {
                    database.execSQL("insert or ignore into TemperatureHistoryTable(KeyTime,KeyTemperature,KeyIsCharging,KeyIsScreenON) select KeyTime,KeyTemperature,KeyIsCharging,KeyIsScreenON from KeyTemperatureHistoryTable where KeyTime > ? order by KeyTime", new Long[]{minTime});
                } catch (Exception e2) {
                    //ignore
                }
            }
        }
    };

    //直接建表，不复制旧数据
    public static void createTemperatureHistoryTable(SupportSQLiteDatabase database) {
        // Uses no IF NOT EXISTS, so on a database that already has TemperatureHistoryTable this
        // throws and the migration fails.
        database.execSQL("create table TemperatureHistoryTable(" +
                "KeyTime INTEGER not null primary key," +
                "KeyTemperature REAL not null," +
                "KeyIsCharging INTEGER not null," +
                "KeyIsScreenON INTEGER not null" +
                ")");
    }

    // Later calls return the cached instance whatever context they pass; using the application
    // context keeps the singleton from holding an activity.
    public static DataBase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), DataBase.class, context.getPackageName())
                    .addMigrations(migration1To4, migration2To4, migration3To4, migration4To5)
                    .build();
        }
        return instance;
    }

    public abstract PowerConnectDao getPowerConnectDao();

    public abstract TemperatureDao getTemperatureDao();

    public abstract TransitionDao getTransitionDao();

    public abstract WorkerTestDao getWorkerTestDao();

    public abstract MiTemperatureDao getMiTemperatureDao();

    //添加TransitionBean表
    public static final Migration migration4To5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Because time is the primary key, there is at most one row per time value; the
            // uploaded column arrives later in the 9-to-10 step.
            database.execSQL("create table TransitionBean(" +
                    "time INTEGER not null primary key," +
                    "activity INTEGER not null," +
                    "transition INTEGER not null" +
                    ")");
        }
    };
}
