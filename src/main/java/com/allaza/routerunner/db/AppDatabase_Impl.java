/*
 * Supplies the concrete Room database behind the route, waypoint, workout and location tables.
 * Room's setup calls createOpenHelper and createInvalidationTracker; the helper's delegate then
 * creates the schema on a new file, checks it against the expected layout after migrations, and
 * prepares each connection when it opens. The schema is at version 3. The four DAO getters each
 * build their object once, on first use, and lock on this instance to do so. Every DAO receives
 * this database, so all of them share one connection pool and one invalidation tracker.
 */
package com.allaza.routerunner.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.allaza.routerunner.db.dao.LocationDaoImpl;
import com.allaza.routerunner.db.dao.RouteDao;
import com.allaza.routerunner.db.dao.RouteDaoImpl;
import com.allaza.routerunner.db.dao.WaypointDao;
import com.allaza.routerunner.db.dao.WaypointDaoImpl;
import com.allaza.routerunner.db.dao.WorkoutDao;
import com.allaza.routerunner.db.dao.WorkoutDao_Impl;
import com.allaza.routerunner.db.dao.WorkoutLocationDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Fills in AppDatabase's abstract accessors and the schema hooks RoomDatabase calls during
 * initialization.
 */
public class AppDatabase_Impl extends AppDatabase {
    /**
     * The DAO fields are volatile because the getters read them outside the lock. Without
     * volatile, a thread could see a non-null reference to a DAO that is not fully constructed.
     */
    private volatile RouteDao _routeDao;

    private volatile WaypointDao _waypointDao;

    private volatile WorkoutDao _workoutDao;

    private volatile WorkoutLocationDao _workoutLocationDao;

