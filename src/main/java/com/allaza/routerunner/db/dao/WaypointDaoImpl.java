/*
 * Inserts Waypoint rows into the `waypoint` table, one transaction per call. Each LatLng is
 * encoded to a string with Converters before binding, and the whole batch rolls back if any insert
 * fails.
 */
package com.allaza.routerunner.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.allaza.routerunner.db.converter.Converters;
import com.allaza.routerunner.db.model.Waypoint;

public class WaypointDaoImpl implements WaypointDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;

    public WaypointDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Waypoint>(database) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a new Waypoint does not store 0 as
                // waypoint_id.
                return "INSERT OR ABORT INTO `waypoint`(`waypoint_id`,`waypoint_latlng`,`route_id`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Waypoint value) {
                stmt.bindLong(1, value.getId());
                // The LatLng is stored as the string Converters produces; a null result is bound
                // as SQL NULL.
                String stringLatLng = converter.encodePoint(value.getLatlng());
                if (stringLatLng == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, stringLatLng);
                }
                stmt.bindLong(3, value.getRouteId());
            }
        };
    }

    /**
     * Instance field initializers run before the constructor body, so converter is set before any
     * bind call even though it is declared after the constructor.
     */
    private final Converters converter = new Converters();

    @Override
    public void insert(Waypoint... waypoints) {
        this.database.beginTransaction();

        try {
            // Runs the statement once per waypoint in array order; an empty array inserts nothing.
            this.insertionAdapter.insert(waypoints);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }

    }
}
