/*
 * Retrofit declaration of two GET calls relative to the configured base URL; every map entry is
 * sent as a query parameter and the parsed body arrives once through an RxJava Single.
 */
package com.allaza.routerunner.maps.api

import io.reactivex.Single
import com.allaza.routerunner.maps.response.DirectionsResponse
import com.allaza.routerunner.maps.response.ElevationResponse
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface MapsApi {

    @GET(value = "directions")
    fun fetchDirections(@QueryMap params: Map<String, String>): Single<DirectionsResponse>

    @GET(value = "elevation")
    fun fetchElevation(@QueryMap params: Map<String, String>): Single<ElevationResponse>

}
