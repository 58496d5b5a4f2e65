/*
 * Read-only ComparableItem bundling distance, duration, average speed and calories.
 */
package com.allaza.routerunner.ui.model

import com.allaza.routerunner.util.ComparableItem

class LocationSample(
    val distance: Float,
    val duration: Long,
    val averageSpeed: Float,
    val calories: Float
) : ComparableItem {

    /**
     * Fields are not compared here; super decides.
     */
    override fun isSameItem(other: Any): Boolean {
        return super.isSameItem(other)
    }
}
