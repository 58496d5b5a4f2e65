package com.allaza.routerunner.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import com.allaza.routerunner.db.model.WorkoutLocation

@Dao
interface WorkoutLocationDao {
    @Insert
    fun insert(vararg locations: WorkoutLocation)

    @Delete
    fun delete(vararg locations: WorkoutLocation)

    companion object
}
