/*
 * Room DAO for workouts: insert returns the generated row id, update and delete act on one row,
 * and both list queries join each workout to its route, newest start time first.
 */
package com.allaza.routerunner.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.db.model.WorkoutRoute
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface WorkoutDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(workout: Workout) : Long

    @Update
    fun update(workout: Workout)

    /**
     * Runs the same query as flowableWorkouts. The Single emits one list and completes, while the
     * Flowable emits again whenever the queried tables change.
     */
    @Query("SELECT * FROM workout " +
           "LEFT JOIN (SELECT * FROM route) route ON route.id = workout.route_id " +
           "WHERE active = 0 OR active = route.id " +
           "ORDER BY workout_start_time DESC")
    fun observableWorkouts(): Single<List<WorkoutRoute>>

    @Query("SELECT * FROM workout " +
           "LEFT JOIN (SELECT * FROM route) route ON route.id = workout.route_id " +
           "WHERE active = 0 OR active = route.id " +
           "ORDER BY workout_start_time DESC")
    fun flowableWorkouts(): Flowable<List<WorkoutRoute>>

    @Query("DELETE FROM workout WHERE id = :fid")
    fun deleteById(fid: Long)

    /**
     * SQLite returns NULL from AVG when no rows match.
     */
    @Query("SELECT AVG(workout_speed) FROM workout")
    fun getAverageSpeed() : Float

    companion object
}
