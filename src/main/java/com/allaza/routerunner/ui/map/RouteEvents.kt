package com.allaza.routerunner.ui.map

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

interface RouteEvents {

    interface RouteCallback {
        /**
         * Existing markers and the options of new ones arrive together in one call.
         */
        fun onRouteLoaded(markers: List<Marker>, markerOptions: List<MarkerOptions>)
    }
}
