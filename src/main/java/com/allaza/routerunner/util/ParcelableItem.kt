/*
 * Lets Parcelable implementers omit describeContents; the default reports 0, meaning the item
 * contains no file descriptors.
 */
package com.allaza.routerunner.util

import android.os.Parcelable

interface ParcelableItem : Parcelable {

    override fun describeContents(): Int = ParcelableDefaults.defaultDescribeContents(this)

    object ParcelableDefaults {
        fun defaultDescribeContents(item: ParcelableItem): Int {
            return 0
        }
    }
}
