/*
 * Writes three routes, one of them without waypoints, to a file-backed Room database, then reads
 * one back by id and all of them as summaries. It expects insertion order, each route's own method
 * and waypoints, and coordinates that match after rounding to five decimals.
 */
package com.allaza.routerunner.db.dao

import android.arch.persistence.room.Room
import com.allaza.routerunner.Phone
import com.allaza.routerunner.db.AppDatabase
import com.allaza.routerunner.db.model.Route
import com.allaza.routerunner.db.model.Waypoint
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouteDaoTest {
    @Test
    fun savedRoutesReadBackWithTheirOwnWaypoints() {
        // allowMainThreadQueries lets the DAO calls run inline on the test's main thread; without
        // it Room throws there.
        val database = Room.databaseBuilder(Phone.app, AppDatabase::class.java, "database_route_runner").allowMainThreadQueries().build()
        val routes = database.routeDao()
        val park = listOf(LatLng(52.52, 13.405), LatLng(52.531234, 13.419876), LatLng(52.52, 13.405))
        val river = listOf(LatLng(48.1, 11.5), LatLng(48.2, 11.6))
        // The list index becomes each route's method, so Park, Empty and River carry 0, 1 and 2.
        // The Empty route's vararg insert receives no waypoints.
        val ids = listOf("Park" to park, "Empty" to emptyList(), "River" to river).mapIndexed { method, (name, points) ->
            routes.insert(Route(name, 0L, method)).also { id ->
                database.waypointDao().insert(*points.map { Waypoint(it, id) }.toTypedArray())
            }
        }
        val found = routes.findById(ids[2])
        assertEquals(listOf("River", 2, ids[2]), listOf(found.name, found.method, found.id))
        val summaries = routes.getAllSummaries()
        assertEquals(listOf("Park", "Empty", "River"), summaries.map { it.route.name })
        assertEquals(listOf(0, 1, 2), summaries.map { it.route.method })
        // Scaling by 1e5 and rounding turns 52.531234 into 5253123, so a value kept to five
        // decimals still compares equal.
        assertEquals(listOf(park, emptyList(), river).map { list -> list.map { round(it) } },
            summaries.map { detail -> detail.waypoints.map { round(it.latlng) } })
        database.close()
    }

    /** Stored points keep 5 decimals. */
    private fun round(p: LatLng) = listOf(Math.round(p.latitude * 1e5), Math.round(p.longitude * 1e5))
}
