package com.allaza.routerunner.ui.workoutdetail

import java.util.concurrent.Callable

/**
 * Callable that returns the given workout ID, used by Rx.
 */
internal class WorkoutIdCallable(
	private val workoutId: Long
) : Callable<Long> {
	/**
	 * Returns the ID fixed at construction, the same on every call.
	 */
	override fun call(): Long {
		return workoutId
	}
}
