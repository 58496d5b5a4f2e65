package com.allaza.routerunner.db.model

import android.os.Parcel
import android.os.Parcelable
import com.allaza.routerunner.util.ParcelableItem

/**
 * A [Workout] together with its recorded [WorkoutLocation] entries.
 */
class WorkoutRoute() : ParcelableItem {

    companion object {
        /**
         * Creates [WorkoutRoute] instances from a [Parcel].
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WorkoutRoute> = object : Parcelable.Creator<WorkoutRoute> {
            override fun createFromParcel(source: Parcel): WorkoutRoute = WorkoutRoute(source)
            override fun newArray(size: Int): Array<WorkoutRoute?> = arrayOfNulls(size)
        }
    }

    /**
     * Reading this before it is assigned throws, since it is lateinit.
     */
    lateinit var workout: Workout

    lateinit var locations: List<WorkoutLocation>

    /**
     * Restores the workout and its locations in the order written by [writeToParcel].
     */
    private constructor(parcel: Parcel) : this() {
        // The cast does not allow null, so reading a parcel that holds no workout throws here.
        workout = parcel.readParcelable(Workout::class.java.classLoader) as Workout
        // The array comes back as Parcelable[], so the elements are checked one by one
        locations = parcel.readParcelableArray(WorkoutLocation::class.java.classLoader)?.filterIsInstance<WorkoutLocation>() ?: listOf()
    }

    /**
     * Writes the workout followed by its locations.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        // The write order, workout then locations, has to match the read order in the parcel
        // constructor. When the parcel is null, nothing is written.
        parcel?.writeParcelable(workout, flags)
        parcel?.writeParcelableArray(locations.toTypedArray(), flags)
    }
}
