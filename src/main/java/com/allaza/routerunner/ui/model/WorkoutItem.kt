package com.allaza.routerunner.ui.model

import com.allaza.routerunner.util.ComparableItem
import com.allaza.routerunner.db.model.WorkoutRoute

class WorkoutItem(workoutWithLocations: WorkoutRoute) : ComparableItem {

    val workout = workoutWithLocations

    // Items are the same when they wrap the same workout id
    override fun isSameItem(other: Any): Boolean {
        // The inherited check must also pass, and the is-test smart-casts other before its id is
        // read.
        return super.isSameItem(other) && other is WorkoutItem && other.workout.workout.id == workout.workout.id
    }
}
