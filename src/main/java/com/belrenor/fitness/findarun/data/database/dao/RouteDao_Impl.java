/*
 * Implements the route DAO by running SQL against the single route table. Writes go through three
 * statement adapters built once in the constructor: insert-or-replace, delete by id and update by
 * id. Each DAO write method wraps its adapter call in a transaction. Reads return LiveData whose
 * query re-runs through the invalidation tracker whenever the route table changes. Rows map field
 * by field to Route: isCircuit is stored as 0 or 1, and points pass through PointsConverter as
 * JSON text.
 */
package com.belrenor.fitness.findarun.data.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belrenor.fitness.findarun.data.database.entity.PointsConverter;
import com.belrenor.fitness.findarun.data.database.entity.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RouteDao_Impl implements RouteDao {
  /**
   * Supplies transactions, the statement pool and the invalidation tracker to every method here.
   */
  private final RoomDatabase database;

  /**
   * The insert, delete and update adapters each hold one SQL statement and bind a Route into it
   * for every call.
   */
  private final EntityInsertionAdapter<Route> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<Route> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<Route> updateAdapter;

  public RouteDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Route>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id. A
        // nonzero id that already exists replaces that row; for example, inserting a Route with id
        // 7 overwrites row 7.
        return "INSERT OR REPLACE INTO `route` (`id`,`name`,`startAddress`,`distance`,`polyline`,`duration`,`calorieBurn`,`paceValue`,`paceName`,`isCircuit`,`numLaps`,`activity`,`points`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Route value) {
        // Bind indexes follow the column list in the query: 1 is id, 2 is name, and so on to 13
        // for points.
        stmt.bindLong(1, value.id);
        // Android's bindString rejects null, so each nullable string binds SQL NULL instead.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.startAddress == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.startAddress);
        }
        stmt.bindDouble(4, value.distance);
        if (value.polyline == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.polyline);
        }
        stmt.bindLong(6, value.duration);
        stmt.bindLong(7, value.calorieBurn);
        stmt.bindDouble(8, value.paceValue);
        if (value.paceName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.paceName);
        }
        final int _tmp;
        // SQLite has no boolean type: true is stored as 1 and false as 0, and any nonzero value
        // reads back as true.
        _tmp = value.isCircuit ? 1 : 0;
        stmt.bindLong(10, _tmp);
        stmt.bindLong(11, value.numLaps);
        stmt.bindLong(12, value.activity);
        final String _tmp_1;
        // points are written as JSON text; a null result is stored as NULL, which the nullable
        // points column allows.
        _tmp_1 = PointsConverter.toJson(value.points);
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_1);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Route>(database) {
      @Override
      public String createQuery() {
        // Only the id is used, so the other fields of the passed Route do not matter, and an id
        // that matches no row deletes nothing.
        return "DELETE FROM `route` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Route value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Route>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation, such as setting id to a value another row already
        // has, fail the statement.
        return "UPDATE OR ABORT `route` SET `id` = ?,`name` = ?,`startAddress` = ?,`distance` = ?,`polyline` = ?,`duration` = ?,`calorieBurn` = ?,`paceValue` = ?,`paceName` = ?,`isCircuit` = ?,`numLaps` = ?,`activity` = ?,`points` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Route value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.startAddress == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.startAddress);
        }
        stmt.bindDouble(4, value.distance);
        if (value.polyline == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.polyline);
        }
        stmt.bindLong(6, value.duration);
        stmt.bindLong(7, value.calorieBurn);
        stmt.bindDouble(8, value.paceValue);
        if (value.paceName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.paceName);
        }
        final int _tmp;
        _tmp = value.isCircuit ? 1 : 0;
        stmt.bindLong(10, _tmp);
        stmt.bindLong(11, value.numLaps);
        stmt.bindLong(12, value.activity);
        final String _tmp_1;
        _tmp_1 = PointsConverter.toJson(value.points);
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_1);
        }
        // Index 14 is the WHERE id and is bound from the same field as index 1, so the row keeps
        // its id.
        stmt.bindLong(14, value.id);
      }
    };
    // Statement for clearing the route table; it is created but not kept.
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM route";
        return _query;
      }
    };
  }

  @Override
  public LiveData<List<Route>> getRoutes() {
    final String _sql = "SELECT * FROM route";
    // Pooled query with no arguments; the callable holds it and releases it back to the pool when
    // the callable is finalised.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs off the main thread each time the route table is invalidated; false means
    // the query is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"route"}, false, new Callable<List<Route>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<Route> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up once per run and throw if a column is missing, for
          // example a table without points.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStartAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "startAddress");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfPolyline = CursorUtil.getColumnIndexOrThrow(_cursor, "polyline");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfCalorieBurn = CursorUtil.getColumnIndexOrThrow(_cursor, "calorieBurn");
          final int _cursorIndexOfPaceValue = CursorUtil.getColumnIndexOrThrow(_cursor, "paceValue");
          final int _cursorIndexOfPaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "paceName");
          final int _cursorIndexOfIsCircuit = CursorUtil.getColumnIndexOrThrow(_cursor, "isCircuit");
          final int _cursorIndexOfNumLaps = CursorUtil.getColumnIndexOrThrow(_cursor, "numLaps");
          final int _cursorIndexOfActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "activity");
          final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
          // Sized to the row count, so an empty table yields an empty list rather than null.
          final List<Route> _result = new ArrayList<Route>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Route _item;
            _item = new Route();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.id = _tmpId;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.name = _tmpName;
            final String _tmpStartAddress;
            _tmpStartAddress = _cursor.getString(_cursorIndexOfStartAddress);
            _item.startAddress = _tmpStartAddress;
            final double _tmpDistance;
            _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            _item.distance = _tmpDistance;
            final String _tmpPolyline;
            _tmpPolyline = _cursor.getString(_cursorIndexOfPolyline);
            _item.polyline = _tmpPolyline;
            final int _tmpDuration;
            // Rows upgraded from version 2 hold -1 for duration and calorieBurn, the migration
            // default.
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            _item.duration = _tmpDuration;
            final int _tmpCalorieBurn;
            _tmpCalorieBurn = _cursor.getInt(_cursorIndexOfCalorieBurn);
            _item.calorieBurn = _tmpCalorieBurn;
            final double _tmpPaceValue;
            _tmpPaceValue = _cursor.getDouble(_cursorIndexOfPaceValue);
            _item.paceValue = _tmpPaceValue;
            final String _tmpPaceName;
            _tmpPaceName = _cursor.getString(_cursorIndexOfPaceName);
            _item.paceName = _tmpPaceName;
            final boolean _tmpIsCircuit;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCircuit);
            _tmpIsCircuit = _tmp != 0;
            _item.isCircuit = _tmpIsCircuit;
            final int _tmpNumLaps;
            _tmpNumLaps = _cursor.getInt(_cursorIndexOfNumLaps);
            _item.numLaps = _tmpNumLaps;
            final int _tmpActivity;
            _tmpActivity = _cursor.getInt(_cursorIndexOfActivity);
            _item.activity = _tmpActivity;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfPoints);
            // The points text, which is NULL for rows that never stored points, goes to
            // PointsConverter to rebuild the list.
            _item.points = PointsConverter.fromJson(_tmp_1);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally releases the cursor even when mapping a row throws.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public long insertRoute(Route route) {
    // Blocking write; the assertion fails if it is called while a suspending transaction is
    // active.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Returns the row id SQLite used, for example the newly assigned id when route.id was 0.
      long _result = this.insertionAdapter.insertAndReturnId(route);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      // If setTransactionSuccessful was not reached, endTransaction rolls back, so a failing
      // insert leaves no partial row.
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteRoute(Route route) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.deletionAdapter.handle(route);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<Route> getRoute(final long id) {
    final String _sql = "SELECT * FROM route WHERE id=?";
    // The query has one argument slot, filled with the id below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return database.getInvalidationTracker().createLiveData(new String[]{"route"}, false, new Callable<Route>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Route call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStartAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "startAddress");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfPolyline = CursorUtil.getColumnIndexOrThrow(_cursor, "polyline");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfCalorieBurn = CursorUtil.getColumnIndexOrThrow(_cursor, "calorieBurn");
          final int _cursorIndexOfPaceValue = CursorUtil.getColumnIndexOrThrow(_cursor, "paceValue");
          final int _cursorIndexOfPaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "paceName");
          final int _cursorIndexOfIsCircuit = CursorUtil.getColumnIndexOrThrow(_cursor, "isCircuit");
          final int _cursorIndexOfNumLaps = CursorUtil.getColumnIndexOrThrow(_cursor, "numLaps");
          final int _cursorIndexOfActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "activity");
          final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
          final Route _result;
          // Only the first row is read; id is the primary key, so at most one row matches.
          if(_cursor.moveToFirst()) {
            _result = new Route();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.id = _tmpId;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.name = _tmpName;
            final String _tmpStartAddress;
            _tmpStartAddress = _cursor.getString(_cursorIndexOfStartAddress);
            _result.startAddress = _tmpStartAddress;
            final double _tmpDistance;
            _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            _result.distance = _tmpDistance;
            final String _tmpPolyline;
            _tmpPolyline = _cursor.getString(_cursorIndexOfPolyline);
            _result.polyline = _tmpPolyline;
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            _result.duration = _tmpDuration;
            final int _tmpCalorieBurn;
            _tmpCalorieBurn = _cursor.getInt(_cursorIndexOfCalorieBurn);
            _result.calorieBurn = _tmpCalorieBurn;
            final double _tmpPaceValue;
            _tmpPaceValue = _cursor.getDouble(_cursorIndexOfPaceValue);
            _result.paceValue = _tmpPaceValue;
            final String _tmpPaceName;
            _tmpPaceName = _cursor.getString(_cursorIndexOfPaceName);
            _result.paceName = _tmpPaceName;
            final boolean _tmpIsCircuit;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCircuit);
            _tmpIsCircuit = _tmp != 0;
            _result.isCircuit = _tmpIsCircuit;
            final int _tmpNumLaps;
            _tmpNumLaps = _cursor.getInt(_cursorIndexOfNumLaps);
            _result.numLaps = _tmpNumLaps;
            final int _tmpActivity;
            _tmpActivity = _cursor.getInt(_cursorIndexOfActivity);
            _result.activity = _tmpActivity;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfPoints);
            _result.points = PointsConverter.fromJson(_tmp_1);
          } else {
            // An id with no row yields null, so observers must handle a null Route, for example
            // after deleteRoute removes the row being watched.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public void updateRoute(Route... route) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Each route is updated in turn inside one transaction, so a failure rolls back all of them,
      // and an empty array changes nothing.
      this.updateAdapter.handleMultiple(route);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
