/*
 * Builds Directions request parameters from a point list and checks the exact map. The first point
 * is the origin and the last the destination; inner points become encoded via waypoints joined by
 * '|'. Units pass through unchanged, the language comes from the default locale, and the travel
 * mode is chosen by index.
 */
package com.allaza.routerunner.maps.directions

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DirectionsHelperTest {
    private val points = listOf(LatLng(52.52, 13.405), LatLng(52.53, 13.41), LatLng(52.51, 13.42), LatLng(52.5, 13.4))

    @Test
    fun firstAndLastAreEndsAndTheRestViaPoints() {
        val params = DirectionsHelper.buildDirectionsParams(1, points, "imperial")
        // Each via point is its own one-point encoded polyline between "via:enc:" and ":". The two
        // inner points of four give two entries.
        val via = points.subList(1, 3).joinToString("|") { "via:enc:${PolyUtil.encode(listOf(it))}:" }
        assertEquals(mapOf("origin" to "52.52,13.405", "destination" to "52.5,13.4", "mode" to "bicycling",
            "waypoints" to via, "units" to "imperial", "language" to Locale.getDefault().language), params)
        // Two points have no via points; the travel mode follows the spinner's order, other values send none.
        val pair = points.take(2)
        assertEquals("", DirectionsHelper.buildDirectionsParams(0, pair, "metric")["waypoints"])
        assertEquals(listOf("walking", "driving"), listOf(0, 2).map { DirectionsHelper.buildDirectionsParams(it, pair, "metric")["mode"] })
        // Index 3 has no mode, so the key is absent rather than present and empty.
        assertFalse("mode" in DirectionsHelper.buildDirectionsParams(3, pair, "metric"))
    }
}
