package com.allaza.routerunner.maps.directions

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.allaza.routerunner.db.model.WorkoutLocation
import java.util.Locale

class DirectionsHelper {

    companion object {

        /**
         * Picks about 50 evenly spaced entries of [locations], encodes them in polyline
         * format and returns the picked **index values** together with the "locations"
         * parameter in a [Pair].
         */
        fun encodeLocations(locations: List<WorkoutLocation>): Pair<List<Int>, Map<String, String>> {
            val locationsParam: MutableMap<String, String> = hashMapOf()
            val indices: MutableList<Int> = mutableListOf()
            val polyString = StringBuilder()
            // With 120 locations the step is 2.4, so indices 0, 2, 5, 7, 10, … are kept, for 50 in
            // total. With 50 or fewer, every entry is kept.
            val step = if (locations.size > 50) {
                locations.size / 50f
            } else {
                1f
            }
            var j = 0f
            val trimmedLocations = locations
                .filterIndexed { i, _ ->
                    if (i == Math.round(j)) {
                        indices.add(i)
                        j += step
                        true
                    } else {
                        false
                    }
                }
                .map { LatLng(it.latitude, it.longitude) }
            // An empty list still yields the "enc:" prefix, and indices stays empty.
            polyString.append("enc:${PolyUtil.encode(trimmedLocations)}")
            locationsParam["locations"] = polyString.toString()
            return Pair(indices, locationsParam)
        }

        /**
         * Builds the directions request parameters. The first and last waypoints are
         * origin and destination, the others are passed as via points. Travel mode
         * 0 is walking, 1 bicycling and 2 driving; other values set no mode.
         */
        fun buildDirectionsParams(travelMode: Int, waypoints: List<LatLng>, units: String): Map<String, String> {
            val params = hashMapOf<String, String>()
            // first() and last() throw NoSuchElementException on an empty list. A single waypoint
            // serves as both origin and destination, with no via points.
            params["origin"] = waypoints.first().run { "$latitude,$longitude" }
            params["destination"] = waypoints.last().run { "$latitude,$longitude" }
            when (travelMode) {
                0 -> "walking"
                1 -> "bicycling"
                2 -> "driving"
                else -> null
            }?.let {
                params["mode"] = it
            }
            var waypointsValue = StringBuilder()
            waypoints.forEachIndexed { index, location ->
                if (index != 0 && index != waypoints.size - 1) {
                    // Each middle waypoint is encoded on its own. The separator is added before
                    // every entry except the first.
                    waypointsValue.append(buildWaypointParam(waypointsValue.isEmpty(), location))
                }
            }
            // Set even when there are no middle waypoints, in which case it is an empty string.
            params["waypoints"] = waypointsValue.toString()
            params["units"] = units
            // Follows the device's default locale at the time of the call.
            params["language"] = Locale.getDefault().language
            return params
        }

        private fun buildWaypointParam(isFirst: Boolean, waypoint: LatLng): String {
            val param = StringBuilder()
            if (!isFirst) param.append("|")
            param.append("via:enc:${PolyUtil.encode(listOf(waypoint))}:")
            return param.toString()
        }
    }
}
