/*
 * Concrete Room database behind AppDatabase that builds the SQLite open helper, the invalidation
 * tracker and the route DAO. When the file opens, RoomOpenHelper either calls createAllTables for
 * a new file or runs the registered migrations. After that, onValidateSchema checks that the route
 * table has the expected 13 columns. onOpen stores the database handle and starts invalidation
 * tracking, which LiveData queries rely on to re-run after writes. clearAllTables and routeDao
 * both work through the open helper held by the base class.
 */
package com.belrenor.fitness.findarun.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.belrenor.fitness.findarun.data.database.dao.RouteDao;
import com.belrenor.fitness.findarun.data.database.dao.RouteDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile, so a DAO published inside the lock in routeDao is seen fully built by threads that
   * read it without locking.
   */
  private volatile RouteDao routeDaoInstance;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 5 is the target of the last registered migration, 4→5.
    RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // A fresh install gets the table in its version-5 shape directly, with no migrations run.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `startAddress` TEXT, `distance` REAL NOT NULL, `polyline` TEXT, `duration` INTEGER NOT NULL, `calorieBurn` INTEGER NOT NULL, `paceValue` REAL NOT NULL, `paceName` TEXT, `isCircuit` INTEGER NOT NULL, `numLaps` INTEGER NOT NULL, `activity` INTEGER NOT NULL, `points` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash that RoomOpenHelper compares, on later opens, with the first
        // hash passed to its constructor below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8f749161102987176b7defadd20ef2d5')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `route`");
        // No callbacks may have been added to the builder, hence the null check before notifying
        // them that tables were dropped.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open handle for the base class and prepares invalidation tracking on this
        // connection before any callback or query uses it.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Before any migration runs, drops FTS sync triggers Room may have created.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The Column arguments are name, type affinity, not-null flag, primary key position (1 for
        // id, 0 otherwise), default value and a source flag.
        final HashMap<String, TableInfo.Column> _columnsRoute = new HashMap<String, TableInfo.Column>(13);
        _columnsRoute.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRoute.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsRoute.put("startAddress", new TableInfo.Column("startAddress", "TEXT", false, 0, null, 1));
        _columnsRoute.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, 1));
        _columnsRoute.put("polyline", new TableInfo.Column("polyline", "TEXT", false, 0, null, 1));
        _columnsRoute.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsRoute.put("calorieBurn", new TableInfo.Column("calorieBurn", "INTEGER", true, 0, null, 1));
        _columnsRoute.put("paceValue", new TableInfo.Column("paceValue", "REAL", true, 0, null, 1));
        _columnsRoute.put("paceName", new TableInfo.Column("paceName", "TEXT", false, 0, null, 1));
        _columnsRoute.put("isCircuit", new TableInfo.Column("isCircuit", "INTEGER", true, 0, null, 1));
        _columnsRoute.put("numLaps", new TableInfo.Column("numLaps", "INTEGER", true, 0, null, 1));
        _columnsRoute.put("activity", new TableInfo.Column("activity", "INTEGER", true, 0, null, 1));
        _columnsRoute.put("points", new TableInfo.Column("points", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoute = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoute = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoute = new TableInfo("route", _columnsRoute, _foreignKeysRoute, _indicesRoute);
        // Reads the table as it actually exists in the file after creation or migration.
        final TableInfo _existingRoute = TableInfo.read(_db, "route");
        // Any difference from the expected shape fails the open with a message that shows both the
        // expected and the found table.
        if (! _infoRoute.equals(_existingRoute)) {
          return new RoomOpenHelper.ValidationResult(false, "route(com.belrenor.fitness.findarun.data.database.entity.Route).\n"
                  + " Expected:\n" + _infoRoute + "\n"
                  + " Found:\n" + _existingRoute);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8f749161102987176b7defadd20ef2d5", "646abe42f91e76451743905dc6cfca21");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openHelper);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // RoomOpenHelper is set as the SQLite callback, so create, upgrade and open events from the
    // helper reach the delegate above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the route table is tracked, as there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "route");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming block, so this fails on the main thread unless main-thread queries
    // were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `route`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full checkpoint copies the write-ahead log into the main file before the VACUUM compacts
      // it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so the step is skipped when the caller holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RouteDao routeDao() {
    // This fast path takes no lock; the second null check inside the lock stops two threads from
    // each creating a DAO.
    if (routeDaoInstance != null) {
      return routeDaoInstance;
    } else {
      synchronized(this) {
        if(routeDaoInstance == null) {
          routeDaoInstance = new RouteDao_Impl(this);
        }
        return routeDaoInstance;
      }
    }
  }
}
