/*
 * Room DAO that inserts or updates any number of location rows in one call; update matches each
 * row by its primary key id.
 */
package com.allaza.routerunner.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Update
import android.arch.persistence.room.Insert
import com.allaza.routerunner.db.model.WorkoutLocation

@Dao
interface WorkoutLocationDao {
    @Insert
    fun insert(vararg locations: WorkoutLocation)

    @Update
    fun update(vararg locations: WorkoutLocation)

    companion object
}
