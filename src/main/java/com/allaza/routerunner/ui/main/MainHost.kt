/*
 * Declares what views can ask of their hosting screen: the location client, the current route mode
 * and waypoints, starting and stopping tracking, registering run-service and MapView listeners,
 * pushing waypoint or time updates, and deferring an action until the host is ready.
 */
package com.allaza.routerunner.ui.main

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.model.LatLng
import com.allaza.routerunner.service.RunServiceListener

/**
 * Host methods which can be accessed by views
 */
interface MainHost {

    fun getLocationClient(): FusedLocationProviderClient
    fun getRouteMode(): Int
    fun getWaypoints(): MutableList<LatLng>
    fun startTracking()
    fun stopTracking()
    fun addService(service: RunServiceListener)
    fun removeService(service: RunServiceListener)
    fun addView(mapView: MapView)
    fun removeView(mapView: MapView)
    fun updateWaypoints(mode: Int, waypoints: MutableList<LatLng>, origin: LatLng?)
    fun updateTime(mode: Int, time: Long)
    fun setMode(mode: Int)
    fun bindService(service: RunServiceListener)
    fun runOnReady(action: () -> Unit)
}
