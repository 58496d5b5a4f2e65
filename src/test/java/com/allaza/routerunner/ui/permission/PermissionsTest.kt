/*
 * Tests the gate activity that asks for location permission. They cover denial and the route to
 * app settings, and moving old workout and route strings from the default shared preferences into
 * the Room database before the main screen opens. They also check that the main screen sends the
 * user back to the gate when permission is missing. Old data is written in the text format that
 * record builds, a gate is launched, and opened waits for whatever activity it starts next. Only
 * then is the database read, through a RunService injected with the app's own dependencies, so the
 * test sees what the app wrote.
 */
package com.allaza.routerunner.ui.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v7.preference.PreferenceManager
import android.view.View
import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import com.allaza.routerunner.db.AppDatabase
import com.allaza.routerunner.service.RunService
import com.allaza.routerunner.ui.main.MainActivity
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    /**
     * The points go through encode and decode so they equal what the import decodes from encoded
     * polylines; raw coordinates would differ past the fifth decimal and fail equals.
     */
    private val park = rounded(LatLng(52.52, 13.405), LatLng(52.53, 13.41), LatLng(52.525, 13.42))
    private val river = rounded(LatLng(48.85, 2.35), LatLng(48.86, 2.34))
    private val oldPrefs get() = PreferenceManager.getDefaultSharedPreferences(Phone.app)
    /**
     * A new RunService is built and injected on each read only to reach its database; it is never
     * started.
     */
    private val database: AppDatabase get() = RunService().also { Phone.app.serviceInjector().inject(it) }.database

    /** The points as an encoded polyline keeps them, to 1e-5 degrees. */
    private fun rounded(vararg points: LatLng) = PolyUtil.decode(PolyUtil.encode(points.toList()))

    /**
     * One old workout record: eight fields joined by "_,_", with dashes where the import result is
     * not asserted, and the path carried as the encoded polyline at the end of a static-map URL.
     * Records are joined by ";" and routes by "_;_" below.
     */
    private fun record(date: String, time: String, distance: String, speed: String, kcal: String, path: List<LatLng>) =
            listOf(date, time, distance, speed, "-", kcal, "-",
                    "https://maps.googleapis.com/maps/api/staticmap?size=600x300&path=enc:" + PolyUtil.encode(path))
                    .joinToString("_,_")

    /** The name of the activity the gate opens once its work is done. */
    private fun opened(): String {
        // Filled from inside the wait's lambda, since waitFor only returns once the condition
        // holds.
        var next: Intent? = null
        // Polls because the gate starts its next activity only after its background work finishes.
        Phone.waitFor { Phone.nextActivity()?.also { next = it } != null }
        return next!!.component!!.className
    }

    /**
     * Builds and runs a new gate; location must already be granted, or it stops at the retry
     * prompt instead of importing.
     */
    private fun gateOpens() = Robolectric.buildActivity(PermissionsActivity::class.java).setup().let { opened() }

    /**
     * Searches the whole window by displayed text; returns null when no view matches.
     */
    private fun Activity.find(text: String): View? {
        val found = ArrayList<View>()
        window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull()
    }

    @Test
    fun withoutPermissionRetryAsksAndDenialOffersAppSettings() {
        val gate = Robolectric.buildActivity(PermissionsActivity::class.java).setup().get()
        // The progress bar stays invisible and no activity starts, so nothing runs before
        // permission is given.
        assertEquals(View.INVISIBLE, gate.findViewById<View>(R.id.activity_permissions_pb).visibility)
        val retry = gate.findViewById<View>(R.id.activity_permissions_tv_retry)
        assertEquals(View.VISIBLE, retry.visibility)
        assertEquals(null, Phone.nextActivity())

        // Retry must ask for fine location alone; the denial is then delivered by calling the
        // result callback by hand.
        retry.performClick()
        val request = shadowOf(gate).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED))
        Phone.idle()
        assertTrue(gate.find(gate.getString(R.string.permissions_message))!!.isShown)
        gate.find(gate.getString(R.string.permissions_settings))!!.performClick()
        val settings = Phone.nextActivity()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:com.allaza.routerunner"), settings.data)
    }

    @Test
    fun grantedImportsOldWorkoutsAndRoutesThenOpensMain() {
        // commit, not apply, so the values are written before the gate reads them. The metric
        // record uses a comma decimal separator, and the imperial one uses "mi", "mph" and "cal".
        oldPrefs.edit()
                .putString("preferences_weight", "176")
                .putString("workouts", record("2018/05/01", "00:30:00", "5,00 km", "10,00 km/h", "350 kcal", park) + ";" +
                        record("2018/05/02", "01:00:00", "3.10 mi", "6.2 mph", "300 cal", river))
                .putString("savedRoutes", "Park_,_" + PolyUtil.encode(park) + "_;_River_,_" + PolyUtil.encode(river))
                .commit()
        val gate = Robolectric.buildActivity(PermissionsActivity::class.java).setup().get()
        gate.findViewById<View>(R.id.activity_permissions_tv_retry).performClick()
        val request = shadowOf(gate).lastRequestedPermission
        // The permission request shows up as a started activity with this action, ahead of the
        // main screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Phone.nextActivity()!!.action)
        // The grant is set on the app as well as passed in the result array.
        Phone.grantLocation()
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(View.VISIBLE, gate.findViewById<View>(R.id.activity_permissions_pb).visibility)
        assertEquals(MainActivity::class.java.name, opened())
        assertFalse(oldPrefs.contains("workouts") || oldPrefs.contains("savedRoutes"))

        val day = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        // The record with the later date comes first in this list, so the destructuring picks mi,
        // then km.
        val (mi, km) = database.workoutDao().flowableWorkouts().blockingFirst()
        with(km.workout) {
            assertEquals(day.parse("2018/05/01"), date)
            // Metric record: "5,00 km" becomes 5000 m, 10 km/h stays 10, and 30 minutes becomes
            // 1,800,000 ms. The weight 176 is kept as is.
            assertEquals(listOf(5000f, 10f, 350f, 176f), listOf(distance, averageSpeed, calories, weight))
            assertEquals(1_800_000L, duration)
        }
        with(mi.workout) {
            assertEquals(day.parse("2018/05/02"), date)
            // Imperial record: 3.10 mi / 0.621371 is about 4989 m, and 6.2 mph is about 9.98 km/h.
            // The weight 176 lb is about 79.8 kg.
            assertEquals(3.1f / 0.621371f * 1000, distance, 0.01f)
            assertEquals(6.2f / 0.621371f, averageSpeed, 0.001f)
            assertEquals(300f, calories)
            assertEquals(176 * 0.453592f, weight, 0.001f)
            assertEquals(3_600_000L, duration)
        }
        assertEquals(park, km.locations.map { it.latLng })
        assertEquals(river, mi.locations.map { it.latLng })

        // Run on the io scheduler because Room refuses queries on the main thread unless allowed.
        val routes = Single.fromCallable { database.routeDao().getAllSummaries() }.subscribeOn(Schedulers.io()).blockingGet()
        assertEquals(listOf("Park", "River"), routes.map { it.route.name })
        assertEquals(listOf(park, river), routes.map { detail -> detail.waypoints.map { it.latlng } })
    }

    @Test
    fun eachPartAloneIsImportedOnceAndUnparsableRecordKeepsTheOldData() {
        Phone.grantLocation()
        oldPrefs.edit().putString("preferences_weight", "80").commit()
        // Weight alone still leads to the main screen, removes its key, and creates no workouts.
        assertEquals(MainActivity::class.java.name, gateOpens())
        assertFalse(oldPrefs.contains("preferences_weight"))
        assertTrue(database.workoutDao().flowableWorkouts().blockingFirst().isEmpty())

        // Workouts alone, more than zip's prefetch of 128, then routes alone.
        oldPrefs.edit().putString("workouts", List(130) { record("2018/05/01", "00:30:00", "5 km", "10 km/h", "350 kcal", park) }
                .joinToString(";")).commit()
        assertEquals(MainActivity::class.java.name, gateOpens())
        // Routes alone in a later launch; the 130 workouts imported before are not duplicated.
        oldPrefs.edit().putString("savedRoutes", "Park_,_" + PolyUtil.encode(park)).commit()
        assertEquals(MainActivity::class.java.name, gateOpens())
        assertFalse(oldPrefs.contains("workouts") || oldPrefs.contains("savedRoutes"))
        assertEquals(130, database.workoutDao().flowableWorkouts().blockingFirst().size)
        val routes = Single.fromCallable { database.routeDao().getAllSummaries() }.subscribeOn(Schedulers.io()).blockingGet()
        assertEquals(listOf("Park"), routes.map { it.route.name })

        // A record cut short after three fields fails to parse, so the workouts string stays in
        // preferences and the count stays 130.
        val broken = "2018/05/03_,_00:10:00_,_1 km"
        oldPrefs.edit().putString("workouts", broken).putString("savedRoutes", "Park_,_" + PolyUtil.encode(park)).commit()
        assertEquals(MainActivity::class.java.name, gateOpens())
        assertEquals(broken, oldPrefs.getString("workouts", null))
        assertEquals(130, database.workoutDao().flowableWorkouts().blockingFirst().size)
    }

    @Test
    fun mainWithoutPermissionGoesBackToTheGate() {
        // Booted without granting location: main starts the gate as a new task that clears the old
        // one, and finishes itself.
        Phone.boot()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val gate = Phone.nextActivity()!!
        assertEquals(PermissionsActivity::class.java.name, gate.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, gate.flags)
        assertTrue(main.isFinishing)
    }
}
