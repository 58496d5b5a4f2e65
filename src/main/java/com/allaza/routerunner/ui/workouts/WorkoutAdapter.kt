package com.allaza.routerunner.ui.workouts

import com.a.a.e_2
import com.allaza.routerunner.adapter.AdBannerDelegate
import com.allaza.routerunner.util.ComparableItem
import com.allaza.routerunner.ui.delegates.EmptyWorkoutDelegate
import com.allaza.routerunner.ui.delegates.WorkoutHeadlineDelegate
import com.allaza.routerunner.ui.delegates.WorkoutItemDelegate
import com.allaza.routerunner.ui.delegates.WorkoutOverallDelegate
import com.allaza.routerunner.ui.callback.WorkoutLoadCallback
import com.allaza.routerunner.core.units.UnitsFormatter

/**
 * Registers one delegate per row type the presenter builds. The given list is shown until the
 * fragment replaces it, so a recreated view starts with the last loaded items.
 */
class WorkoutAdapter(routeItems: List<ComparableItem>, workoutClickListener: WorkoutLoadCallback, workoutHelper: UnitsFormatter) : e_2<List<ComparableItem>>() {
    init {
        b = routeItems
        a.apply {
            a(AdBannerDelegate())
            a(WorkoutHeadlineDelegate())
            a(WorkoutItemDelegate(workoutClickListener, workoutHelper))
            a(WorkoutOverallDelegate(workoutHelper))
            a(EmptyWorkoutDelegate())
        }
    }

}
