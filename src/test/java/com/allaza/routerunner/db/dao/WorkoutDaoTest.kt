/*
 * Saves workouts through SavedWorkouts, which runs each Room call on a thread of its own, and
 * reads them back through the DAO's flowable, single-read and average queries. The first test
 * expects newest first, every column, each workout's own locations, an average speed, and the same
 * rows from a re-subscribed read. The second expects updates to change stored locations in place,
 * and a second insert of a stored location to fail.
 */
package com.allaza.routerunner.db.dao

import android.database.sqlite.SQLiteConstraintException
import com.allaza.routerunner.SavedWorkouts
import com.allaza.routerunner.SavedWorkouts.database
import com.allaza.routerunner.SavedWorkouts.off
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkoutDaoTest {
    /**
     * blockingFirst takes the flowable's first emission and returns, so each call reads the table
     * as it stands.
     */
    private fun workouts() = off { database().workoutDao().flowableWorkouts().blockingFirst() }

    @Test
    fun workoutsComeNewestFirstWithEveryColumnAndTheirOwnLocations() {
        val older = SavedWorkouts.save(9, distance = 1234f, speed = 8f, speeds = listOf(1f, 2f), elevations = listOf(100f, 101f))
        val newer = SavedWorkouts.save(1, distance = 4321f, speed = 12f, speeds = listOf(3f, 4f, 5f))
        val (first, second) = workouts()
        assertEquals(listOf(newer, older), listOf(first.workout.id, second.workout.id))
        with(second.workout) {
            // Dividing by 100 000 compares the two daysAgo calls, made moments apart, at
            // 100-second steps. The mean of the speeds 8 and 12 gives the 10 expected below.
            assertEquals(listOf(1234f, 8f, 300f, 70f, 1_800_000L, true, SavedWorkouts.daysAgo(9).time / 100_000),
                    listOf(distance, averageSpeed, calories, weight, duration, active, date.time / 100_000))
        }
        fun columns(route: List<com.allaza.routerunner.db.model.WorkoutLocation>) =
                route.map { listOf(it.latitude, it.longitude, it.speed, it.hasSpeed, it.elevation, it.hasElevation, it.time, it.workoutId) }
        assertEquals(columns(SavedWorkouts.track(older, second.workout.date.time, listOf(1f, 2f), listOf(100f, 101f))), columns(second.locations))
        assertEquals(listOf(3f, 4f, 5f), first.locations.map { it.speed })
        // The mean speed of the saved workouts, which the route's duration rests on.
        assertEquals(10f, off { database().workoutDao().getAverageSpeed() })
        // Subscribed again after another query ran, the workouts still to fix are read anew.
        val toFix = database().workoutDao().observableWorkouts()
        // The same source is subscribed twice around an unrelated query, and both reads must list
        // the same workout ids.
        val firstRead = off { toFix.blockingGet() }
        off { database().workoutDao().getAverageSpeed() }
        assertEquals(firstRead.map { it.workout.id }, off { toFix.blockingGet() }.map { it.workout.id })
    }

    @Test
    fun storedLocationsAreUpdatedInPlaceNeverInsertedTwice() {
        SavedWorkouts.save(1)
        val locations = workouts().single().locations
        locations.forEach { it.hasElevation = true; it.elevation = 55f }
        off { database().workoutLocationDao().update(*locations.toTypedArray()) }
        // save's default track has three fixes (speeds 2, 3 and 4), so all three locations must
        // show the update.
        assertEquals(List(3) { true to 55f }, workouts().single().locations.map { it.hasElevation to it.elevation })
        // Inserting a row that is already stored again breaks its primary key, which SQLite
        // reports as a constraint error.
        assertTrue(runCatching { off { database().workoutLocationDao().insert(locations[0]) } }.exceptionOrNull() is SQLiteConstraintException)
    }
}
