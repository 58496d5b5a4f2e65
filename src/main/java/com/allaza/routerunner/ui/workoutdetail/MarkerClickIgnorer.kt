package com.allaza.routerunner.ui.workoutdetail

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

// Consumes every marker click so the map's default marker handling never runs
internal object MarkerClickIgnorer : GoogleMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean {
        // Returning true marks the click as handled, so the map skips its default marker
        // behaviour.
        return true
    }
}
