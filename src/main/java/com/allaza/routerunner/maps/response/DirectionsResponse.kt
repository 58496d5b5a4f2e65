/*
 * Gson model of a directions reply: routes hold legs, legs hold steps, and the levels carry
 * distances, locations, an encoded overview polyline and bounds. The parsed fields have private
 * setters, so only deserialization fills them, and each stays null when its key is absent.
 */
package com.allaza.routerunner.maps.response

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.allaza.routerunner.util.ComparableItem

class DirectionsResponse {

    @SerializedName("status")
    var status: String? = null
        private set

    @SerializedName("routes")
    var routes: List<Route>? = null
        private set

    /**
     * True only for the exact status string "OK"; a missing status gives false.
     */
    val isStatusOk: Boolean
        get() = status == "OK"


    class Route {

        @SerializedName("legs")
        var legs: List<Leg>? = null
            private set

        @SerializedName("overview_polyline")
        var overviewPolyline: Polyline? = null
            private set

        @SerializedName("bounds")
        var bounds: Bounds? = null
            private set

        @SerializedName("warnings")
        var warnings: List<String>? = null
            private set
    }

    class Leg {

        @SerializedName("steps")
        var steps: List<Step>? = null
            private set

        @SerializedName("distance")
        var distance: Distance? = null
            private set

    }

    class Step : ComparableItem {

        /**
         * Unlike the parsed fields it has a public setter, so it can change after parsing; it
         * starts as false.
         */
        var highlighted: Boolean = false

        @SerializedName("distance")
        var distance: Distance? = null
            private set

        @SerializedName("start_location")
        var startLocation: Location? = null
            private set

        @SerializedName("html_instructions")
        var htmlInstructions: String? = null
            private set

    }

    class Polyline {

        /**
         * Encoded polyline text kept exactly as received; nothing in this class decodes it.
         */
        @SerializedName("points")
        var points: String? = null
            private set

    }

    class Distance {

        @SerializedName("value")
        var value: Int? = null
            private set

        @SerializedName("text")
        var text: String? = null
            private set

    }

    class Location {

        /**
         * Read as Float, so coordinates are held at single precision until toLatLng widens them to
         * Double.
         */
        @SerializedName("lat")
        private val lat: Float? = null

        @SerializedName("lng")
        private val lng: Float? = null

        /**
         * Returns null unless both coordinates were present, so callers get either a whole point
         * or none.
         */
        fun toLatLng(): LatLng? {
            if (lat == null || lng == null) {
                return null
            }
            return LatLng(lat.toDouble(), lng.toDouble())
        }

    }

    class Bounds {

        @SerializedName("southwest")
        var southwest: Location? = null
            private set

        @SerializedName("northeast")
        var northeast: Location? = null
            private set

    }

}
