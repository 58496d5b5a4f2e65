/*
 * ComparableItem holding an Int key; isSameItem ignores key and defers to super.
 */
package com.allaza.routerunner.ui.model

import com.allaza.routerunner.util.ComparableItem

class IdItem(val key: Int) : ComparableItem {

    override fun isSameItem(other: Any): Boolean {
        return super.isSameItem(other)
    }
}
