/*
 * Defines the callbacks RoutePresenter makes on its view: a summary with its step items, an error
 * with waypoints and a reroll flag, or a cleared list.
 */
package com.allaza.routerunner.ui.routesheet

import com.google.android.gms.maps.model.LatLng
import com.allaza.routerunner.util.ComparableItem
import com.allaza.routerunner.ui.route.model.RouteSegment

/**
 * MVP Presenter contracts.
 */
interface RouteContract {

    interface RouteView {

        fun showRoute(routeSummaryModel: RouteSegment, list: List<ComparableItem>)
        fun showError(throwable: Throwable, waypoints: List<LatLng>, showReroll: Boolean)
        fun clearRoute()

    }

}
