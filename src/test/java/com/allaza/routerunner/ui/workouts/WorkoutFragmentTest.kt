/*
 * Checks the Workouts list as it is laid out on screen: the empty card, the overall card and the
 * rows under their period headlines, the switch to miles, and a stale diff after the fragment's
 * view is recreated. Each test starts from workoutsPage, which waits for the one-row empty state
 * before anything is saved, so later waits on the item count see the saved workouts arrive.
 */
package com.allaza.routerunner.ui.workouts

import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import com.allaza.routerunner.SavedWorkouts
import com.allaza.routerunner.SavedWorkouts.texts
import com.allaza.routerunner.ui.main.MainActivity
import com.allaza.routerunner.ui.model.IdItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkoutFragmentTest {
    /**
     * Matches two digits, a dot, two digits, a dot, four digits, then hours:minutes, so the
     * expected rows need not know when each workout was saved.
     */
    private val date = Regex("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d")

    /** The rows as the list lays them out, each as its texts, date rows without their date. */
    private fun rows(list: RecyclerView): List<List<String>> {
        // Rows are read from the laid-out children, not from the adapter, so every row must fit
        // these fixed 1080 × 8000 px bounds to show up in the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        return (0 until list.childCount).map { texts(list.getChildAt(it)).filterNot { it.matches(date) } }
    }

    /** The main screen on its Workouts page, once the list shows its one row (the empty card). */
    private fun workoutsPage(): MainActivity {
        Phone.boot()
        Phone.grantLocation()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.activity_main_bnv).selectedItemId = R.id.menu_bottom_workout
        Phone.waitFor { main.findViewById<RecyclerView>(R.id.fragment_workout_recycler).adapter!!.itemCount == 1 }
        return main
    }

    @Test
    fun job10_workoutsNewestFirstUnderHeadlinesWithOverallCardAndLiveUnits() {
        val main = workoutsPage()
        val list = main.findViewById<RecyclerView>(R.id.fragment_workout_recycler)
        assertEquals(listOf(listOf(main.getString(R.string.workout_empty))), rows(list))

        SavedWorkouts.save(40, distance = 3000f)
        SavedWorkouts.save(2, distance = 5000f)
        SavedWorkouts.save(12, distance = 4000f)
        Phone.waitFor { list.adapter!!.itemCount == 8 }
        Phone.idle()
        val row = listOf("0:30:00", "300 kcal", "10.00 km/h", "6' 00\"")
        // The overall card sums 3 + 5 + 4 = 12 km, three runs of 0:30:00 to 1:30:00 and 3 × 300
        // kcal. A speed of 10.00 km/h is a pace of 6' 00" per km.
        assertEquals(listOf(listOf("Overall", "12.00 km", "1:30:00", "900 kcal", "10.00 km/h", "6' 00\""), listOf(),
                listOf("Last week"), listOf("5.00 km") + row, listOf("Last month"), listOf("4.00 km") + row,
                listOf("Older"), listOf("3.00 km") + row), rows(list))

        SavedWorkouts.useMiles()
        Phone.idle()
        val miles = rows(list)
        // 12 km ÷ 1.609344 ≈ 7.46 mi, 10 km/h ≈ 6.21 mph, and 6' 00" per km × 1.609344 ≈ 9' 39"
        // per mile. The time and calories stay as they were.
        assertEquals(listOf("Overall", "7.46 mi", "1:30:00", "900 kcal", "6.21 mph", "9' 39\""), miles[0])
        assertEquals(listOf("3.11 mi", "0:30:00", "300 kcal", "6.21 mph", "9' 39\""), miles[3])
    }

    @Test
    fun aDiffStillRunningWhenTheViewIsRecreatedReachesNotTheNewList() {
        val main = workoutsPage()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<WorkoutFragment>().single()
        fragment.showWorkouts(listOf(IdItem(R.string.workout_last_week), IdItem(R.string.workout_last_month)))
        // The diff is done on its thread; its result waits for the main looper.
        Thread.sleep(200)
        // Detaching and then attaching again gives the fragment a new view and a new adapter,
        // while the diff result from before is still queued.
        main.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        main.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        val adapter = main.findViewById<RecyclerView>(R.id.fragment_workout_recycler).adapter!!
        // What the new list is told of its rows adds up to the rows it holds.
        var told = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { told -= itemCount }
        })
        Phone.waitFor { adapter.itemCount == 1 }
        // Running the main looper dry lets the queued stale result land before told is checked.
        // Only inserts and removes move the count, so any notice from the earlier two-row diff
        // would push it away from 1.
        Phone.idle()
        assertEquals(1, told)
    }
}
