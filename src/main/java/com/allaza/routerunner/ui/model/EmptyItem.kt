/*
 * Data-less ComparableItem whose isSameItem only defers to the interface default.
 */
package com.allaza.routerunner.ui.model

import com.allaza.routerunner.util.ComparableItem

class EmptyItem : ComparableItem {

    override fun isSameItem(other: Any): Boolean {
        return super.isSameItem(other)
    }
}
