/*
 * Runs the route features end to end from the main screen. It covers random loops, a custom route
 * edited on the map, tapping a route step, saving a route, loading and deleting saved routes, and
 * the map following fixes during a run. Each test starts a DirectionsServer that answers the app's
 * requests and a RouteScreen that exposes the map, markers, sheet and database. Both are closed
 * after every test, together with the Rx plugins, since one test installs a TestScheduler. Most
 * actions go through screen.load and are followed by waitFor polls, because routes arrive after
 * the tap.
 */
package com.allaza.routerunner.ui.map

import android.graphics.PointF
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatSpinner
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import com.allaza.routerunner.db.model.Route
import com.allaza.routerunner.db.model.Waypoint
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.ui.dialog.CustomRouteDialogFragment
import com.allaza.routerunner.ui.dialog.RandomRouteDialog
import com.allaza.routerunner.ui.dialog.RouteLoadDialog
import com.allaza.routerunner.ui.dialog.RouteSaveDialog
import com.allaza.routerunner.ui.route.item.StartRow
import com.allaza.routerunner.ui.route.item.StopRow
import com.allaza.routerunner.ui.route.item.WaypointRow
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.DirectionsServer
import java.util.Date
import java.util.concurrent.TimeUnit

/** Jobs 4 to 8 of JOBS.md, each from the main screen through the app's own classes and the directions server. */
@RunWith(RobolectricTestRunner::class)
class RouteJobsTest {
    private lateinit var server: DirectionsServer
    private lateinit var screen: RouteScreen

    @Before
    fun open() {
        server = Phone.startServer()
        screen = RouteScreen()
    }

    @After
    fun close() {
        server.stop()
        // Clears the TestScheduler that the random-route test installs for retries.
        RxJavaPlugins.reset()
        screen.close()
    }

    /** The same points to the 1e-5 degrees the app stores. */
    private fun near(a: List<LatLng>, b: List<LatLng>) = a.size == b.size &&
        a.zip(b).all { (p, q) -> Math.abs(p.latitude - q.latitude) < 1e-5 && Math.abs(p.longitude - q.longitude) < 1e-5 }

    /**
     * The first number in the distance summary, read as kilometres.
     */
    private fun RouteScreen.km() = Regex("[0-9.]+").find(text(R.id.fragment_route_bottom_sheet_summary_distance))!!.value.toFloat()

