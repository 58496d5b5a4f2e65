/*
 * Runs one test over the workout detail screen in native graphics mode, so views draw into real
 * bitmaps for the shared image. It saves workouts through SavedWorkouts, opens the workout list
 * and clicks its fourth row. It then checks the statistics, map polylines and markers, the chart,
 * the stored elevations, GPX and image sharing, and removal. Private fields of the map objects are
 * read by reflection through field.
 */
package com.allaza.routerunner.ui.workoutdetail

import android.graphics.BitmapFactory
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import com.allaza.routerunner.SavedWorkouts
import com.allaza.routerunner.forgetFileRoots
import com.allaza.routerunner.ui.main.MainActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import lecho.lib.hellocharts.view.LineChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WorkoutDetailFragmentTest {
    /**
     * Returns the private field untyped; callers cast it.
     */
    private fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    @Test
    fun job11_detailShowsStatsRouteAndChartSharesAndRemoves() {
        val server = Phone.startServer()
        try {
            Phone.boot()
            Phone.forgetFileRoots()
            Phone.grantLocation()
            // Thirty speeds cycling from 2 to 8 (2 + i % 7).
            SavedWorkouts.save(2, speeds = (0 until 30).map { 2f + it % 7 })
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            main.findViewById<BottomNavigationView>(R.id.activity_main_bnv).selectedItemId = R.id.menu_bottom_workout
            val list = main.findViewById<RecyclerView>(R.id.fragment_workout_recycler)
            // Waits for four items, then idles so the rows are laid out before the child at index
            // 3 is clicked.
            Phone.waitFor { list.adapter!!.itemCount == 4 }
            Phone.idle()
            list.getChildAt(3).performClick()
            Phone.idle()
            val detail = main.supportFragmentManager.fragments.filterIsInstance<WorkoutDetailFragment>().single()
            val view = detail.view!!
            // The chart's progress view turning GONE marks the detail data as loaded.
            Phone.waitFor { view.findViewById<View>(R.id.fragment_workout_detail_chart_progress).visibility == View.GONE }
            val stats = SavedWorkouts.texts(view.findViewById(R.id.fragment_workout_detail_content))
            // The first text is skipped; 10 km/h gives a pace of 6 minutes per km.
            assertEquals(listOf("5.00 km", "0:30:00", "300 kcal", "10.00 km/h", "6' 00\""), stats.drop(1).take(5))

            val map = field(detail.childFragmentManager.fragments.filterIsInstance<SupportMapFragment>().single(), "map") as GoogleMap
            val polylines = field(map, "polylines") as List<*>
            // Thirty locations give 29 segments, one polyline each; the chart's two lines also
            // hold 29 points each.
            assertEquals(29, polylines.size)
            assertEquals(3, (field(map, "markers") as Map<*, *>).size) // start, 1 km, finish
            val chart = view.findViewById<LineChartView>(R.id.fragment_workout_detail_chart)
            assertEquals(listOf(29, 29), chart.lineChartData.lines.map { it.values.size })
            val stored = SavedWorkouts.off { SavedWorkouts.database().workoutDao().flowableWorkouts().blockingFirst() }
            assertTrue(stored.single().locations.all { it.hasElevation && it.elevation > 0 })

            val toolbar = view.findViewById<Toolbar>(R.id.fragment_workout_detail_toolbar)
            toolbar.menu.performIdentifierAction(R.id.menu_workout_detail_gpx, 0)
            // The GPX file holds one trkpt per stored location, 30 in all.
            assertEquals(30, Regex("<trkpt ").findAll(SavedWorkouts.sharedFile()!!.readText()).count())
            toolbar.menu.performIdentifierAction(R.id.menu_workout_detail_share, 0)
            val image = SavedWorkouts.sharedFile()!!.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            val content = view.findViewById<View>(R.id.fragment_workout_detail_content)
            // The shared image has the content view's size.
            assertEquals(content.width to content.height, image.width to image.height)

            toolbar.menu.performIdentifierAction(R.id.menu_workout_detail_remove, 0)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            Phone.waitFor { list.adapter!!.itemCount == 1 }
            // Removing the workout also deletes its rows in the location table.
            assertEquals(0, SavedWorkouts.off { SavedWorkouts.database().query("SELECT * FROM location", null).use { it.count } })
        } finally {
            server.stop()
        }
    }
}
