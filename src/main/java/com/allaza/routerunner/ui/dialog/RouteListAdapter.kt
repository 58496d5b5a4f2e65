package com.allaza.routerunner.ui.dialog

import android.view.View
import com.allaza.routerunner.ui.route.binder.RouteCustomDelegate
import com.allaza.routerunner.ui.route.binder.RouteLoadDelegate
import com.allaza.routerunner.ui.route.binder.RouteRandomDelegate
import com.allaza.routerunner.ui.route.item.RouteRow

class RouteListAdapter(routeItems: List<RouteRow>, onClickListener: View.OnClickListener) :
        com.a.a.e_2<List<RouteRow>>() {
    /**
     * All delegates share one click listener, which tells the rows apart by their view tag.
     */
    init {
        // Initialize adapter items
        b = routeItems
        // Setup item delegates per type
        a.a(RouteCustomDelegate(onClickListener))
        a.a(RouteRandomDelegate(onClickListener))
        a.a(RouteLoadDelegate(onClickListener))
    }

}
