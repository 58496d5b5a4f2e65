/*
 * Nests RouteListener, the callback contract RoutePresenter reports to: loading start, then either
 * the route or the error, each with its waypoints and time flag.
 */
package com.allaza.routerunner.ui.main

import com.google.android.gms.maps.model.LatLng
import com.allaza.routerunner.maps.response.DirectionsResponse

interface RouteView {

    interface RouteListener {
        fun onLoadingStarted()
        fun onRouteLoaded(mode: Int, response: DirectionsResponse, waypoints: List<LatLng>, time: Boolean)
        fun onRouteError(throwable: Throwable, waypoints: List<LatLng>, time: Boolean)
    }
}
