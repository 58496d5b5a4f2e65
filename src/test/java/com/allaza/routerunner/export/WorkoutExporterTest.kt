/*
 * Exports workouts as GPX, as a zip of GPX files and as CSV into the app's files directory, then
 * parses what each returned content URI points to. A URI is mapped back to its file by its last
 * path segment under workouts/. FileProvider's cached roots are cleared before each test because
 * each test gets a fresh files directory.
 */
package com.allaza.routerunner.export

import com.allaza.routerunner.Phone
import com.allaza.routerunner.SavedWorkouts
import com.allaza.routerunner.forgetFileRoots
import com.allaza.routerunner.core.units.UnitsFormatter
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.db.model.WorkoutRoute
import com.allaza.routerunner.prefs.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.w3c.dom.Element
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory

@RunWith(RobolectricTestRunner::class)
class WorkoutExporterTest {
    private val start = 1_500_000_000_000L // 2017-07-14T02:40:00Z

    /**
     * Each route has two fixes 10 s apart with elevations 120.5 and 121, a duration of 3 725 000
     * ms, 12.5 km/h and 99.9 kcal.
     */
    private fun route(start: Long, distance: Float) = WorkoutRoute().apply {
        workout = Workout(Date(start), distance, 3_725_000L, 12.5f, 99.9f, 70f, true)
        locations = SavedWorkouts.track(1, start, listOf(2f, 3f), listOf(120.5f, 121f))
    }

    @Before
    fun setUp() = Phone.forgetFileRoots()

    private fun file(uri: android.net.Uri) = File(Phone.app.filesDir, "workouts/" + uri.lastPathSegment)

    @Test
    fun gpxHoldsEachPointWithElevationAndUtcTimeAndTheZipEachWorkoutsGpx() {
        val route = route(start, 5000f)
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file(route.exportGpx(Phone.app)!!))
        assertEquals("gpx" to "1.1", doc.documentElement.tagName to doc.documentElement.getAttribute("version"))
        // The first time element is expected to be the workout's start, written in UTC with a Z
        // suffix.
        assertEquals("2017-07-14T02:40:00Z", doc.getElementsByTagName("time").item(0).textContent)
        val points = doc.getElementsByTagName("trkpt").let { list -> (0 until list.length).map { list.item(it) as Element } }
        // Coordinates and elevation must match the Double and Float toString forms exactly.
        assertEquals(route.locations.map { listOf(it.latitude.toString(), it.longitude.toString(), it.elevation.toString()) },
                points.map { listOf(it.getAttribute("lat"), it.getAttribute("lon"), it.getElementsByTagName("ele").item(0).textContent) })
        assertEquals(listOf("2017-07-14T02:40:00Z", "2017-07-14T02:40:10Z"), points.map { it.getElementsByTagName("time").item(0).textContent })

        // Zip entries are named by start time in milliseconds. The first entry must equal, as
        // text, a fresh single GPX export of the same route.
        val zip = listOf(route, route(start + 60_000, 3000f)).exportGpxZip(Phone.app)!!
        ZipFile(file(zip)).use { z ->
            assertEquals(2, z.size())
            assertEquals(file(route.exportGpx(Phone.app)!!).readText(), z.getInputStream(z.getEntry("$start.gpx")).reader().readText())
        }
    }

    @Test
    fun csvHasOneRowPerWorkoutInTheSetUnitsWithDecimalCommasAsDots() {
        SavedWorkouts.useMiles()
        val default = Locale.getDefault()
        // A German default locale would write decimals with commas, which the CSV uses between
        // fields. The expected rows show dots, and the default locale is restored in finally so
        // later tests keep theirs.
        Locale.setDefault(Locale.GERMANY)
        val csv = try {
            file(listOf(route(start, 5000f), route(start, 1000f)).exportCsv(Phone.app, UnitsFormatter(UserPreferences(Phone.app), Phone.app))!!).readLines()
        } finally {
            Locale.setDefault(default)
        }
        assertEquals(3, csv.size)
        // The first column is skipped. 5000 m is 3.11 mi and 12.5 km/h is 7.77 mph, so the pace is
        // 60 / 7.767 ≈ 7.72 min per mile, shown as 7' 43". The file has three lines for two
        // workouts, and csv[0] is not checked.
        assertEquals(listOf("3.11 mi", "1:02:05", "7.77 mph", "7' 43\"", "99 kcal"), csv[1].split(',').drop(1))
        assertEquals("0.62 mi", csv[2].split(',')[1])
    }
}
