package com.allaza.routerunner.ui.map

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

interface RouteEvents {

    interface RouteCallback {
        /**
         * Points and polygons arrive together in one call.
         */
        fun onRouteLoaded(points: List<Marker>, polygons: List<MarkerOptions>)
    }
}