    /**
     * Builds the SQLite open helper whose callback creates, validates and opens the four tables.
     * The same identity string is passed here and stored in room_master_table, so Room can detect
     * a file whose schema does not match this code.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 3 is the schema version. An older file on disk goes through migrations and then
        // validateMigration, while a new file goes through createAllTables.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The ids use AUTOINCREMENT, so SQLite never reuses an id that was deleted.
                // route_distance and route_method are stored as INTEGER, and validateMigration
                // expects exactly these types.
                db.execSQL("CREATE TABLE IF NOT EXISTS `route` (`route_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `route_name` TEXT NOT NULL, `route_distance` INTEGER NOT NULL, `route_method` INTEGER NOT NULL)");
                // The index name and its uniqueness flag must match the Index built in
                // validateMigration, or a migrated file fails the equality check.
                db.execSQL("CREATE UNIQUE INDEX `index_route_route_id` ON `route` (`route_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `waypoint` (`waypoint_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `waypoint_latlng` TEXT NOT NULL, `route_id` INTEGER NOT NULL, FOREIGN KEY(`route_id`) REFERENCES `route`(`route_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // This is a non-unique index on the child column, which lets cascades and
                // per-route lookups find waypoints without scanning the whole table.
                db.execSQL("CREATE  INDEX `index_waypoint_route_id` ON `waypoint` (`route_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `workout` (`workout_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workout_date` INTEGER NOT NULL, `workout_distance` REAL NOT NULL, `workout_time` INTEGER NOT NULL, `workout_speed` REAL NOT NULL, `workout_kcal` REAL NOT NULL, `workout_weight` REAL NOT NULL, `workout_old_fix` INTEGER NOT NULL)");
                db.execSQL("CREATE UNIQUE INDEX `index_workout_workout_id` ON `workout` (`workout_id`)");
                // The has_altitude, has_elevation and has_speed flags are stored as INTEGER,
                // because SQLite has no boolean type. Deleting a workout cascades to its location
                // rows, in the same way as waypoints.
                db.execSQL("CREATE TABLE IF NOT EXISTS `location` (`location_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `location_provider` TEXT NOT NULL, `location_accuracy` REAL NOT NULL, `location_has_altitude` INTEGER NOT NULL, `location_altitude` REAL NOT NULL, `location_has_elevation` INTEGER NOT NULL, `location_elevation` REAL NOT NULL, `location_latitude` REAL NOT NULL, `location_longitude` REAL NOT NULL, `location_has_speed` INTEGER NOT NULL, `location_speed` REAL NOT NULL, `location_time` INTEGER NOT NULL, `workout_id` INTEGER NOT NULL, FOREIGN KEY(`workout_id`) REFERENCES `workout`(`workout_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE  INDEX `index_location_workout_id` ON `location` (`workout_id`)");
                // The single row with id 42 holds the identity string. Room reads this row when it
                // opens the file and compares it with the string given to RoomOpenHelper.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e69cbbe5fa7254aed69ba37169239f34\")");
            }

            // Drops the four entity tables but leaves room_master_table in place. Room calls this
            // when it falls back to rebuilding the schema instead of migrating.
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `route`");
                db.execSQL("DROP TABLE IF EXISTS `waypoint`");
                db.execSQL("DROP TABLE IF EXISTS `workout`");
                db.execSQL("DROP TABLE IF EXISTS `location`");
            }

            // Runs after createAllTables, and only for a newly created file. Registered callbacks
            // run in the order they were added, and the list may be null.
            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            // Runs on every open. It keeps the connection in mDatabase and turns foreign-key
            // enforcement on, which SQLite leaves off by default and sets for each connection
            // separately. It also initializes the invalidation tracker before any user callback
            // touches the data.
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            // Runs after migrations. For each table it builds the expected TableInfo, then reads
            // the actual layout with TableInfo.read and compares the two. On the first mismatch it
            // throws, with both layouts in the message. In Column, the last argument is the
            // position in the primary key: 1 for each id column and 0 for every other column.
            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsroute = new HashMap<String, TableInfo.Column>(4);
                _columnsroute.put("route_id", new TableInfo.Column("route_id", "INTEGER", true, 1));
                _columnsroute.put("route_name", new TableInfo.Column("route_name", "TEXT", true, 0));
                _columnsroute.put("route_distance", new TableInfo.Column("route_distance", "INTEGER", true, 0));
                _columnsroute.put("route_method", new TableInfo.Column("route_method", "INTEGER", true, 0));
                // This set is empty because route declares no foreign keys. A migrated route table
                // that gained a reference would therefore fail the check.
                final HashSet<TableInfo.ForeignKey> _foreignKeysroute = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesroute = new HashSet<TableInfo.Index>(1);
                _indicesroute.add(new TableInfo.Index("index_route_route_id", true, Arrays.asList("route_id")));
                final TableInfo _inforoute = new TableInfo("route", _columnsroute, _foreignKeysroute, _indicesroute);
                final TableInfo _existingroute = TableInfo.read(db, "route");
                if (!_inforoute.equals(_existingroute)) {
                    throw new IllegalStateException("Migration didn't properly handle route" + "(com.allaza.routerunner.db.model.Route).\n"
                            + " Expected:\n" + _inforoute + "\n" + " Found:\n" + _existingroute);
                }
                final HashMap<String, TableInfo.Column> _columnswaypoint = new HashMap<String, TableInfo.Column>(3);
                _columnswaypoint.put("waypoint_id", new TableInfo.Column("waypoint_id", "INTEGER", true, 1));
                _columnswaypoint.put("waypoint_latlng", new TableInfo.Column("waypoint_latlng", "TEXT", true, 0));
                _columnswaypoint.put("route_id", new TableInfo.Column("route_id", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeyswaypoint = new HashSet<TableInfo.ForeignKey>(1);
                // The arguments are the referenced table, the ON DELETE action, the ON UPDATE
                // action, the local columns and the referenced columns. They must match the clause
                // in the waypoint CREATE statement.
                _foreignKeyswaypoint.add(new TableInfo.ForeignKey("route", "CASCADE", "NO ACTION",Arrays.asList("route_id"), Arrays.asList("route_id")));
                final HashSet<TableInfo.Index> _indiceswaypoint = new HashSet<TableInfo.Index>(1);
                _indiceswaypoint.add(new TableInfo.Index("index_waypoint_route_id", false, Arrays.asList("route_id")));
                final TableInfo _infowaypoint = new TableInfo("waypoint", _columnswaypoint, _foreignKeyswaypoint, _indiceswaypoint);
                final TableInfo _existingwaypoint = TableInfo.read(db, "waypoint");
                if (!_infowaypoint.equals(_existingwaypoint)) {
                    throw new IllegalStateException("Migration didn't properly handle waypoint" + "(com.allaza.routerunner.db.model.Waypoint).\n"
                            + " Expected:\n" + _infowaypoint + "\n" + " Found:\n" + _existingwaypoint);
                }
                final HashMap<String, TableInfo.Column> _columnsworkout = new HashMap<String, TableInfo.Column>(8);
                _columnsworkout.put("workout_id", new TableInfo.Column("workout_id", "INTEGER", true, 1));
                _columnsworkout.put("workout_date", new TableInfo.Column("workout_date", "INTEGER", true, 0));
                _columnsworkout.put("workout_distance", new TableInfo.Column("workout_distance", "REAL", true, 0));
                _columnsworkout.put("workout_time", new TableInfo.Column("workout_time", "INTEGER", true, 0));
                _columnsworkout.put("workout_speed", new TableInfo.Column("workout_speed", "REAL", true, 0));
                _columnsworkout.put("workout_kcal", new TableInfo.Column("workout_kcal", "REAL", true, 0));
                _columnsworkout.put("workout_weight", new TableInfo.Column("workout_weight", "REAL", true, 0));
                _columnsworkout.put("workout_old_fix", new TableInfo.Column("workout_old_fix", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysworkout = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesworkout = new HashSet<TableInfo.Index>(1);
                _indicesworkout.add(new TableInfo.Index("index_workout_workout_id", true, Arrays.asList("workout_id")));
                final TableInfo _infoworkout = new TableInfo("workout", _columnsworkout, _foreignKeysworkout, _indicesworkout);
                final TableInfo _existingworkout = TableInfo.read(db, "workout");
                if (!_infoworkout.equals(_existingworkout)) {
                    throw new IllegalStateException("Migration didn't properly handle workout" + "(com.allaza.routerunner.db.model.Workout).\n"
                            + " Expected:\n" + _infoworkout + "\n" + " Found:\n" + _existingworkout);
                }
                // The 13 columns here match the location CREATE statement one for one. Adding a
                // column to either place alone makes the equality check fail on migrated files.
                final HashMap<String, TableInfo.Column> _columnslocation = new HashMap<String, TableInfo.Column>(13);
                _columnslocation.put("location_id", new TableInfo.Column("location_id", "INTEGER", true, 1));
                _columnslocation.put("location_provider", new TableInfo.Column("location_provider", "TEXT", true, 0));
                _columnslocation.put("location_accuracy", new TableInfo.Column("location_accuracy", "REAL", true, 0));
                _columnslocation.put("location_has_altitude", new TableInfo.Column("location_has_altitude", "INTEGER", true, 0));
                _columnslocation.put("location_altitude", new TableInfo.Column("location_altitude", "REAL", true, 0));
                _columnslocation.put("location_has_elevation", new TableInfo.Column("location_has_elevation", "INTEGER", true, 0));
                _columnslocation.put("location_elevation", new TableInfo.Column("location_elevation", "REAL", true, 0));
                _columnslocation.put("location_latitude", new TableInfo.Column("location_latitude", "REAL", true, 0));
                _columnslocation.put("location_longitude", new TableInfo.Column("location_longitude", "REAL", true, 0));
                _columnslocation.put("location_has_speed", new TableInfo.Column("location_has_speed", "INTEGER", true, 0));
                _columnslocation.put("location_speed", new TableInfo.Column("location_speed", "REAL", true, 0));
                _columnslocation.put("location_time", new TableInfo.Column("location_time", "INTEGER", true, 0));
                _columnslocation.put("workout_id", new TableInfo.Column("workout_id", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeyslocation = new HashSet<TableInfo.ForeignKey>(1);
                // This mirrors the location table's CASCADE reference to workout, which is
                // declared the same way as the waypoint-to-route key.
                _foreignKeyslocation.add(new TableInfo.ForeignKey("workout", "CASCADE", "NO ACTION",Arrays.asList("workout_id"), Arrays.asList("workout_id")));
                final HashSet<TableInfo.Index> _indiceslocation = new HashSet<TableInfo.Index>(1);
                _indiceslocation.add(new TableInfo.Index("index_location_workout_id", false, Arrays.asList("workout_id")));
                final TableInfo _infolocation = new TableInfo("location", _columnslocation, _foreignKeyslocation, _indiceslocation);
                final TableInfo _existinglocation = TableInfo.read(db, "location");
                if (!_infolocation.equals(_existinglocation)) {
                    throw new IllegalStateException("Migration didn't properly handle location" + "(com.allaza.routerunner.db.model.WorkoutLocation).\n"
                            + " Expected:\n" + _infolocation + "\n" + " Found:\n" + _existinglocation);
                }
            }
        }, "e69cbbe5fa7254aed69ba37169239f34");
        // The factory and the file name both come from the DatabaseConfiguration, so the caller
        // that builds the database decides where the file lives and which SQLite implementation
        // opens it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * These names must match the actual table names. Observers are notified only about tables
     * listed here, so a new table must be added both here and in createAllTables.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "route","waypoint","workout","location");
    }

    /**
     * Refuses to run on the main thread and empties all four tables inside one transaction. If any
     * DELETE throws, setTransactionSuccessful is skipped, and endTransaction in the finally block
     * rolls the whole batch back.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Child tables are emptied before their parents: waypoint before route, and location
            // before workout. Each parent delete then finds no referencing rows and does not rely
            // on cascades.
            _db.execSQL("DELETE FROM `waypoint`");
            _db.execSQL("DELETE FROM `location`");
            _db.execSQL("DELETE FROM `route`");
            _db.execSQL("DELETE FROM `workout`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    /**
     * Uses double-checked locking. The common path returns the cached DAO without locking. If two
     * threads arrive while the field is still null, both enter the synchronized block in turn; the
     * first creates the RouteDaoImpl, and the second sees the field is set and returns the same
     * instance.
     */
    @Override
    public RouteDao routeDao() {
        if (_routeDao != null) {
            return _routeDao;
        } else {
            synchronized(this) {
                if(_routeDao == null) {
                    _routeDao = new RouteDaoImpl(this);
                }
                return _routeDao;
            }
        }
    }

