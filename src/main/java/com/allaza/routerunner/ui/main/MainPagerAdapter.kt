/*
 * Supplies the three pages of the main pager, mapping fixed positions to the run, route map and
 * workout history fragments.
 */
package com.allaza.routerunner.ui.main

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.allaza.routerunner.ui.run.RunFragment
import com.allaza.routerunner.ui.map.RouteMapFragment
import com.allaza.routerunner.ui.workouts.WorkoutFragment

class MainPagerAdapter(fragmentManager: FragmentManager, private val context: Context) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Builds a new fragment on each call; FragmentPagerAdapter calls this only when it has no
     * fragment for that position yet, and positions outside 0..2 throw.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            runPosition -> RunFragment()
            mapPosition -> RouteMapFragment()
            historyPosition -> WorkoutFragment()
            else -> throw IllegalArgumentException("Unknown adapter position")
        }
    }

    /**
     * Must stay equal to the number of positions handled in getItem.
     */
    override fun getCount() = 3

    companion object {

        private const val runPosition = 0
        private const val mapPosition = 1
        const val historyPosition = 2
    }
}
