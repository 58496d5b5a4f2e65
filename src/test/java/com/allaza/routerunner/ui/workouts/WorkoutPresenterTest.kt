/*
 * Checks the row list that the presenter builds from the saved database, with no screen involved.
 * rows attaches a view that only records the list, loads, waits for the first list and detaches.
 * It then names each row by its type, so the tests compare plain strings. An error the presenter
 * reports is thrown into the test.
 */
package com.allaza.routerunner.ui.workouts

import android.net.Uri
import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import com.allaza.routerunner.SavedWorkouts
import com.allaza.routerunner.adapter.BannerItem
import com.allaza.routerunner.core.units.UnitsFormatter
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.ui.model.EmptyItem
import com.allaza.routerunner.ui.model.IdItem
import com.allaza.routerunner.ui.model.LocationSample
import com.allaza.routerunner.ui.model.WorkoutItem
import com.allaza.routerunner.util.ComparableItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkoutPresenterTest {
    /** The rows the presenter builds from the saved workouts, each named by what it shows. */
    private fun rows(): List<String> {
        var items: List<ComparableItem>? = null
        val presenter = WorkoutPresenter(SavedWorkouts.database(), Phone.app, UnitsFormatter(UserPreferences(Phone.app), Phone.app))
        presenter.attachView(object : WorkoutContract.View {
            override fun showWorkouts(workouts: List<ComparableItem>) { items = workouts }
            override fun showLoading() {}
            override fun showError(throwable: Throwable) = throw throwable
            override fun shareFile(uri: Uri) {}
        })
        // The list may arrive after loadWorkouts returns, so it is waited for before the view is
        // detached.
        presenter.loadWorkouts()
        Phone.waitFor { items != null }
        presenter.detachView()
        return items!!.map {
            when (it) {
                is LocationSample -> "total ${it.distance} m ${it.duration} ms ${it.averageSpeed} km/h ${it.calories} kcal"
                is BannerItem -> "banner"
                is EmptyItem -> "empty"
                is IdItem -> Phone.app.getString(it.key)
                is WorkoutItem -> "${it.workout.workout.distance}"
                else -> "?"
            }
        }
    }

    @Test
    fun headlinesComeOnceBeforeTheFirstWorkoutOfEachPeriodUnderTheTotals() {
        // By the first argument, 1 and 6 fall under Last week, 8 and 29 under Last month, and 31
        // and 100 under Older, each group in rising order. The distances add up to 6175 m and six
        // 30-minute runs to 10800000 ms. The speed of 29.166666 is 175 ÷ 6, the mean of the six
        // saved speeds, not 6.175 km over 3 h.
        listOf(31, 1, 8, 100, 6, 29).forEach { SavedWorkouts.save(it, distance = 1000f + it, speed = it.toFloat()) }
        assertEquals(listOf("total 6175.0 m 10800000 ms 29.166666 km/h 1800.0 kcal", "banner",
                "Last week", "1001.0", "1006.0", "Last month", "1008.0", "1029.0", "Older", "1031.0", "1100.0"), rows())
    }

    @Test
    fun workoutsWithoutDistanceGetTheEmptyCardInsteadOfTotalsAndBanner() {
        SavedWorkouts.save(3, distance = 0f)
        assertEquals(listOf("empty", "Last week", "0.0"), rows())
    }
}
