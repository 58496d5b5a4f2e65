package com.allaza.routerunner.ui.model

import com.allaza.routerunner.util.ComparableItem

class LocationSample(
    val latitude: Float,
    val timestamp: Long,
    val altitude: Float,
    val speed: Float
) : ComparableItem {

    /**
     * None of the sample's values take part; sameness is the inherited check.
     */
    override fun isSameItem(other: Any): Boolean {
        return super.isSameItem(other)
    }
}