    /**
     * Same lazy, locked creation as routeDao. The instance is built once and shared by every
     * caller.
     */
    @Override
    public WaypointDao waypointDao() {
        if (_waypointDao != null) {
            return _waypointDao;
        } else {
            synchronized(this) {
                if(_waypointDao == null) {
                    _waypointDao = new WaypointDaoImpl(this);
                }
                return _waypointDao;
            }
        }
    }

    /**
     * Same pattern as the other getters, returning a single WorkoutDao_Impl bound to this
     * database.
     */
    @Override
    public WorkoutDao workoutDao() {
        if (_workoutDao != null) {
            return _workoutDao;
        } else {
            synchronized(this) {
                if(_workoutDao == null) {
                    _workoutDao = new WorkoutDao_Impl(this);
                }
                return _workoutDao;
            }
        }
    }

    /**
     * The WorkoutLocationDao contract is served by LocationDaoImpl. It is created under the same
     * lock as the other DAOs and then reused.
     */
    @Override
    public WorkoutLocationDao workoutLocationDao() {
        if (_workoutLocationDao != null) {
            return _workoutLocationDao;
        } else {
            synchronized(this) {
                if(_workoutLocationDao == null) {
                    _workoutLocationDao = new LocationDaoImpl(this);
                }
                return _workoutLocationDao;
            }
        }
    }
}
