/*
 * Room DAO for the route table: it reads all routes joined with per-route waypoint aggregates,
 * looks up one route by id, and inserts or deletes by entity.
 */
package com.allaza.routerunner.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.allaza.routerunner.db.model.Route
import com.allaza.routerunner.db.model.RouteDetail

@Dao
interface RouteDao {
    /**
     * The LEFT JOIN keeps routes that have no waypoints, leaving their aggregate columns null. The
     * subquery collapses each route's waypoints into one row, so the join cannot duplicate routes.
     */
    @Query("SELECT * FROM route " +
           "LEFT JOIN " +
           " (SELECT route_id, " +
           "   MIN(waypoint_time) AS waypoints_start, " +
           "   MAX(waypoint_time) AS waypoints_end," +
           "   GROUP_CONCAT(waypoint_lat_lng) AS waypoints " +
           "  FROM waypoint" +
           "  GROUP BY route_id" +
           " ) waypoints ON waypoints.route_id = route.id " +
           "ORDER BY route_sort_order, route_id"
    )
    fun getAllSummaries(): List<RouteDetail>

    @Query("SELECT * FROM route WHERE id = :fid")
    fun findById(fid : Long): Route

    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(route: Route) : Long

    @Delete
    fun delete(route: Route)

    companion object
}
