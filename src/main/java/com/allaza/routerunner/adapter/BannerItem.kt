package com.allaza.routerunner.adapter

import com.allaza.routerunner.util.ComparableItem

/**
 * List item that shows an ad banner.
 */
class BannerItem(val adUnitResId: Int) : ComparableItem {

    /**
     * All BannerItems match as the same item, and with no equals override their contents compare
     * by identity.
     */
    override fun isSameItem(other: Any): Boolean {
        return ComparableItem.ComparableItemDefaults.isSameClass(this, other)
    }
}
