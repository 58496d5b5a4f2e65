package com.allaza.routerunner.ui.routesheet

import android.view.View
import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter
import com.allaza.routerunner.util.ComparableItem
import com.allaza.routerunner.ui.route.adapter.RouteBottomStepDelegate

/**
 * A RecyclerView list adapter which can hold route views.
 */
internal class RouteListAdapter(
    routeItems: List<ComparableItem>,
    onClickListener: View.OnClickListener
) : ListDelegationAdapter<List<ComparableItem>>() {

    /**
     * Assigns routeItems to items and registers one step delegate, which gets the shared click
     * listener.
     */
    init {
        items = routeItems
        delegatesManager.addDelegate(RouteBottomStepDelegate(onClickListener))
    }
}
