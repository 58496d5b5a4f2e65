/*
 * Callback contract for receiving workout records and run state changes.
 */
package com.allaza.routerunner.service

import com.allaza.routerunner.db.model.Workout

interface RunServiceListener {

    fun onRecordReceived(workoutData: Workout)

    fun onStateChanged(state: RunState)
}
