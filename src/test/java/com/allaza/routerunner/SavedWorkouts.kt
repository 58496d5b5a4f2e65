package com.allaza.routerunner

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allaza.routerunner.db.AppDatabase
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.db.model.WorkoutLocation
import com.allaza.routerunner.ui.dialog.RouteLoadDialog
import org.junit.Assert.assertEquals
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Workouts as RunService saves them, stored through the app's own database; and what a screen shows. */
object SavedWorkouts {
    /** The app's database, as its Dagger component injects it into a fragment. */
    fun database(): AppDatabase = RouteLoadDialog().also { Phone.app.supportFragmentInjector().inject(it) }.database

    /** Room refuses the main thread, so database work runs on a thread of its own. */
    fun <T> off(work: () -> T): T {
        var result: Result<T>? = null
        thread { result = runCatching(work) }.join()
        return result!!.getOrThrow()
    }

    /** A track going north from (52.5, 13.4) at [speeds] (m/s), a fix every 10 s, GPS altitudes from 30 m, with [elevations] if given. */
    fun track(workoutId: Long, start: Long, speeds: List<Float>, elevations: List<Float>? = null): List<WorkoutLocation> {
        var lat = 52.5
        return speeds.mapIndexed { i, speed ->
            WorkoutLocation("gps", 5f, true, 30.0 + i, elevations != null, elevations?.get(i) ?: 0f, lat, 13.4,
                    true, speed, start + i * 10_000L, workoutId).also { lat += speed * 10 / 111_195.0 }
        }
    }

    fun daysAgo(days: Int) = Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days.toLong()))

    /** Saves a workout of [days] days ago with its track, as RunService does, and returns its id. */
    fun save(days: Int, distance: Float = 5000f, speed: Float = 10f, speeds: List<Float> = listOf(2f, 3f, 4f),
             elevations: List<Float>? = null): Long = off {
        val db = database()
        val date = daysAgo(days)
        val id = db.workoutDao().insert(Workout(date, distance, 1_800_000L, speed, 300f, 70f, true))
        db.workoutLocationDao().insert(*track(id, date.time, speeds, elevations).toTypedArray())
        id
    }

    /** The visible texts of a view and its children, in drawing order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Imperial units, set in the preferences the settings screen writes. */
    fun useMiles() = Phone.app.run {
        getSharedPreferences(getString(R.string.preferences_name), 0).edit().putString(getString(R.string.preferences_group_information_measurement_system_key),
                getString(R.string.preferences_measurement_system_value_imperial)).commit()
    }

    /** The file that the next share chooser carries through the app's FileProvider, or null when none comes. */
    fun sharedFile(): File? {
        var next: Intent? = null
        runCatching { Phone.waitFor { Phone.nextActivity().also { next = it } != null } }
        val chooser = next ?: return null
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.allaza.routerunner.fileprovider/workouts/${uri.lastPathSegment}", uri.toString())
        return File(Phone.app.filesDir, "workouts/" + uri.lastPathSegment)
    }
}
