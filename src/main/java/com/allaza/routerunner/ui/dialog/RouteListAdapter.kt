/*
 * Wraps the given RouteRow list in a delegation adapter and registers three delegates, all sharing
 * one click listener, so clicks on every row type are handled by whoever passes that listener in.
 * The list is assigned by reference and is not copied.
 */
package com.allaza.routerunner.ui.dialog

import android.view.View
import com.allaza.routerunner.ui.route.binder.RouteCustomDelegate
import com.allaza.routerunner.ui.route.binder.RouteLoadDelegate
import com.allaza.routerunner.ui.route.binder.RouteRandomDelegate
import com.allaza.routerunner.ui.route.item.RouteRow

class RouteListAdapter(routeItems: List<RouteRow>, onClickListener: View.OnClickListener) :
        com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter<List<RouteRow>>() {
    init {
        // Initialize adapter items
        items = routeItems
        // Setup item delegates per type
        delegatesManager.addDelegate(RouteCustomDelegate(onClickListener))
        delegatesManager.addDelegate(RouteRandomDelegate(onClickListener))
        delegatesManager.addDelegate(RouteLoadDelegate(onClickListener))
    }

}
