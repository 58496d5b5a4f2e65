/*
 * Stores WorkoutLocation rows in the `location` table through two Room adapters, one for inserts
 * and one for updates, both built once in the constructor against the shared RoomDatabase. Each
 * public call opens a transaction and lets its adapter bind every entity into one reused statement
 * and run it. The transaction is marked successful only after the whole batch ran, so a failure on
 * any entity rolls back the entire batch. Both binders fill the same twelve columns in the same
 * order, so a column change has to be made in both queries and both bind methods.
 */
package com.allaza.routerunner.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.allaza.routerunner.db.model.WorkoutLocation;

public class LocationDaoImpl implements WorkoutLocationDao {
    private final RoomDatabase database;
    /**
     * Compiles the INSERT once and reuses it for every entity passed to insert.
     */
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public LocationDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<WorkoutLocation>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends NULL instead of an id of 0, so an unsaved entity does not
                // write 0 into location_id. OR ABORT makes a constraint conflict throw, which
                // skips setTransactionSuccessful in insert.
                return "INSERT OR ABORT INTO `location`(`location_id`,`location_provider`,`location_accuracy`,`location_has_altitude`,`location_altitude`,`location_has_elevation`,`location_elevation`,`location_latitude`,`location_longitude`,`location_has_speed`,`location_speed`,`location_time`,`workout_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WorkoutLocation value) {
                stmt.bindLong(1, value.getId());
                if (value.getProvider() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getProvider());
                }

                stmt.bindDouble(3, value.getAccuracy());
                // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for
                // false.
                stmt.bindLong(4, (long)(value.getHasAltitude() ? 1 : 0));
                stmt.bindDouble(5, value.getAltitude());
                stmt.bindLong(6, (long)(value.getHasElevation() ? 1 : 0));
                stmt.bindDouble(7, value.getElevation());
                stmt.bindDouble(8, value.getLatitude());
                stmt.bindDouble(9, value.getLongitude());
                stmt.bindLong(10, (long)(value.getHasSpeed() ? 1 : 0));
                stmt.bindDouble(11, value.getSpeed());
                stmt.bindLong(12, value.getTime());
                stmt.bindLong(13, value.getWorkoutId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<WorkoutLocation>(database) {
            @Override
            public String createQuery() {
                // The id is used twice: placeholder 1 rewrites location_id with the same value and
                // placeholder 14 selects the row, so an entity whose id matches no row changes
                // nothing.
                return "UPDATE OR ABORT `location` SET `location_id` = ?,`location_provider` = ?,`location_accuracy` = ?,`location_has_altitude` = ?,`location_altitude` = ?,`location_has_elevation` = ?,`location_elevation` = ?,`location_latitude` = ?,`location_longitude` = ?,`location_has_speed` = ?,`location_speed` = ?,`location_time` = ?,`workout_id` = ? WHERE `location_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WorkoutLocation value) {
                stmt.bindLong(1, value.getId());
                if (value.getProvider() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getProvider());
                }

                stmt.bindDouble(3, value.getAccuracy());
                stmt.bindLong(4, (long)(value.getHasAltitude() ? 1 : 0));
                stmt.bindDouble(5, value.getAltitude());
                stmt.bindLong(6, (long)(value.getHasElevation() ? 1 : 0));
                stmt.bindDouble(7, value.getElevation());
                stmt.bindDouble(8, value.getLatitude());
                stmt.bindDouble(9, value.getLongitude());
                stmt.bindLong(10, (long)(value.getHasSpeed() ? 1 : 0));
                stmt.bindDouble(11, value.getSpeed());
                stmt.bindLong(12, value.getTime());
                stmt.bindLong(13, value.getWorkoutId());
                // Fills the WHERE placeholder, the last of the 14, with the same id bound at
                // position 1.
                stmt.bindLong(14, value.getId());
            }
        };
    }

    @Override
    public void insert(WorkoutLocation... locations) {
        this.database.beginTransaction();

        try {
            // The adapter runs its statement once per element, so an empty array commits an empty
            // transaction.
            this.insertionAdapter.insert(locations);
            this.database.setTransactionSuccessful();
        }
        finally {
            // endTransaction commits only if setTransactionSuccessful ran, so an exception on any
            // element undoes the rows already written in this call.
            this.database.endTransaction();
        }

    }

    @Override
    public void update(WorkoutLocation... locations) {
        this.database.beginTransaction();

        try {
            // Binds and executes the UPDATE once per element, in array order.
            this.updateAdapter.handleMultiple(locations);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }

    }
}
