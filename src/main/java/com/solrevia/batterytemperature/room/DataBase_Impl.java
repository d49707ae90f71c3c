/*
 * Defines the schema of a Room database at version 10 with five tables, and creates, validates and
 * drops those tables. It also lazily builds one DAO object per group of tables, each bound to this
 * database. createOpenHelper wires a RoomOpenHelper delegate whose callbacks run when SQLite
 * creates, opens or migrates the file, and onValidateSchema stops at the first table whose live
 * schema differs from the expected one. The same five table names appear in the CREATE, DROP,
 * DELETE and invalidation lists, so a table added to one list must be added to all of them. Auto
 * migrations 5→6 through 9→10 bring older files up to version 10.
 */
package com.solrevia.batterytemperature.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solrevia.batterytemperature.mitemperature.room.MiTemperatureDao;
import com.solrevia.batterytemperature.mitemperature.room.MiTemperatureDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataBase_Impl extends DataBase {
    // Each DAO field is volatile and is assigned at most once, under the lock in its getter; a
    // null value only means that DAO has not been requested yet on this database instance.
    private volatile TemperatureDao _temperatureDao;

    private volatile TransitionDao _transitionDao;

    private volatile WorkerTestDao _workerTestDao;

    private volatile PowerConnectDao _powerConnectDao;

    private volatile MiTemperatureDao _miTemperatureDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 10 passed to the delegate must equal the last target version in getAutoMigrations.
        // The first hash string passed after the delegate is the same value createAllTables writes
        // into room_master_table, so RoomOpenHelper can tell whether an existing file was built
        // from this schema.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // KeyTime is the primary key, so two samples with the same timestamp cannot both
                // be stored. The DEFAULT false clauses must stay consistent with the "false"
                // defaults listed in onValidateSchema, or validation of this table fails.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TemperatureHistoryTable` (`KeyTime` INTEGER NOT NULL, `KeyTemperature` REAL NOT NULL, `KeyIsCharging` INTEGER NOT NULL, `KeyIsScreenON` INTEGER NOT NULL, `KeyIsWifiConnected` INTEGER NOT NULL DEFAULT false, `KeyUploaded` INTEGER NOT NULL DEFAULT false, `message` TEXT, PRIMARY KEY(`KeyTime`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TransitionBean` (`time` INTEGER NOT NULL, `activity` INTEGER NOT NULL, `transition` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL DEFAULT false, PRIMARY KEY(`time`))");
                // Only this table uses an AUTOINCREMENT key; the other tables are keyed on a time
                // or index value that the caller supplies.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `WorkerTestBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stopTime` INTEGER NOT NULL, `stopReason` INTEGER NOT NULL, `message` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `PowerConnectBean` (`time` INTEGER NOT NULL, `powerConnected` INTEGER NOT NULL, PRIMARY KEY(`time`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MiTemperatureHistoryBean` (`index` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `highTemperature` INTEGER NOT NULL, `humidity` INTEGER NOT NULL, `lowTemperature` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL DEFAULT false, PRIMARY KEY(`index`))");
                // room_master_table keeps a single row with id 42 holding the schema hash. INSERT
                // OR REPLACE keeps it to one row even if creation runs again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '19454ab83a0fdf45775fad3d2ff8fba7')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `TemperatureHistoryTable`");
                _db.execSQL("DROP TABLE IF EXISTS `TransitionBean`");
                _db.execSQL("DROP TABLE IF EXISTS `WorkerTestBean`");
                _db.execSQL("DROP TABLE IF EXISTS `PowerConnectBean`");
                _db.execSQL("DROP TABLE IF EXISTS `MiTemperatureHistoryBean`");
                // The null guard skips notification when no callback list was configured.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase and the invalidation tracker are set before user callbacks run, so a
                // callback's onOpen can already run queries whose changes reach observers.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops any FTS sync triggers before the migration steps alter tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsTemperatureHistoryTable = new HashMap<String, TableInfo.Column>(7);
                // The third argument is NOT NULL, which is true for every column in this table
                // except message. The fourth is the primary-key position: 1 for the single key
                // column and 0 for the rest.
                _columnsTemperatureHistoryTable.put("KeyTime", new TableInfo.Column("KeyTime", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTemperatureHistoryTable.put("KeyTemperature", new TableInfo.Column("KeyTemperature", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTemperatureHistoryTable.put("KeyIsCharging", new TableInfo.Column("KeyIsCharging", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTemperatureHistoryTable.put("KeyIsScreenON", new TableInfo.Column("KeyIsScreenON", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The expected default "false" is compared with the DEFAULT clause read from the
                // file, so changing it on only one side makes validation fail.
                _columnsTemperatureHistoryTable.put("KeyIsWifiConnected", new TableInfo.Column("KeyIsWifiConnected", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
                _columnsTemperatureHistoryTable.put("KeyUploaded", new TableInfo.Column("KeyUploaded", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
                _columnsTemperatureHistoryTable.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The empty sets mean this table is expected to have no foreign keys and no
                // indices, and the same holds for the other four tables.
                final HashSet<TableInfo.ForeignKey> _foreignKeysTemperatureHistoryTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTemperatureHistoryTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTemperatureHistoryTable = new TableInfo("TemperatureHistoryTable", _columnsTemperatureHistoryTable, _foreignKeysTemperatureHistoryTable, _indicesTemperatureHistoryTable);
                final TableInfo _existingTemperatureHistoryTable = TableInfo.read(_db, "TemperatureHistoryTable");
                if (!_infoTemperatureHistoryTable.equals(_existingTemperatureHistoryTable)) {
                    // The message names the table and the entity class mapped to it, followed by
                    // the expected and found descriptions, so the differing column can be spotted.
                    return new RoomOpenHelper.ValidationResult(false, "TemperatureHistoryTable(com.solrevia.batterytemperature.bean.TemperatureHistoryBean).\n"
                            + " Expected:\n" + _infoTemperatureHistoryTable + "\n"
                            + " Found:\n" + _existingTemperatureHistoryTable);
                }
                final HashMap<String, TableInfo.Column> _columnsTransitionBean = new HashMap<String, TableInfo.Column>(4);
                _columnsTransitionBean.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransitionBean.put("activity", new TableInfo.Column("activity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransitionBean.put("transition", new TableInfo.Column("transition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTransitionBean.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTransitionBean = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTransitionBean = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTransitionBean = new TableInfo("TransitionBean", _columnsTransitionBean, _foreignKeysTransitionBean, _indicesTransitionBean);
                final TableInfo _existingTransitionBean = TableInfo.read(_db, "TransitionBean");
                if (!_infoTransitionBean.equals(_existingTransitionBean)) {
                    return new RoomOpenHelper.ValidationResult(false, "TransitionBean(com.solrevia.batterytemperature.bean.TransitionBean).\n"
                            + " Expected:\n" + _infoTransitionBean + "\n"
                            + " Found:\n" + _existingTransitionBean);
                }
                final HashMap<String, TableInfo.Column> _columnsWorkerTestBean = new HashMap<String, TableInfo.Column>(4);
                _columnsWorkerTestBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWorkerTestBean.put("stopTime", new TableInfo.Column("stopTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWorkerTestBean.put("stopReason", new TableInfo.Column("stopReason", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Unlike TemperatureHistoryTable, message here is NOT NULL, matching the CREATE
                // statement for WorkerTestBean.
                _columnsWorkerTestBean.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWorkerTestBean = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWorkerTestBean = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoWorkerTestBean = new TableInfo("WorkerTestBean", _columnsWorkerTestBean, _foreignKeysWorkerTestBean, _indicesWorkerTestBean);
                final TableInfo _existingWorkerTestBean = TableInfo.read(_db, "WorkerTestBean");
                if (!_infoWorkerTestBean.equals(_existingWorkerTestBean)) {
                    return new RoomOpenHelper.ValidationResult(false, "WorkerTestBean(com.solrevia.batterytemperature.bean.WorkerTestBean).\n"
                            + " Expected:\n" + _infoWorkerTestBean + "\n"
                            + " Found:\n" + _existingWorkerTestBean);
                }
                final HashMap<String, TableInfo.Column> _columnsPowerConnectBean = new HashMap<String, TableInfo.Column>(2);
                _columnsPowerConnectBean.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPowerConnectBean.put("powerConnected", new TableInfo.Column("powerConnected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPowerConnectBean = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPowerConnectBean = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPowerConnectBean = new TableInfo("PowerConnectBean", _columnsPowerConnectBean, _foreignKeysPowerConnectBean, _indicesPowerConnectBean);
                final TableInfo _existingPowerConnectBean = TableInfo.read(_db, "PowerConnectBean");
                if (!_infoPowerConnectBean.equals(_existingPowerConnectBean)) {
                    return new RoomOpenHelper.ValidationResult(false, "PowerConnectBean(com.solrevia.batterytemperature.bean.PowerConnectBean).\n"
                            + " Expected:\n" + _infoPowerConnectBean + "\n"
                            + " Found:\n" + _existingPowerConnectBean);
                }
                final HashMap<String, TableInfo.Column> _columnsMiTemperatureHistoryBean = new HashMap<String, TableInfo.Column>(6);
                // index is an SQL keyword, which is why the CREATE and DROP statements quote this
                // name and the others with backticks.
                _columnsMiTemperatureHistoryBean.put("index", new TableInfo.Column("index", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMiTemperatureHistoryBean.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMiTemperatureHistoryBean.put("highTemperature", new TableInfo.Column("highTemperature", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMiTemperatureHistoryBean.put("humidity", new TableInfo.Column("humidity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMiTemperatureHistoryBean.put("lowTemperature", new TableInfo.Column("lowTemperature", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMiTemperatureHistoryBean.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMiTemperatureHistoryBean = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMiTemperatureHistoryBean = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMiTemperatureHistoryBean = new TableInfo("MiTemperatureHistoryBean", _columnsMiTemperatureHistoryBean, _foreignKeysMiTemperatureHistoryBean, _indicesMiTemperatureHistoryBean);
                final TableInfo _existingMiTemperatureHistoryBean = TableInfo.read(_db, "MiTemperatureHistoryBean");
                if (!_infoMiTemperatureHistoryBean.equals(_existingMiTemperatureHistoryBean)) {
                    return new RoomOpenHelper.ValidationResult(false, "MiTemperatureHistoryBean(com.solrevia.batterytemperature.mitemperature.beans.MiTemperatureHistoryBean).\n"
                            + " Expected:\n" + _infoMiTemperatureHistoryBean + "\n"
                            + " Found:\n" + _existingMiTemperatureHistoryBean);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "19454ab83a0fdf45775fad3d2ff8fba7", "522b7fc7aa0bdd6165838f863b1057d3");
        // The helper is built from the app context and database name, with the RoomOpenHelper as
        // its callback, so SQLite's create, upgrade and open events reach the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory taken from the configuration decides which SQLite helper implementation
        // backs the database.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables and no views exist, so both maps are empty. The listed names are
        // the tables whose changes are reported to observers.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TemperatureHistoryTable","TransitionBean","WorkerTestBean","PowerConnectBean","MiTemperatureHistoryBean");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `TemperatureHistoryTable`");
            _db.execSQL("DELETE FROM `TransitionBean`");
            _db.execSQL("DELETE FROM `WorkerTestBean`");
            _db.execSQL("DELETE FROM `PowerConnectBean`");
            _db.execSQL("DELETE FROM `MiTemperatureHistoryBean`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block ends the transaction even when a DELETE throws; in that case
            // setTransactionSuccessful was never reached and the deletes roll back. The FULL
            // checkpoint then copies the write-ahead log into the main file.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot run VACUUM inside a transaction, so it is skipped while a caller's
            // outer transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(TemperatureDao.class, TemperatureDao_Impl.emptyList());
        _typeConvertersMap.put(TransitionDao.class, TransitionDao_Impl.emptyList());
        _typeConvertersMap.put(WorkerTestDao.class, WorkerTestDao_Impl.getTypeConverters());
        _typeConvertersMap.put(PowerConnectDao.class, PowerConnectDao_Impl.getTypeConverters());
        _typeConvertersMap.put(MiTemperatureDao.class, MiTemperatureDao_Impl.getTypeConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        _autoMigrations.add(new DataBase_AutoMigration_5_6_Impl());
        _autoMigrations.add(new DataBase_AutoMigration_6_7_Impl());
        _autoMigrations.add(new DataBase_AutoMigration_7_8_Impl());
        _autoMigrations.add(new DataBase_AutoMigration_8_9_Impl());
        _autoMigrations.add(new DataBase_AutoMigration_9_10_Impl());
        return _autoMigrations;
    }

    @Override
    public TemperatureDao getTemperatureDao() {
        if (_temperatureDao != null) {
            return _temperatureDao;
        } else {
            synchronized(this) {
                if(_temperatureDao == null) {
                    _temperatureDao = new TemperatureDao_Impl(this);
                }
                return _temperatureDao;
            }
        }
    }

    @Override
    public TransitionDao getTransitionDao() {
        // Same locking pattern as getTemperatureDao, so at most one TransitionDao_Impl is created
        // per database.
        if (_transitionDao != null) {
            return _transitionDao;
        } else {
            synchronized(this) {
                if(_transitionDao == null) {
                    _transitionDao = new TransitionDao_Impl(this);
                }
                return _transitionDao;
            }
        }
    }

    @Override
    public WorkerTestDao getWorkerTestDao() {
        // Same pattern; the lock is the database object itself, shared by all five getters.
        if (_workerTestDao != null) {
            return _workerTestDao;
        } else {
            synchronized(this) {
                if(_workerTestDao == null) {
                    _workerTestDao = new WorkerTestDao_Impl(this);
                }
                return _workerTestDao;
            }
        }
    }

    @Override
    public PowerConnectDao getPowerConnectDao() {
        // Same pattern; callers receive the one PowerConnectDao_Impl bound to this database.
        if (_powerConnectDao != null) {
            return _powerConnectDao;
        } else {
            synchronized(this) {
                if(_powerConnectDao == null) {
                    _powerConnectDao = new PowerConnectDao_Impl(this);
                }
                return _powerConnectDao;
            }
        }
    }

    @Override
    public MiTemperatureDao getMiTemperatureDao() {
        if (_miTemperatureDao != null) {
            return _miTemperatureDao;
        } else {
            synchronized(this) {
                if(_miTemperatureDao == null) {
                    // Like the other DAOs, it is constructed with this database instance.
                    _miTemperatureDao = new MiTemperatureDao_Impl(this);
                }
                return _miTemperatureDao;
            }
        }
    }
}
