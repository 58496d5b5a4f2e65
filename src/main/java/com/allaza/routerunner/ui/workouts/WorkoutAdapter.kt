/*
 * Shows a mixed list of ComparableItem rows in a RecyclerView by handing each row to one of five
 * adapter delegates: ad banner, headline, workout, overall totals and empty placeholder. For each
 * item the delegates manager picks the first delegate that accepts it. The list given here can
 * later be swapped with setItems.
 */
package com.allaza.routerunner.ui.workouts

import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter
import com.allaza.routerunner.adapter.AdBannerDelegate
import com.allaza.routerunner.util.ComparableItem
import com.allaza.routerunner.ui.delegates.EmptyWorkoutDelegate
import com.allaza.routerunner.ui.delegates.WorkoutHeadlineDelegate
import com.allaza.routerunner.ui.delegates.WorkoutItemDelegate
import com.allaza.routerunner.ui.delegates.WorkoutOverallDelegate
import com.allaza.routerunner.ui.callback.WorkoutLoadCallback
import com.allaza.routerunner.core.units.UnitsFormatter

class WorkoutAdapter(workoutItems: List<ComparableItem>, workoutClickListener: WorkoutLoadCallback, workoutHelper: UnitsFormatter) : ListDelegationAdapter<List<ComparableItem>>() {
    init {
        items = workoutItems
        delegatesManager.apply {
            addDelegate(AdBannerDelegate())
            addDelegate(WorkoutHeadlineDelegate())
            // The click callback reaches only the workout row delegate; the totals delegate gets
            // just the formatter.
            addDelegate(WorkoutItemDelegate(workoutClickListener, workoutHelper))
            addDelegate(WorkoutOverallDelegate(workoutHelper))
            addDelegate(EmptyWorkoutDelegate())
        }
    }

}
