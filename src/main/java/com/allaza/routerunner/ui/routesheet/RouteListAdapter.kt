package com.allaza.routerunner.ui.routesheet

import android.view.View
import com.a.a.e_2
import com.allaza.routerunner.util.ComparableItem
import com.allaza.routerunner.ui.route.adapter.RouteBottomStepDelegate

/**
 * A RecyclerView list adapter which can hold route views.
 */
internal class RouteListAdapter(
    routeItems: List<ComparableItem>,
    onClickListener: View.OnClickListener
) : e_2<List<ComparableItem>>() {

    /**
     * Assigns routeItems to b and registers one step delegate, which gets the shared click
     * listener.
     */
    init {
        b = routeItems
        a.a(RouteBottomStepDelegate(onClickListener))
    }
}
