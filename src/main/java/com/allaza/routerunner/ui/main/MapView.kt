/*
 * Callbacks a map screen receives: a loaded route with its mode, waypoints and time flag, a load
 * error, a cleared route, a new origin, and loading completion.
 */
package com.allaza.routerunner.ui.main

import com.google.android.gms.maps.model.LatLng
import com.allaza.routerunner.maps.response.DirectionsResponse

interface MapView {
    fun onLoadingFinished()
    fun onRouteLoaded(mode: Int, response: DirectionsResponse, waypoints: List<LatLng>, time: Boolean)
    fun showError(throwable: Throwable, waypoints: List<LatLng>, time: Boolean)
    fun clearRoute()
    fun onOriginSet(origin: LatLng)
}
