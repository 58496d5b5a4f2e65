package com.allaza.routerunner.maps.api

import b.a.o
import com.allaza.routerunner.maps.response.DirectionsResponse
import com.allaza.routerunner.maps.response.ElevationResponse
import f.c.f_2
import f.c.j

/**
 * Each call sends all of its query values as one string map.
 */
interface MapsApi {

    @f_2(a = "directions")
    fun fetchDirections(@j params: Map<String, String>): o<DirectionsResponse>

    @f_2(a = "elevation")
    fun fetchElevation(@j params: Map<String, String>): o<ElevationResponse>

}
