/*
 * Recomputes one Workout from a fixed four-fix track for several durations. It expects duration as
 * elapsed minus paused time, distance as the sum of Location.distanceTo between neighbouring
 * fixes, speed in km/h, and calories from a MET chosen by speed. A single fix gives zero distance.
 */
package com.allaza.routerunner.db.model

import android.location.Location
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WorkoutTest {
    private fun at(lat: Double) = Location("gps").apply { latitude = lat; longitude = 13.0 }

    @Test
    fun distanceSpeedAndCaloriesFromTheTrack() {
        val track = listOf(52.0, 52.01, 52.03, 52.045).map(::at)
        val metres = track.zipWithNext { a, b -> a.distanceTo(b) }.sum()
        val workout = Workout(Date(), 0f, 0L, 0f, 0f, 70f, true)
        val minute = 60_000L
        // duration is the first time less the second; speed in km/h; kcal = MET (by speed) x kg x h.
        for ((minutes, met) in listOf(30L to 10f, 180L to 2f, 15L to 16f, 40L to 8f)) {
            workout.updateFromLocations(elapsedTime = (minutes + 5) * minute, pausedTime = 5 * minute, locations = track)
            assertEquals(minutes * minute, workout.duration)
            assertEquals(metres, workout.distance, 0.01f)
            assertEquals(metres / 1000f / (minutes / 60f), workout.averageSpeed, 0.001f)
            assertEquals(met * 70f * minutes / 60f, workout.calories, 0.01f)
        }
        workout.updateFromLocations(elapsedTime = minute, pausedTime = 0L, locations = track.take(1))
        assertEquals(0f, workout.distance)
    }
}
