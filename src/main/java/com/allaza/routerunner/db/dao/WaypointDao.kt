/*
 * Room DAO that inserts any number of waypoints in one call; under ABORT, a constraint conflict
 * aborts the insert and throws.
 */
package com.allaza.routerunner.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import com.allaza.routerunner.db.model.Waypoint

@Dao
interface WaypointDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(vararg waypoints: Waypoint)

    companion object
}
