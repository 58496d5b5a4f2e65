/*
 * Gson model of an elevation reply: a private status, exposed only through isStatusOk, and results
 * that each hold one optional elevation.
 */
package com.allaza.routerunner.maps.response

import com.google.gson.annotations.SerializedName

class ElevationResponse {

    @SerializedName("status")
    private var status: String? = null

    @SerializedName("results")
    var results: List<ElevationResult>? = null
        private set

    val isStatusOk: Boolean
        get() = status == "OK"

    class ElevationResult {

        @SerializedName("elevation")
        var elevation: Float? = null
            private set
    }

}
