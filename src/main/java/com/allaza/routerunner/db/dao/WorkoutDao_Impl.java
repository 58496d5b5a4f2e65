/*
 * Implements WorkoutDao on a Room database. It writes Workout rows into the workout table and
 * reads them back as WorkoutRoute objects, each holding a workout and its locations. The insert
 * adapter, the update adapter and the shared delete statement are built once in the constructor,
 * and each write runs in its own transaction. Reads query the workout table and build one
 * WorkoutRoute per row. They collect the workout ids in a map of empty location lists, then fill
 * those lists with one query on the location table before returning.
 */
package com.allaza.routerunner.db.dao;

import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import io.reactivex.Single;

import com.allaza.routerunner.db.converter.Converters;
import com.allaza.routerunner.db.model.Workout;
import com.allaza.routerunner.db.model.WorkoutLocation;
import com.allaza.routerunner.db.model.WorkoutRoute;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Each public method brackets its work with beginTransaction and endTransaction and marks success
 * only after the last step. An exception thrown before that point therefore leaves the transaction
 * unsuccessful when it ends.
 */
@SuppressWarnings("unchecked")
public class WorkoutDao_Impl implements WorkoutDao {
  private final android.arch.persistence.room.RoomDatabase __db;

  /**
   * Built once and reused for every insert; it pairs the INSERT text with the binding from Workout
   * fields to its eight placeholders.
   */
  private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfWorkout;

  /**
   * Shared by the insert, update and read paths, so a date written through toTimestamp is read
   * back through toDate of the same instance.
   */
  private final Converters __dateConverter = new Converters();

  /**
   * Built once and reused for every update; its statement has nine placeholders, the ninth being
   * the key in the WHERE clause.
   */
  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __updateAdapterOfWorkout;

  /**
   * One compiled DELETE shared across calls; deleteById borrows it with acquire and hands it back
   * with release.
   */
  private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfDeleteById;

