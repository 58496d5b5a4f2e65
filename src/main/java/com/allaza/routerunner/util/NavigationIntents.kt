/*
 * Builds a Google Maps directions URL from a travel mode code and an ordered list of points, then
 * opens it with an ACTION_VIEW intent. The first point becomes the origin, the last becomes the
 * destination, and any points in between form the waypoints parameter.
 */
package com.allaza.routerunner.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.maps.model.LatLng

/**
 * Starts Google Maps turn-by-turn navigation along the given waypoints.
 */
fun startNavigation(context: Context, mode: Int, waypoints: List<LatLng>) {
    // Compose base url
    val builder = Uri.Builder().scheme("https").authority("www.google.com")
            .appendPath("maps").appendPath("dir").appendPath("").appendQueryParameter("api", "1")

    // Append travel mode
    val travelMode = when (mode) {
        // Only codes 0, 1 and 2 are accepted; any other value throws before an intent is sent.
        0 -> "walking"
        1 -> "bicycling"
        2 -> "driving"
        else -> throw IllegalArgumentException("Unknown travel mode requested $mode")
    }
    builder.appendQueryParameter("travelmode", travelMode)

    // Add waypoints
    val waypointsBuilder = StringBuilder()
    waypoints.forEachIndexed { index, latLng ->
        if (index == 0) {
            builder.appendQueryParameter("origin", latLng.toQueryString())
        } else if (index == waypoints.lastIndex) {
            builder.appendQueryParameter("destination", latLng.toQueryString())
        } else {
            // Each middle point gets a trailing "|", so points A, B, C give origin A, destination
            // C and waypoints "B|"; a single point sets only the origin.
            waypointsBuilder.append(latLng.toQueryString()).append("|")
        }
    }
    builder.appendQueryParameter("waypoints", waypointsBuilder.toString())

    // Autostart
    builder.appendQueryParameter("dir_action", "navigate")

    // Request Google Maps
    context.startActivity(Intent(Intent.ACTION_VIEW, builder.build()))
}