    /**
     * WaypointRow opens the random-route dialog, and method is the spinner index. tick is passed
     * on to load, so a caller can move a TestScheduler while the route loads.
     */
    private fun RouteScreen.randomRoute(km: String, method: Int, tick: () -> Unit = {}) {
        choose(WaypointRow::class.java)
        val dialog = dialog<RandomRouteDialog>() as AlertDialog
        dialog.findViewById<EditText>(R.id.fragment_route_random_et_distance)!!.setText(km)
        dialog.findViewById<AppCompatSpinner>(R.id.fragment_route_random_sp_method)!!.setSelection(method)
        load(tick) { dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
    }

    @Test
    fun randomRouteShowsLoopOnMapAndSheet() {
        // One saved workout at 10 km/h sets the duration.
        screen.database.workoutDao().insert(Workout(Date(), 5000f, 1_800_000, 10f, 300f, 70f, false))
        for ((km, method) in listOf("3" to 0, "5" to 1)) {
            screen.randomRoute(km, method)
            val distance = screen.km()
            // About that length: the loop grows until it passes 95 %, or stops at 10 points (from 88 % on).
            assertTrue("$distance km for $km", distance in km.toFloat() * 0.85f..km.toFloat())
            // The duration text after ": " is h:m:s. A 3 km loop at 10 km/h should read about
            // 0:18:00, within 20 s.
            val (h, m, s) = screen.text(R.id.fragment_route_bottom_sheet_summary_duration).substringAfter(": ").split(":").map { it.toInt() }
            assertEquals(distance / 10 * 3600, (h * 3600 + m * 60 + s).toFloat(), 20f)
            // The warning shows only for method 0.
            assertEquals(method == 0, screen.view(R.id.fragment_route_bottom_sheet_summary_warning).visibility == View.VISIBLE)
            // Markers appear after the route loads, so the test waits for one marker per waypoint.
            Phone.waitFor { screen.markers.size == screen.main.getWaypoints().size }
            val titles = screen.markers.map { it.title }
            assertEquals(listOf("Start") + (1 until titles.size - 1).map { "Waypoint $it" } + "Finish", titles)
            // The single polyline has as many points as there are waypoints, and the step list has
            // one entry fewer than the markers.
            assertEquals(screen.main.getWaypoints().size, screen.polylines.single().points.size)
            assertEquals(titles.size - 1, screen.steps.adapter!!.itemCount)
            // A loop from the set location; the camera fits it, centred on its bounds and out from the start's zoom 16.
            assertEquals(listOf(screen.start, screen.start), listOf(screen.markers.first().position, screen.markers.last().position))
            val camera = screen.map.cameraPosition
            val lats = screen.markers.map { it.position.latitude }
            val lngs = screen.markers.map { it.position.longitude }
            assertEquals((lats.min() + lats.max()) / 2, camera.target.latitude, 0.003)
            assertEquals((lngs.min() + lngs.max()) / 2, camera.target.longitude, 0.003)
            // The zoom stays below the start's 16 because the camera fits the whole loop.
            assertTrue(camera.zoom in 10f..15.9f)
        }
        // Reroll loads a new loop with the last choice (5 km by bike); close hides the sheet and clears the map.
        val before = screen.markers
        screen.load { screen.view(R.id.fragment_route_bottom_sheet_summary_reroll).performClick() }
        Phone.waitFor { screen.markers.isNotEmpty() && screen.markers.none { it in before } }
        // Reroll keeps 5 km and method 1, so the length is 4.25 to 5 km and no warning shows.
        assertTrue(screen.km() in 4.25f..5f)
        assertEquals(View.GONE, screen.view(R.id.fragment_route_bottom_sheet_summary_warning).visibility)
        screen.view(R.id.fragment_route_bottom_sheet_summary_close).performClick()
        Phone.idle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, screen.sheet.state)
        assertTrue(screen.markers.isEmpty() && screen.polylines.isEmpty())
        // A status other than OK is retried 3 times 10 s apart, then its text shows in the sheet.
        val time = TestScheduler()
        // From here on, retry delays run on time, and load's tick moves it 10 s per call.
        RxJavaPlugins.setComputationSchedulerHandler { time }
        server.forcedStatus = "OVER_QUERY_LIMIT"
        screen.randomRoute("3", 0) { time.advanceTimeBy(10, TimeUnit.SECONDS) }
        // After the retries, the status fills the duration line and the distance line reads No
        // route found.
        assertEquals("Error: OVER_QUERY_LIMIT", screen.text(R.id.fragment_route_bottom_sheet_summary_duration))
        assertEquals("No route found", screen.text(R.id.fragment_route_bottom_sheet_summary_distance))
        server.stop()
        // With the server stopped, the request fails to connect and the error shows without any
        // time being moved.
        screen.randomRoute("3", 0)
        assertTrue(screen.text(R.id.fragment_route_bottom_sheet_summary_duration).startsWith("Error: Failed to connect"))
    }

