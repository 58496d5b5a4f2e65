/*
 * Adds margins around list rows depending on which delegate's holder backs each child, so workout,
 * summary, headline and ad rows are spaced differently. Both margins are read from dimension
 * resources once, when the decoration is constructed.
 */
package com.allaza.routerunner.ui.spacing

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.allaza.routerunner.R
import com.allaza.routerunner.adapter.AdBannerDelegate
import com.allaza.routerunner.ui.delegates.WorkoutHeadlineDelegate
import com.allaza.routerunner.ui.delegates.WorkoutItemDelegate
import com.allaza.routerunner.ui.delegates.WorkoutOverallDelegate

internal class SpacingItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val topBottomMargin: Int = context.resources.getDimensionPixelOffset(R.dimen.workout_fragment_item_margin_topbottom)
    private val startEndMargin: Int = context.resources.getDimensionPixelOffset(R.dimen.workout_fragment_item_margin_startend)

    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        // Offsets follow the holder class, so any row type without its own branch, including the
        // empty row, gets the default offsets.
        val viewHolder: RecyclerView.ViewHolder? = parent?.getChildViewHolder(view)
        if (viewHolder is WorkoutItemDelegate.WorkoutItemViewHolder) {
            outRect?.set(startEndMargin, topBottomMargin, startEndMargin, topBottomMargin)
        } else if (viewHolder is WorkoutOverallDelegate.OverallViewHolder) {
            // There is no top margin, so the row sits directly under the one above; with an 8 px
            // margin, a workout row below it still leaves a 16 px gap, 8 px from each side.
            outRect?.set(startEndMargin, 0, startEndMargin, topBottomMargin)
        } else if (viewHolder is WorkoutHeadlineDelegate.HeadlineViewHolder) {
            outRect?.set(startEndMargin, topBottomMargin, startEndMargin, topBottomMargin)
        } else if (viewHolder is AdBannerDelegate.AdBannerViewHolder) {
            outRect?.set(0, topBottomMargin, 0, topBottomMargin)
        } else {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }
}
