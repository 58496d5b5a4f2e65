/*
 * Lists the calls the presenter makes on the workouts screen: rows, loading, error and sharing an
 * exported file.
 */
package com.allaza.routerunner.ui.workouts

import android.net.Uri
import com.allaza.routerunner.util.ComparableItem

interface WorkoutContract {
    interface View {
        fun showWorkouts(workouts: List<ComparableItem>)

        fun showLoading()

        fun showError(throwable: Throwable)

        fun shareFile(uri: Uri)
    }
}
