package com.allaza.routerunner.util

/**
 * Item that can be compared in a DiffUtil callback.
 */
interface ComparableItem {

    fun isSameItem(other: Any): Boolean = ComparableItemDefaults.isSameClass(this, other)

    object ComparableItemDefaults {
        fun isSameClass(item: ComparableItem, other: Any): Boolean {
            // The classes must match exactly, so a subclass instance never counts as the same
            // item.
            return other.javaClass == item.javaClass
        }
    }
}
