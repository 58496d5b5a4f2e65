/*
 * Shows a WaypointRow as a clickable card in a RecyclerView of RouteRow items, through the adapter
 * delegates library. The click listener passed in is set once on each card when its holder is
 * created. Binding only writes the current item into the card's tag, so the shared listener learns
 * which row was tapped from the view it gets.
 */
package com.allaza.routerunner.ui.route.binder

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import com.allaza.routerunner.R
import com.allaza.routerunner.ui.route.item.RouteRow
import com.allaza.routerunner.ui.route.item.WaypointRow

/**
 * Delegate of [com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate] that represents the item for a random route
 */
class RouteRandomDelegate(private val onClickListener: View.OnClickListener) : AbsListItemAdapterDelegate<WaypointRow, RouteRow, RouteRandomDelegate.RouteRandomViewHolder>() {

    /** Whether [item] is shown by this delegate */
    override fun isForViewType(item: RouteRow, items: MutableList<RouteRow>, position: Int) = item is WaypointRow

    /** Creates the view holder */
    override fun onCreateViewHolder(parent: ViewGroup): RouteRandomViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.delegate_route_random, parent, false)
        return RouteRandomViewHolder(view).apply {
            // Set when the holder is created, not on bind, so a recycled holder keeps one listener
            // and only its tag changes.
            cardView.setOnClickListener(onClickListener)
        }
    }

    /** Binds [item] to [viewHolder] */
    override fun onBindViewHolder(item: WaypointRow, viewHolder: RouteRandomViewHolder, payloads: MutableList<Any>) {
        // Rewritten on every bind, so after recycling the tag always names the row now on screen.
        viewHolder.cardView.tag = item
    }

    /**
     * [RecyclerView.ViewHolder] of the [RouteRandomDelegate]
     */
    class RouteRandomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: CardView = itemView.findViewById(R.id.delegate_route_random_cv)
    }
}
