/*
 * Declares the view side of the workout detail screen, which receives route overlays with optional
 * camera bounds, chart data that may be null, and file URIs to share.
 */
package com.allaza.routerunner.ui.workoutdetail

import android.net.Uri
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import lecho.lib.hellocharts.model.LineChartData

interface WorkoutDetailContract {
    interface View {
        fun showRoute(items: List<PolylineOptions>, markers: List<MarkerOptions>, bounds: LatLngBounds?)

        fun showChart(lineChartData: LineChartData?)

        fun shareGpx(uri: Uri)

        fun shareImage(uri: Uri)
    }
}
