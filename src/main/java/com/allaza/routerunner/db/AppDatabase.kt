/*
 * Declares the Room database over the workout, location, route and waypoint tables and hands out
 * one DAO per table. Converters is registered for every entity and DAO, so Date and LatLng columns
 * are stored through it. The companion builds step migrations from schema version 1 to 2 and from
 * 2 to 3, which Room applies in sequence only when they are supplied to its database builder.
 */
package com.allaza.routerunner.db

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.arch.persistence.room.migration.Migration
import com.allaza.routerunner.db.converter.Converters
import com.allaza.routerunner.db.dao.RouteDao
import com.allaza.routerunner.db.dao.WaypointDao
import com.allaza.routerunner.db.dao.WorkoutDao
import com.allaza.routerunner.db.dao.WorkoutLocationDao
import com.allaza.routerunner.db.model.Route
import com.allaza.routerunner.db.model.Waypoint
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.db.model.WorkoutLocation

/**
 * version must match the end version of the newest migration, 3 here; raising it needs a Migration
 * that starts at 3, or Room will not upgrade an existing database without a fallback.
 */
@Database(entities = [ Workout::class, WorkoutLocation::class, Route::class, Waypoint::class ],
    version = 3, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun workoutDao(): WorkoutDao
    abstract fun workoutLocationDao() : WorkoutLocationDao
    abstract fun routeDao() : RouteDao
    abstract fun waypointDao() : WaypointDao

    companion object {
        fun migration1To2() : Migration {
            return object : Migration(1, 2) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // SQLite adds a NOT NULL column only when it has a default, so every existing
                    // location row gets 0. That reads back as false for the has-flags and 0.0 for
                    // elevation.
                    database.execSQL("ALTER TABLE location " +
                            "ADD COLUMN location_has_altitude INTEGER NOT NULL DEFAULT 0")
                    database.execSQL("ALTER TABLE location " +
                            "ADD COLUMN location_has_speed INTEGER NOT NULL DEFAULT 0")
                    database.execSQL("ALTER TABLE location " +
                            "ADD COLUMN location_has_elevation INTEGER NOT NULL DEFAULT 0")
                    database.execSQL("ALTER TABLE location " +
                            "ADD COLUMN location_elevation REAL NOT NULL DEFAULT 0")
                }
            }
        }

        fun migration2To3() : Migration {
            return object : Migration(2, 3) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE workout " +
                            "ADD COLUMN workout_old_fix INTEGER NOT NULL DEFAULT 0")
                }
            }
        }
    }
}
