package com.allaza.routerunner.ui.map

import android.support.design.widget.BottomSheetBehavior
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatSpinner
import android.view.View
import android.widget.EditText
import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.ui.dialog.CustomRouteDialogFragment
import com.allaza.routerunner.ui.dialog.RandomRouteDialog
import com.allaza.routerunner.ui.route.item.StartRow
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import android.graphics.PointF
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.allaza.routerunner.ui.route.item.WaypointRow
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.DirectionsServer
import java.util.Date
import java.util.concurrent.TimeUnit

/** Jobs 4 to 8 of JOBS.md, each from the main screen through the app's own classes and the directions server. */
@RunWith(RobolectricTestRunner::class)
class RouteJobsTest {
    private lateinit var server: DirectionsServer

    @Before
    fun startServer() {
        server = Phone.startServer()
    }

    @After
    fun stopServer() {
        server.stop()
        RxJavaPlugins.reset()
    }

    private fun RouteScreen.randomRoute(km: String, method: Int, tick: () -> Unit = {}) {
        choose(WaypointRow::class.java)
        val dialog = dialog<RandomRouteDialog>() as AlertDialog
        dialog.findViewById<EditText>(R.id.fragment_route_random_et_distance)!!.setText(km)
        dialog.findViewById<AppCompatSpinner>(R.id.fragment_route_random_sp_method)!!.setSelection(method)
        load(tick) { dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
    }

    @Test
    fun randomRouteShowsLoopOnMapAndSheet() {
        val screen = RouteScreen()
        // One saved workout at 10 km/h sets the duration.
        screen.database.workoutDao().insert(Workout(Date(), 5000f, 1_800_000, 10f, 300f, 70f, false))
        for ((km, method) in listOf("3" to 0, "5" to 1)) {
            screen.randomRoute(km, method)
            val distance = Regex("[0-9.]+").find(screen.text(R.id.fragment_route_bottom_sheet_summary_distance))!!.value.toFloat()
            assertTrue("$distance km for $km", distance >= km.toFloat() * 0.95f && distance < km.toFloat() * 2)
            val (h, m, s) = screen.text(R.id.fragment_route_bottom_sheet_summary_duration).substringAfter(": ").split(":").map { it.toInt() }
            assertEquals(distance / 10 * 3600, (h * 3600 + m * 60 + s).toFloat(), 20f)
            assertEquals(method == 0, screen.main.findViewById<View>(R.id.fragment_route_bottom_sheet_summary_warning).visibility == View.VISIBLE)
            Phone.waitFor { screen.markers.size == screen.main.getWaypoints().size }
            val titles = screen.markers.map { it.title }
            assertEquals("Start", titles.first())
            assertEquals("Finish", titles.last())
            assertEquals((1 until titles.size - 1).map { "Waypoint $it" }, titles.subList(1, titles.size - 1))
            assertEquals(screen.main.getWaypoints().size, screen.polylines.single().points.size)
            assertEquals(titles.size - 1, screen.steps.adapter!!.itemCount)
            // A loop from the set location; the camera fits it, centred on its bounds.
            assertEquals(listOf(screen.start, screen.start), listOf(screen.markers.first().position, screen.markers.last().position))
            val camera = screen.map.cameraPosition
            val lats = screen.markers.map { it.position.latitude }
            val lngs = screen.markers.map { it.position.longitude }
            assertEquals((lats.min() + lats.max()) / 2, camera.target.latitude, 0.003)
            assertEquals((lngs.min() + lngs.max()) / 2, camera.target.longitude, 0.003)
            assertTrue(camera.zoom in 10f..15f)
        }
        // Reroll loads a new loop; close hides the sheet and clears the map.
        val before = screen.markers
        screen.main.findViewById<View>(R.id.fragment_route_bottom_sheet_summary_reroll).performClick()
        Phone.waitFor { screen.markers.isNotEmpty() && screen.markers.none { it in before } }
        screen.main.findViewById<View>(R.id.fragment_route_bottom_sheet_summary_close).performClick()
        Phone.idle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, screen.sheet.state)
        assertTrue(screen.markers.isEmpty() && screen.polylines.isEmpty())
        // A status other than OK is retried 3 times 10 s apart, then its text shows in the sheet.
        val time = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { time }
        server.forcedStatus = "OVER_QUERY_LIMIT"
        screen.randomRoute("3", 0) { time.advanceTimeBy(10, TimeUnit.SECONDS) }
        assertEquals("Error: OVER_QUERY_LIMIT", screen.text(R.id.fragment_route_bottom_sheet_summary_duration))
        assertEquals("No route found", screen.text(R.id.fragment_route_bottom_sheet_summary_distance))
        server.stop()
        screen.randomRoute("3", 0)
        assertTrue(screen.text(R.id.fragment_route_bottom_sheet_summary_duration).startsWith("Error: Failed to connect"))
    }

