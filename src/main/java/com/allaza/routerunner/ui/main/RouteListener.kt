/*
 * Callbacks fired when loading finishes and when an origin LatLng is set.
 */
package com.allaza.routerunner.ui.main

import com.google.android.gms.maps.model.LatLng

interface RouteListener {
    fun onLoadingFinished()
    fun onOriginSet(origin: LatLng)
}
