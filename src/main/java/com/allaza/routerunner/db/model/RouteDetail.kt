/*
 * Pairs a route with its waypoints and carries both through a Parcel. Room fills it from a route
 * row plus a second lookup of the waypoint rows whose route_id equals the route's id.
 */
package com.allaza.routerunner.db.model

import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Relation
import android.os.Parcel
import android.os.Parcelable
import com.allaza.routerunner.util.ParcelableItem

/**
 * The no-argument constructor lets Room create the object and then set the lateinit fields;
 * reading either field before it is set throws.
 */
class RouteDetail() : ParcelableItem {

    @Embedded
    lateinit var route : Route

    @Relation(parentColumn = "id", entityColumn = "route_id")
    lateinit var waypoints : List<Waypoint>

    private constructor(parcel: Parcel) : this() {
        route = parcel.readParcelable(Route::class.java.classLoader)
        // readParcelableArray returns an Array of Parcelable, so the list is cast to Waypoint
        // after conversion.
        waypoints = parcel.readParcelableArray(Waypoint::class.java.classLoader)?.toList() as List<Waypoint>
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeParcelable(route, flags)
        parcel?.writeParcelableArray(waypoints.toTypedArray(), flags)
    }

    override fun describeContents(): Int {
        return super.describeContents()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RouteDetail> = object : Parcelable.Creator<RouteDetail> {
            override fun createFromParcel(source: Parcel): RouteDetail {
                return RouteDetail(source)
            }

            override fun newArray(size: Int): Array<RouteDetail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
