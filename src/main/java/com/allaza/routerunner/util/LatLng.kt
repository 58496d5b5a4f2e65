package com.allaza.routerunner.util

import com.google.android.gms.maps.model.LatLng

/**
 * Joins latitude and longitude with a comma and no space; Kotlin number formatting always uses '.' as the decimal
 * point.
 */
fun LatLng.toQueryString(): String = "$latitude,$longitude"
