/*
 * Reads and writes Route rows and assembles RouteDetail summaries that pair each route with its
 * Waypoints. Insert and delete go through adapters built in the constructor, while the read
 * methods use pooled RoomSQLiteQuery objects and cursors that are released in finally blocks.
 * getAllSummaries runs two queries in one transaction. The first reads the routes and registers
 * one empty waypoint list per route id in a map; the second, in loadWaypoints, fills those same
 * list objects, which the RouteDetail objects already hold. loadWaypoints must therefore run after
 * the route loop, inside the caller's transaction.
 */
package com.allaza.routerunner.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import com.google.android.gms.maps.model.LatLng;
import com.allaza.routerunner.db.converter.Converters;
import com.allaza.routerunner.db.model.Route;
import com.allaza.routerunner.db.model.RouteDetail;
import com.allaza.routerunner.db.model.Waypoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RouteDaoImpl implements RouteDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Used by loadWaypoints to turn stored waypoint_latlng strings into LatLng values.
     */
    private final Converters converter = new Converters();

    public RouteDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Route>(database) {
            @Override
            public String createQuery() {
                // As in the other tables, nullif makes a Route with id 0 insert NULL as route_id
                // instead of 0.
                return "INSERT OR ABORT INTO `route`(`route_id`,`route_name`,`route_distance`,`route_method`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Route value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                stmt.bindLong(3, value.getDistance());
                stmt.bindLong(4, value.getMethod());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Route>(database) {
            @Override
            public String createQuery() {
                // Only route_id is bound, so the other fields of the Route passed to delete are
                // ignored. An id that matches no row deletes nothing.
                return "DELETE FROM `route` WHERE `route_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Route value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public long insert(Route route) {
        database.beginTransaction();
        try {
            // insertAndReturnId returns the rowid of the inserted row, so a caller that passed id
            // 0 can learn the key the row received.
            long id = this.insertionAdapter.insertAndReturnId(route);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(Route route) {
        database.beginTransaction();
        try {
            this.deleteAdapter.handle(route);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<RouteDetail> getAllSummaries() {
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM route", 0);
        // The transaction covers both the route query and the waypoint query in loadWaypoints, so
        // both read the same database state.
        database.beginTransaction();
        try {
            Cursor cursor = database.query(sql);
            try {
                // Keyed by route id. Each value is the same list object stored in a RouteDetail,
                // so filling it later updates the details in place.
                ArrayMap<Long, ArrayList<Waypoint>> waypointLookup = new ArrayMap();
                int idColumnIndex = cursor.getColumnIndexOrThrow("route_id");
                int nameColumnIndex = cursor.getColumnIndexOrThrow("route_name");
                int distanceColumnIndex = cursor.getColumnIndexOrThrow("route_distance");
                int methodColumnIndex = cursor.getColumnIndexOrThrow("route_method");
                // Sized to the row count, since every row yields exactly one RouteDetail.
                List<RouteDetail> result = new ArrayList(cursor.getCount());

                while (cursor.moveToNext()) {
                    Route route;
                    // A row whose four columns are all NULL yields a detail with a null route
                    // rather than a Route full of default values.
                    if (cursor.isNull(idColumnIndex) && cursor.isNull(nameColumnIndex)
                            && cursor.isNull(distanceColumnIndex) && cursor.isNull(methodColumnIndex)) {
                        route = null;
                    } else {
                        String tempName;
                        tempName = cursor.getString(nameColumnIndex);
                        long tempDistance = cursor.getLong(distanceColumnIndex);
                        int tempMethod = cursor.getInt(methodColumnIndex);
                        route = new Route(tempName, tempDistance, tempMethod);
                        long routeId = cursor.getLong(idColumnIndex);
                        route.setId(routeId);
                    }

                    RouteDetail detail = new RouteDetail();

                    // Rows with the same route id share one list. A row with a NULL id gets no
                    // list and is left out of the waypoint query.
                    if (!cursor.isNull(idColumnIndex)) {
                        Long tempki = cursor.getLong(idColumnIndex);
                        ArrayList<Waypoint> waypointList = waypointLookup.get(tempki);
                        if (waypointList == null) {
                            waypointList = new ArrayList();
                            waypointLookup.put(tempki, waypointList);
                        }
                        detail.waypoints = waypointList;
                    }

                    detail.route = route;

                    result.add(detail);
                }
                // Must come after the loop, because the map holds every route id only once all
                // route rows have been read.
                loadWaypoints(waypointLookup);
                database.setTransactionSuccessful();
                return result;
            } finally {
                cursor.close();
                sql.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Route findById(long id) {
        // Filters on rowid rather than route_id, and only the first row of the cursor is read.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM route WHERE rowid = ?", 1);
        statement.bindLong(1, id);
        database.beginTransaction();
        try {
            Cursor cursor = database.query(statement);
            try {
                int idColumnIndex = cursor.getColumnIndexOrThrow("route_id");
                int nameColumnIndex = cursor.getColumnIndexOrThrow("route_name");
                int distanceColumnIndex = cursor.getColumnIndexOrThrow("route_distance");
                int methodColumnIndex = cursor.getColumnIndexOrThrow("route_method");
                Route route;
                if (cursor.moveToFirst()) {
                    String routeName;
                    routeName = cursor.getString(nameColumnIndex);
                    long tempDistance = cursor.getLong(distanceColumnIndex);
                    int tempMethod = cursor.getInt(methodColumnIndex);
                    route = new Route(routeName, tempDistance, tempMethod);
                    long id1 = cursor.getLong(idColumnIndex);
                    route.setId(id1);
                } else {
                    // No matching row gives null, and the transaction is still marked successful
                    // because nothing failed.
                    route = null;
                }
                database.setTransactionSuccessful();
                return route;
            } finally {
                cursor.close();
                statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Join the children [Waypoint]s for a set of [Route]s.
     *
     * @param map mapping of route id -> [Waypoint] list.
     */
    private void loadWaypoints(ArrayMap<Long, ArrayList<Waypoint>> map) {
        Set<Long> keySet = map.keySet();
        // With no route ids there is nothing to join, and returning here also avoids building an
        // IN () clause with no placeholders.
        if (keySet.isEmpty()) {
            return;
        }

        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("SELECT waypoint_id,waypoint_latlng,route_id FROM `waypoint` WHERE route_id IN (");
        int tempint = keySet.size();

        // Appends one comma-separated placeholder per key. For example, three route ids give "IN
        // (?,?,?)", bound at indexes 1, 2 and 3 in key-set order.
        StringUtil.appendPlaceholders(stringBuilder, tempint);
        stringBuilder.append(")");
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(stringBuilder.toString(), tempint);
        int stmtIndex = 1;
        for (Long id : keySet) {
            // Keys come from cursor.getLong, so they are never null here; this branch only guards
            // the bind.
            if (id == null) {
                statement.bindNull(stmtIndex);
            } else {
                statement.bindLong(stmtIndex, id);
            }
            stmtIndex++;
        }
        Cursor cursor = database.query(statement);
        try {
            int routeIndex = cursor.getColumnIndex("route_id");
            // Without a route_id column no waypoint can be matched to a route, so every list stays
            // empty.
            if (routeIndex == -1) {
                return;
            }
            int idColumnIndex = cursor.getColumnIndexOrThrow("waypoint_id");
            int latlngColumnIndex = cursor.getColumnIndexOrThrow("waypoint_latlng");
            int routeIdColumnIndex = cursor.getColumnIndexOrThrow("route_id");
            while (cursor.moveToNext()) {
                if (!cursor.isNull(routeIndex)) {
                    long key = cursor.getLong(routeIndex);
                    ArrayList<Waypoint> waypointsCollection = map.get(key);
                    // A waypoint whose route id is not in the map is skipped rather than given a
                    // new list.
                    if (waypointsCollection != null) {
                        String tempLatLng;
                        tempLatLng = cursor.getString(latlngColumnIndex);
                        // Converters.decodeFirstPoint turns the stored string into a single LatLng
                        // for the Waypoint.
                        LatLng latLng = converter.decodeFirstPoint(tempLatLng);
                        long routeId = cursor.getLong(routeIdColumnIndex);
                        Waypoint item = new Waypoint(latLng, routeId);
                        long id = cursor.getLong(idColumnIndex);
                        item.setId(id);
                        waypointsCollection.add(item);
                    }
                }
            }
        } finally {
            cursor.close();
        }
    }
}