    @Test
    fun customRouteFollowsMapEdits() {
        // StartRow opens the custom-route dialog, and method 1 is picked before confirming.
        screen.choose(StartRow::class.java)
        val dialog = screen.dialog<CustomRouteDialogFragment>() as AlertDialog
        dialog.findViewById<AppCompatSpinner>(R.id.fragment_route_custom_sp_method)!!.setSelection(1)
        screen.load { dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        Phone.waitFor { screen.markers.size == 2 }
        // Both markers sit on the set location because the route starts and finishes there.
        assertEquals(listOf(screen.start, screen.start), screen.markers.map { it.position })
        // A marker's info window opens its dialog: search, and remove only above two markers.
        fun infoWindow(marker: Marker): AlertDialog {
            screen.touch(screen.onIcon(marker))
            // The second tap lands the icon height plus 30 px above the marker's point, inside its
            // open info window.
            screen.touch(screen.screenPoint(marker.position).apply { y -= screen.icon(marker).height + 30 })
            return ShadowDialog.getLatestDialog() as AlertDialog
        }
        // With only two markers, the remove (neutral) button is GONE.
        infoWindow(screen.markers.last()).apply { assertEquals(View.GONE, getButton(AlertDialog.BUTTON_NEUTRAL).visibility) }.dismiss()
        // Each long press in the free band under the route adds a waypoint before the finish, up to 10 markers.
        val band = screen.mapView.height - 20f
        for (n in 3..10) {
            // x moves across the width in steps of one twelfth, so each press is a new point.
            val point = PointF(screen.mapView.width * n / 12f, band)
            screen.load { screen.touch(point, long = true) }
            Phone.waitFor { screen.markers.size == n }
            // The finish stays on the start position, and every new point goes before it.
            assertEquals(screen.start, screen.markers.last().position)
        }
        // A further press at 10 markers adds nothing, because 10 markers are the start, the finish
        // and 8 waypoints.
        screen.touch(PointF(screen.mapView.width / 2f, band), long = true)
        assertEquals(10, screen.markers.size)
        val snackbarText = screen.views(screen.main.window.decorView).single { it.id == android.support.design.R.id.snackbar_text } as TextView
        assertEquals("You can add at most 8 waypoints.", snackbarText.text.toString())
        // Drawn above the collapsed route sheet, its sibling in the CoordinatorLayout.
        assertTrue((snackbarText.parent.parent as View).z > screen.view(R.id.activity_main_bs).z)
        // Dragging a marker requests the route through its new place.
        val dragged = screen.markers[4]
        val old = dragged.position
        screen.load { screen.touch(screen.onIcon(dragged), PointF(screen.mapView.width / 2f, band - 8), long = true) }
        // Waits until the count is unchanged and the marker at index 4 sits where the dragged
        // marker now is.
        Phone.waitFor { screen.markers.size == 10 && screen.markers[4].position == dragged.position }
        assertTrue(old !in screen.markers.map { it.position })
        // Remove, and search, which moves the marker to the chosen place.
        val removed = screen.markers[3].position
        // Neutral removes marker 3, taking the count from 10 to 9, and its point leaves the route.
        screen.load { infoWindow(screen.markers[3]).getButton(AlertDialog.BUTTON_NEUTRAL).performClick() }
        Phone.waitFor { screen.markers.size == 9 }
        assertTrue(removed !in screen.markers.map { it.position })
        // The positive button starts the place search for a result.
        infoWindow(screen.markers[2]).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Phone.idle()
        val search = shadowOf(screen.main).nextStartedActivityForResult
        val place = Robolectric.buildActivity(PlaceAutocompleteActivity::class.java, search.intent).setup().get()
        // Coordinates are typed into the search field, and the search result is handed back to the
        // main activity.
        place.findViewById<EditText>(android.R.id.edit).setText("52.53,13.41")
        place.findViewById<View>(android.R.id.button1).performClick()
        screen.load { shadowOf(screen.main).receiveResult(search.intent, shadowOf(place).resultCode, shadowOf(place).resultIntent) }
        Phone.waitFor { screen.markers.size == 9 && screen.markers[2].position == LatLng(52.53, 13.41) }
    }

    @Test
    fun tappingStepMovesCameraToItsStart() {
        screen.randomRoute("3", 0)
        Phone.waitFor { screen.markers.size == screen.main.getWaypoints().size }
        // The step at position 1 begins with "Head to". Tapping it centres the camera at zoom 16
        // on the second marker, within 1e-5 degrees.
        val step = screen.steps.findViewHolderForAdapterPosition(1)!!.itemView
        assertTrue(step.findViewById<TextView>(R.id.delegate_route_bottom_step_tv_text).text.startsWith("Head to"))
        step.performClick()
        Phone.idle()
        val camera = screen.map.cameraPosition
        assertEquals(16f, camera.zoom)
        assertEquals(screen.markers[1].position.latitude, camera.target.latitude, 1e-5)
        assertEquals(screen.markers[1].position.longitude, camera.target.longitude, 1e-5)
    }

    @Test
    fun savingRouteStoresItWithWaypoints() {
        screen.randomRoute("3", 1)
        screen.view(R.id.fragment_route_bottom_sheet_summary_save).performClick()
        Phone.idle()
        val dialog = screen.dialog<RouteSaveDialog>() as AlertDialog
        fun save(name: String) {
            dialog.findViewById<EditText>(R.id.fragment_route_save_edittext)!!.setText(name)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            Phone.idle()
        }
        // An empty name keeps the dialog open with an error and stores nothing.
        save("")
        assertTrue(dialog.isShowing)
        assertEquals("Please enter a name", dialog.findViewById<TextInputLayout>(R.id.fragment_route_save_input)!!.error)
        assertTrue(screen.database.routeDao().getAllSummaries().isEmpty())
        // A named save stores the name, method 1 and the current waypoints, compared within 1e-5
        // degrees.
        save("Park loop")
        Phone.waitFor { screen.database.routeDao().getAllSummaries().isNotEmpty() && !dialog.isShowing }
        val saved = screen.database.routeDao().getAllSummaries().single()
        assertEquals(listOf("Park loop", 1), listOf(saved.route.name, saved.route.method))
        assertTrue(near(screen.main.getWaypoints(), saved.waypoints.map { it.latlng }))
    }

    @Test
    fun loadDialogLoadsAndDeletesSavedRoutes() {
        val routes = screen.database.routeDao()
        val park = listOf(screen.start, LatLng(52.53, 13.42), LatLng(52.51, 13.43), screen.start)
        // River has 3 waypoints and Park has 4; both start and end on screen.start.
        for ((name, points) in listOf("River" to listOf(screen.start, LatLng(52.5, 13.4), screen.start), "Park" to park)) {
            val id = routes.insert(Route(name, 0L, 0))
            screen.database.waypointDao().insert(*points.map { Waypoint(it, id) }.toTypedArray())
        }
        fun open(position: Int): AlertDialog {
            // StopRow opens the load dialog, which lists the names in insert order.
            screen.choose(StopRow::class.java)
            val dialog = screen.dialog<RouteLoadDialog>() as AlertDialog
            assertEquals(listOf("River", "Park"), (0 until dialog.listView.count).map { dialog.listView.getItemAtPosition(it) })
            dialog.listView.performItemClick(null, position, position.toLong())
            return dialog
        }
        val load = open(1)
        // Loading Park replaces the markers with Park's points.
        screen.load { load.getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        Phone.waitFor { near(park, screen.markers.map { it.position }) }
        // Neutral on River asks for confirmation, and the confirmation's positive button deletes
        // it.
        open(0).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        Phone.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Phone.waitFor { routes.getAllSummaries().size == 1 }
        assertEquals("Park", routes.getAllSummaries().single().route.name)
        // 7 waypoints were stored and 4 remain, so River's 3 are deleted with it.
        screen.database.query("SELECT COUNT(*) FROM waypoint", null).use { it.moveToFirst(); assertEquals(4, it.getInt(0)) }
    }

    @Test
    fun duringARunTheMapFollowsFixesOnlyWhileItsViewIsThere() {
        fun target(map: GoogleMap) = map.cameraPosition.target.let { listOf(it.latitude, it.longitude) }
        // Tracking starts the run service, and each new location moves the camera to that point.
        screen.main.startTracking()
        Phone.idle()
        Phone.setLocation(52.53, 13.41)
        val shown = screen.map
        assertEquals(listOf(52.53, 13.41), target(shown))
        val fragment = screen.mapFragment
        // Once the fragment is detached, the map held before keeps its old target.
        screen.main.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        Phone.setLocation(52.54, 13.42)
        assertEquals(listOf(52.53, 13.41), target(shown))
        // After reattaching, screen.map is read again and follows the next location.
        screen.main.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        Phone.idle()
        Phone.setLocation(52.55, 13.43)
        assertEquals(listOf(52.55, 13.43), target(screen.map))
        screen.main.stopTracking()
        // Stopping tracking ends the service; waitFor holds until the service is gone.
        Phone.waitFor { Phone.service == null }
    }
}
