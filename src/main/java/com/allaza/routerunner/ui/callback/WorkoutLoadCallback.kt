/*
 * Hands a WorkoutRoute to a listener through one callback.
 */
package com.allaza.routerunner.ui.callback

import com.allaza.routerunner.db.model.WorkoutRoute

interface WorkoutLoadCallback {

    fun onWorkoutLoaded(workout: WorkoutRoute)
}
