package com.allaza.routerunner.ui.map

import com.google.android.gms.maps.model.e_2
import com.google.android.gms.maps.model.f_2

interface RouteEvents {

    interface RouteCallback {
        /**
         * Points and polygons arrive together in one call.
         */
        fun onRouteLoaded(points: List<e_2>, polygons: List<f_2>)
    }
}
