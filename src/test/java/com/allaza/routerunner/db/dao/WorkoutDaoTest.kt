package com.allaza.routerunner.db.dao

import android.database.sqlite.SQLiteConstraintException
import com.allaza.routerunner.SavedWorkouts
import com.allaza.routerunner.SavedWorkouts.database
import com.allaza.routerunner.SavedWorkouts.off
import com.allaza.routerunner.db.model.Workout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkoutDaoTest {
    private fun workouts() = off { database().workoutDao().flowableWorkouts().blockingFirst() }

    @Test
    fun workoutsComeNewestFirstWithEveryColumnAndTheirOwnLocations() {
        val older = SavedWorkouts.save(9, distance = 1234f, speed = 8f, speeds = listOf(1f, 2f), elevations = listOf(100f, 101f))
        val newer = SavedWorkouts.save(1, distance = 4321f, speed = 12f, speeds = listOf(3f, 4f, 5f))
        val all = workouts()
        assertEquals(listOf(newer, older), all.map { it.workout.id })
        with(all[1].workout) {
            assertEquals(listOf(1234f, 8f, 300f, 70f), listOf(distance, averageSpeed, calories, weight))
            assertEquals(1_800_000L, duration)
            assertTrue(active)
            assertEquals(SavedWorkouts.daysAgo(9).time / 100_000, date.time / 100_000)
        }
        val expected = SavedWorkouts.track(older, all[1].workout.date.time, listOf(1f, 2f), listOf(100f, 101f))
        assertEquals(expected.map { listOf(it.latitude, it.longitude, it.speed, it.hasSpeed, it.bearing, it.hasBearing, it.time, it.elapsedTime) },
                all[1].locations.map { listOf(it.latitude, it.longitude, it.speed, it.hasSpeed, it.bearing, it.hasBearing, it.time, it.elapsedTime) })
        assertEquals(listOf(3f, 4f, 5f), all[0].locations.map { it.speed })
        // The average speed of all saved workouts (the route's duration rests on it).
        assertEquals(10f, off { database().workoutDao().getTotalDistance() })
    }

    @Test
    fun updatesRewriteRowsAndDeletingAWorkoutTakesItsLocations() {
        val id = SavedWorkouts.save(1)
        val kept = SavedWorkouts.save(3)
        val route = workouts().first { it.workout.id == id }
        route.locations.forEach { it.hasBearing = true; it.bearing = 55f }
        off { database().workoutLocationDao().update(*route.locations.toTypedArray()) }
        // Locations that already have their rows are not inserted twice.
        assertTrue(runCatching { off { database().workoutLocationDao().insert(route.locations[0]) } }.exceptionOrNull() is SQLiteConstraintException)
        route.workout.distance = 42f
        off { database().workoutDao().update(route.workout) }
        val updated = workouts().first { it.workout.id == id }
        assertEquals(42f, updated.workout.distance)
        assertEquals(listOf(55f, 55f, 55f), updated.locations.map { it.bearing })
        assertTrue(updated.locations.all { it.hasBearing })

        off { database().workoutDao().deleteById(id) }
        assertEquals(listOf(kept), workouts().map { it.workout.id })
        assertEquals(3, off { database().query("SELECT * FROM location", null).use { it.count } })
    }
}