  public WorkoutDao_Impl(android.arch.persistence.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkout = new android.arch.persistence.room.EntityInsertionAdapter<com.allaza.routerunner.db.model.Workout>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so a workout whose id is still 0 is written
        // without an explicit key. OR ABORT makes a constraint conflict throw instead of being
        // silently ignored.
        return "INSERT OR ABORT INTO `workout`(`workout_id`,`workout_date`,`workout_distance`,`workout_time`,`workout_speed`,`workout_kcal`,`workout_weight`,`workout_old_fix`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, com.allaza.routerunner.db.model.Workout value) {
        // Bind indexes must follow the column list in createQuery: index 1 is workout_id and index
        // 8 is workout_old_fix.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, __dateConverter.toTimestamp(value.getDate()));
        stmt.bindDouble(3, value.getDistance());
        stmt.bindLong(4, value.getDuration());
        stmt.bindDouble(5, value.getAverageSpeed());
        stmt.bindDouble(6, value.getCalories());
        stmt.bindDouble(7, value.getWeight());
        final int _tmp_1;
        // The boolean is stored as 1 or 0. The read paths turn any nonzero value back into true,
        // and observableWorkouts selects rows where it is 0.
        _tmp_1 = value.getActive() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__updateAdapterOfWorkout = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<com.allaza.routerunner.db.model.Workout>(__db) {
      @Override
      public String createQuery() {
        // Overwrites every column, the key included, from the object, and matches the row by the
        // id it already has. If no row has that id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `workout` SET `workout_id` = ?,`workout_date` = ?,`workout_distance` = ?,`workout_time` = ?,`workout_speed` = ?,`workout_kcal` = ?,`workout_weight` = ?,`workout_old_fix` = ? WHERE `workout_id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, com.allaza.routerunner.db.model.Workout value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, __dateConverter.toTimestamp(value.getDate()));
        stmt.bindDouble(3, value.getDistance());
        stmt.bindLong(4, value.getDuration());
        stmt.bindDouble(5, value.getAverageSpeed());
        stmt.bindDouble(6, value.getCalories());
        stmt.bindDouble(7, value.getWeight());
        final int _tmp_1;
        _tmp_1 = value.getActive() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        // Parameter 9 feeds the WHERE clause, so the id is bound twice, once as a new value and
        // once as the row to match.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes by key only; location rows are not touched by this statement.
        final String _query = "DELETE FROM workout WHERE workout_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Workout workout) {
    // The transaction keeps the insert atomic. It also lets Room handle the success and failure
    // paths the same way as in the other methods.
    __db.beginTransaction();
    try {
      // Returns the row id of the new row. A conflict makes OR ABORT throw, which skips
      // setTransactionSuccessful, so endTransaction closes the transaction unsuccessfully.
      final long _result = __insertionAdapterOfWorkout.insertAndReturnId(workout);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Workout workout) {
    __db.beginTransaction();
    try {
      // handle binds the object and executes the UPDATE; its count of changed rows is not used
      // here.
      __updateAdapterOfWorkout.handle(workout);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    // The statement is acquired before the transaction opens and released in the finally block
    // after it ends, so it is returned even when the delete throws.
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // Deleting an id that has no row changes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public io.reactivex.Flowable<List<WorkoutRoute>> flowableWorkouts() {
    // Newest workouts come first because the rows are sorted by their stored date value,
    // descending.
    final String _sql = "SELECT * FROM workout ORDER BY workout_date DESC";
    // Acquired once per call to flowableWorkouts and reused by every run of the callable; it is
    // released only when the callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom re-runs call() and emits a fresh list whenever the location or workout table is
    // invalidated, so a change to either table refreshes every route.
    return RxRoom.createFlowable(__db, new String[]{"location","workout"}, new Callable<List<WorkoutRoute>>() {
      @Override
      public List<WorkoutRoute> call() throws Exception {
        // Workout rows and their locations are read in one transaction so both queries see the
        // same data.
        __db.beginTransaction();
        try {
          final Cursor _cursor = __db.query(_statement);
          try {
            // Maps each workout id to the list that __fetchRelationshipWorkoutLocation will fill;
            // the same list object is also placed in the WorkoutRoute items.
            final android.support.v4.util.ArrayMap<Long, ArrayList<WorkoutLocation>> _collectionWorkoutLocation = new android.support.v4.util.ArrayMap<Long, ArrayList<WorkoutLocation>>();
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("workout_id");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("workout_date");
            final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("workout_distance");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("workout_time");
            final int _cursorIndexOfAverageSpeed = _cursor.getColumnIndexOrThrow("workout_speed");
            final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("workout_kcal");
            final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("workout_weight");
            final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("workout_old_fix");
            // getCount only sizes the list up front; the loop still adds one item per row.
            final List<WorkoutRoute> _result = new ArrayList<WorkoutRoute>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final WorkoutRoute _item;
              final Workout _tmpWorkout;
              // A Workout is built unless every column of the row is NULL. In that case the item
              // still gets added, with a null workout.
              if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfDistance) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfAverageSpeed) && _cursor.isNull(_cursorIndexOfCalories) && _cursor.isNull(_cursorIndexOfWeight) && _cursor.isNull(_cursorIndexOfIsActive))) {
                final Date _tmpStartTime;
                final long _tmp;
                _tmp = _cursor.getLong(_cursorIndexOfStartTime);
                _tmpStartTime = __dateConverter.toDate(_tmp);
                final float _tmpDistance;
                _tmpDistance = _cursor.getFloat(_cursorIndexOfDistance);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final float _tmpAverageSpeed;
                _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
                final float _tmpCalories;
                _tmpCalories = _cursor.getFloat(_cursorIndexOfCalories);
                final float _tmpWeight;
                _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
                final boolean _tmpIsActive;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp_1 != 0;
                // The id is not a constructor argument, so it is read and set on the object right
                // after construction.
                _tmpWorkout = new Workout(_tmpStartTime,_tmpDistance,_tmpDuration,_tmpAverageSpeed,_tmpCalories,_tmpWeight,_tmpIsActive);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _tmpWorkout.setId(_tmpId);
              }  else  {
                _tmpWorkout = null;
              }
              _item = new WorkoutRoute();
              // Rows with equal ids get the same list from the map, so one fetch fills all of
              // them. For example, two rows with id 7 both point at one list that ends up holding
              // every location of workout 7. A NULL id leaves locations unset.
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                ArrayList<WorkoutLocation> _tmpLocationsCollection = _collectionWorkoutLocation.get(_tmpKey);
                if (_tmpLocationsCollection == null) {
                  _tmpLocationsCollection = new ArrayList<WorkoutLocation>();
                  _collectionWorkoutLocation.put(_tmpKey, _tmpLocationsCollection);
                }
                _item.locations = _tmpLocationsCollection;
              }
              _item.workout = _tmpWorkout;
              _result.add(_item);
            }
            // This must run after the loop: only then does the map hold every id, and the lists it
            // fills are the ones already stored in the items.
            __fetchRelationshipWorkoutLocation(_collectionWorkoutLocation);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Hands the shared query back to Room once the callable itself is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<WorkoutRoute>> observableWorkouts() {
    // Keeps only rows whose flag is stored as 0. With no ORDER BY, the order is whatever SQLite
    // returns.
    final String _sql = "SELECT * FROM workout WHERE workout_old_fix IS 0";
    // Like in flowableWorkouts, one statement serves every run of the callable until the callable
    // is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Single.fromCallable runs call() once per subscription and, unlike the Flowable above, does
    // not run again when the tables change.
    return Single.fromCallable(new Callable<List<WorkoutRoute>>() {
      @Override
      public List<WorkoutRoute> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = __db.query(_statement);
          try {
            final android.support.v4.util.ArrayMap<Long, ArrayList<WorkoutLocation>> _collectionWorkoutLocation = new android.support.v4.util.ArrayMap<Long, ArrayList<WorkoutLocation>>();
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("workout_id");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("workout_date");
            final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("workout_distance");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("workout_time");
            final int _cursorIndexOfAverageSpeed = _cursor.getColumnIndexOrThrow("workout_speed");
            final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("workout_kcal");
            final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("workout_weight");
            final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("workout_old_fix");
            final List<WorkoutRoute> _result = new ArrayList<WorkoutRoute>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final WorkoutRoute _item;
              final Workout _tmpWorkout;
              // Row mapping matches flowableWorkouts: a row with all columns NULL yields a null
              // workout, and equal ids share one location list.
              if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfDistance) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfAverageSpeed) && _cursor.isNull(_cursorIndexOfCalories) && _cursor.isNull(_cursorIndexOfWeight) && _cursor.isNull(_cursorIndexOfIsActive))) {
                final Date _tmpStartTime;
                final long _tmp;
                _tmp = _cursor.getLong(_cursorIndexOfStartTime);
                _tmpStartTime = __dateConverter.toDate(_tmp);
                final float _tmpDistance;
                _tmpDistance = _cursor.getFloat(_cursorIndexOfDistance);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final float _tmpAverageSpeed;
                _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
                final float _tmpCalories;
                _tmpCalories = _cursor.getFloat(_cursorIndexOfCalories);
                final float _tmpWeight;
                _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
                final boolean _tmpIsActive;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp_1 != 0;
                _tmpWorkout = new Workout(_tmpStartTime,_tmpDistance,_tmpDuration,_tmpAverageSpeed,_tmpCalories,_tmpWeight,_tmpIsActive);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _tmpWorkout.setId(_tmpId);
              }  else  {
                _tmpWorkout = null;
              }
              _item = new WorkoutRoute();
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                ArrayList<WorkoutLocation> _tmpLocationsCollection = _collectionWorkoutLocation.get(_tmpKey);
                if (_tmpLocationsCollection == null) {
                  _tmpLocationsCollection = new ArrayList<WorkoutLocation>();
                  _collectionWorkoutLocation.put(_tmpKey, _tmpLocationsCollection);
                }
                _item.locations = _tmpLocationsCollection;
              }
              _item.workout = _tmpWorkout;
              _result.add(_item);
            }
            // Location lists are filled before the transaction is marked successful, so both reads
            // complete inside it.
            __fetchRelationshipWorkoutLocation(_collectionWorkoutLocation);
            if(_result == null) {
              throw new android.arch.persistence.room.EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public float getAverageSpeed() {
    // Averages over all workouts, whatever their flag, unlike observableWorkouts.
    final String _sql = "SELECT AVG(workout_speed) FROM workout";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Unlike the Rx methods, this runs synchronously on the calling thread.
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final float _result;
        // If the cursor yields no row, the method returns 0.0f instead of reading a column.
        if(_cursor.moveToFirst()) {
          _result = _cursor.getFloat(0);
        } else {
          _result = 0.0f;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // The statement is released in the inner finally after the cursor closes and before
        // endTransaction runs, on both success and failure.
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Loads the locations of the given workouts into the lists mapped by workout id.
  private void __fetchRelationshipWorkoutLocation(final android.support.v4.util.ArrayMap<Long, ArrayList<WorkoutLocation>> _map) {
    final Set<Long> __mapKeySet = _map.keySet();
    // No query is made when there are no ids, for example when the workout query returned no rows
    // or only rows with NULL ids.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    final StringBuilder _stringBuilder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT location_id,location_provider,location_accuracy,location_has_altitude,location_altitude,location_has_elevation,location_elevation,location_latitude,location_longitude,location_has_speed,location_speed,location_time,workout_id FROM `location` WHERE workout_id IN (");
    final int _inputSize = __mapKeySet.size();
    // Adds one placeholder per key; for example, three ids give "IN (?,?,?)" and an _argCount of
    // 3.
    android.arch.persistence.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in key-set order starting at index 1. The order does not matter, because each
    // result row is matched back to its list by workout_id.
    for (Long _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item.longValue());
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      final int _itemKeyIndex = _cursor.getColumnIndex("workout_id");
      // If the result has no workout_id column, no row can be matched to a list, so the lists stay
      // empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("location_id");
      final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("location_provider");
      final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("location_accuracy");
      final int _cursorIndexOfHasAltitude = _cursor.getColumnIndexOrThrow("location_has_altitude");
      final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("location_altitude");
      final int _cursorIndexOfHasElevation = _cursor.getColumnIndexOrThrow("location_has_elevation");
      final int _cursorIndexOfElevation = _cursor.getColumnIndexOrThrow("location_elevation");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("location_latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("location_longitude");
      final int _cursorIndexOfHasSpeed = _cursor.getColumnIndexOrThrow("location_has_speed");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("location_speed");
      final int _cursorIndexOfElapsedTime = _cursor.getColumnIndexOrThrow("location_time");
      final int _cursorIndexOfWorkoutId = _cursor.getColumnIndexOrThrow("workout_id");
      while(_cursor.moveToNext()) {
        // Rows with a NULL workout_id, or with an id that has no list in the map, are skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          ArrayList<WorkoutLocation> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final WorkoutLocation _item_1;
            final String _tmpProvider;
            _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
            final float _tmpAccuracy;
            _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
            final boolean _tmpHasAltitude;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasAltitude);
            _tmpHasAltitude = _tmp != 0;
            final double _tmpAltitude;
            _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
            final boolean _tmpHasElevation;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHasElevation);
            _tmpHasElevation = _tmp_1 != 0;
            final float _tmpElevation;
            _tmpElevation = _cursor.getFloat(_cursorIndexOfElevation);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final boolean _tmpHasSpeed;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHasSpeed);
            _tmpHasSpeed = _tmp_2 != 0;
            final float _tmpSpeed;
            _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
            final long _tmpElapsedTime;
            _tmpElapsedTime = _cursor.getLong(_cursorIndexOfElapsedTime);
            final long _tmpWorkoutId;
            _tmpWorkoutId = _cursor.getLong(_cursorIndexOfWorkoutId);
            // Constructor arguments follow the location column order of the SELECT, with the
            // owning workout id last.
            _item_1 = new WorkoutLocation(_tmpProvider,_tmpAccuracy,_tmpHasAltitude,_tmpAltitude,_tmpHasElevation,_tmpElevation,_tmpLatitude,_tmpLongitude,_tmpHasSpeed,_tmpSpeed,_tmpElapsedTime,_tmpWorkoutId);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            // The location id is not a constructor argument, so it is set after construction.
            _item_1.setId(_tmpId);
            // Locations are appended in cursor order to the list shared with every WorkoutRoute
            // whose workout has this id.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