    @Test
    fun customRouteFollowsMapEdits() {
        val screen = RouteScreen()
        screen.choose(StartRow::class.java)
        val dialog = screen.dialog<CustomRouteDialogFragment>() as AlertDialog
        dialog.findViewById<AppCompatSpinner>(R.id.fragment_route_custom_sp_method)!!.setSelection(1)
        screen.load { dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        Phone.waitFor { screen.markers.size == 2 }
        assertEquals(listOf(screen.start, screen.start), screen.markers.map { it.position })
        // Each long press in the free band under the route adds a waypoint before the finish, up to 10 markers.
        val band = screen.mapView.height - 20f
        for (n in 3..10) {
            val point = PointF(screen.mapView.width * n / 12f, band)
            screen.load { screen.touch(point, long = true) }
            Phone.waitFor { screen.markers.size == n }
            assertEquals(screen.start, screen.markers.last().position)
        }
        screen.touch(PointF(screen.mapView.width / 2f, band), long = true)
        assertEquals(10, screen.markers.size)
        assertEquals("You can add at most 8 waypoints.", screen.views(screen.main.window.decorView)
            .single { it.id == android.support.design.R.id.snackbar_text }.let { (it as TextView).text.toString() })
        // Dragging a marker requests the route through its new place.
        val dragged = screen.markers[4]
        val old = dragged.position
        screen.load { screen.touch(screen.onIcon(dragged), PointF(screen.mapView.width / 2f, band - 8), long = true) }
        Phone.waitFor { screen.markers.size == 10 && screen.markers[4].position == dragged.position }
        assertTrue(old !in screen.markers.map { it.position })
        // The info window offers remove above two markers, and search, which moves the marker to the chosen place.
        fun infoWindow(marker: Marker): AlertDialog {
            screen.touch(screen.onIcon(marker))
            screen.touch(screen.screenPoint(marker.position).apply { y -= screen.icon(marker).height + 30 })
            return ShadowDialog.getLatestDialog() as AlertDialog
        }
        val removed = screen.markers[3].position
        screen.load { infoWindow(screen.markers[3]).getButton(AlertDialog.BUTTON_NEUTRAL).performClick() }
        Phone.waitFor { screen.markers.size == 9 }
        assertTrue(removed !in screen.markers.map { it.position })
        infoWindow(screen.markers[2]).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Phone.idle()
        val search = shadowOf(screen.main).nextStartedActivityForResult
        val place = Robolectric.buildActivity(PlaceAutocompleteActivity::class.java, search.intent).setup().get()
        place.findViewById<EditText>(android.R.id.edit).setText("52.53,13.41")
        place.findViewById<View>(android.R.id.button1).performClick()
        screen.load { shadowOf(screen.main).receiveResult(search.intent, shadowOf(place).resultCode, shadowOf(place).resultIntent) }
        Phone.waitFor { screen.markers.size == 9 && screen.markers[2].position == LatLng(52.53, 13.41) }
    }
}
