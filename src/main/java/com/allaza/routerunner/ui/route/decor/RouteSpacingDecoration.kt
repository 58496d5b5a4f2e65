/*
 * Adds a top gap above each card shown by the three route delegates in a RecyclerView. The gap is
 * read once from a dimension resource, and getItemOffsets picks it by matching the child's view
 * holder type. Any other holder gets the base class offsets.
 */
package com.allaza.routerunner.ui.route.decor

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.allaza.routerunner.R
import com.allaza.routerunner.ui.route.binder.RouteCustomDelegate
import com.allaza.routerunner.ui.route.binder.RouteLoadDelegate
import com.allaza.routerunner.ui.route.binder.RouteRandomDelegate

/**
 * Decoration class to provide paddings to the items in [RecyclerView]
 */
class RouteSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Converted to whole pixels once at construction, so a change to the resource needs a new
     * decoration.
     */
    private val margin = context.resources.getDimensionPixelOffset(R.dimen.route_fragment_item_margin_top)
    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        // Null when parent is null, which falls through to the base class offsets.
        val holder = parent?.getChildViewHolder(view)
        when (holder) {
            is RouteLoadDelegate.RouteLoadViewHolder -> outRect?.set(0, margin, 0, 0)
            is RouteRandomDelegate.RouteRandomViewHolder -> outRect?.set(0, margin, 0, 0)
            is RouteCustomDelegate.RouteCustomViewHolder -> outRect?.set(0, margin, 0, 0)
            else -> super.getItemOffsets(outRect, view, parent, state)
        }
    }
}
