package com.allaza.routerunner.util

import com.google.android.gms.maps.model.LatLng

/**
 * Joins a and b with a comma and no space; Kotlin number formatting always uses '.' as the decimal
 * point.
 */
fun LatLng.toQueryString(): String = "$a,$b"
