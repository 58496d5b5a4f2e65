/*
 * Checks that startNavigation opens a Google Maps directions view intent for a route. The first
 * point becomes the origin, the last point the destination and the points between become
 * waypoints, while the int argument picks the travel mode.
 */
package com.allaza.routerunner.util

import android.app.Activity
import android.content.Intent
import com.allaza.routerunner.Phone
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationIntentsTest {
    @Test
    fun mapsIntentGoesThroughTheWaypointsInOrder() {
        val route = listOf(LatLng(52.0, 13.0), LatLng(52.1, 13.1), LatLng(52.2, 13.2), LatLng(52.0, 13.3))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        startNavigation(activity, 1, route)
        val intent = Phone.nextActivity()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        with(intent.data!!) {
            assertEquals("https://www.google.com/maps/dir/", toString().substringBefore('?'))
            // The waypoints are joined with '|', and each one ends with it, the last one included.
            // Mode 1 gives bicycling, and below, mode 2 gives driving.
            assertEquals(listOf("1", "bicycling", "52.0,13.0", "52.0,13.3", "52.1,13.1|52.2,13.2|", "navigate"),
                listOf("api", "travelmode", "origin", "destination", "waypoints", "dir_action").map(::getQueryParameter))
        }
        assertEquals("driving", run { startNavigation(activity, 2, route.take(2)); Phone.nextActivity()!!.data!!.getQueryParameter("travelmode") })
    }
}
