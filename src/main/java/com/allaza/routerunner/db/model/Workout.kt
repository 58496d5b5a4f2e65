/*
 * Room entity for one workout whose distance, duration, average speed and calories are recomputed
 * from a list of Android Locations. updateFromLocations sets duration, then distance, then average
 * speed, then calories, and each step reads the value set before it. The updating and
 * parcel-writing methods are @Synchronized on the instance, so writeToParcel never sees a
 * half-finished update. The Parcel constructor and CREATOR rebuild instances from fields in a
 * fixed order.
 */
package com.allaza.routerunner.db.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.allaza.routerunner.util.ParcelableItem
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.concurrent.TimeUnit

@Entity(tableName = "workout")
class Workout(
    @ColumnInfo(name = "workout_start_time") val date : Date,
    @ColumnInfo(name = "distance") var distance: Float,
    @ColumnInfo(name = "duration") var duration: Long,
    @ColumnInfo(name = "average_speed") var averageSpeed: Float,
    @ColumnInfo(name = "calories") var calories: Float,
    @ColumnInfo(name = "weight") var weight: Float,
    @ColumnInfo(name = "workout_active") var active: Boolean
) : ParcelableItem {

    @PrimaryKey(autoGenerate = true)
    var id : Long = 0

    /**
     * Reads in the order writeToParcel writes; active comes back from a byte, where any nonzero
     * value means true.
     */
    private constructor(parcel: Parcel) : this(
        Date(parcel.readLong()),
        parcel.readFloat(),
        parcel.readLong(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readByte() != 0.toByte()
    ) {
        id = parcel.readLong()
    }

    @Synchronized
    fun updateFromLocations(elapsedTime: Long, pausedTime: Long, locations: List<Location>) {
        // Active time excludes pauses; for example, 2,100,000 ms elapsed minus 300,000 ms paused
        // gives 1,800,000 ms.
        duration = elapsedTime - pausedTime
        val syncedLocations: List<Location> = Collections.synchronizedList(locations)
        distance = computeDistance(syncedLocations)
        averageSpeed = computeSpeed()
        calories = computeCalories()
    }

    @Synchronized
    private fun computeDistance(locations: List<Location>): Float {
        var totalDistance = 0f
        var i = 0
        for(currentLocation in locations) {
            // distance from the previous location; the first one has none
            locations.getOrNull(i-1)?.let {
                // Location.distanceTo gives metres, so the total is the path length in metres; for
                // points A, B and C it is A to B plus B to C.
                totalDistance += it.distanceTo(currentLocation)
            }
            i++
        }

        return totalDistance
    }

    @Synchronized
    private fun computeSpeed(): Float {
        // Converts to km/h; for example, 5,000 m over 1,800,000 ms is 5 km over 0.5 h, or 10 km/h.
        val durationHr = duration / TimeUnit.HOURS.toMillis(1).toFloat()
        val distanceKm = distance / 1000f

        return distanceKm / durationHr
    }

    private fun computeCalories(): Float {
        val durationHr = duration / TimeUnit.HOURS.toMillis(1).toFloat()
        // MET value for the average speed in km/h
        val speedMET : Float = when {
            averageSpeed < 2.5 -> { 2.0f }
            averageSpeed < 6.5 -> { 6.0f }
            averageSpeed < 7.5 -> { 7.0f }
            averageSpeed < 9.5 -> { 8.0f }
            averageSpeed < 11.5 -> { 10.0f }
            averageSpeed < 13.5 -> { 12.0f }
            averageSpeed < 15.5 -> { 14.0f }
            else -> {16.0f}
        }
        // Continuing the example, 10 km/h falls under 11.5, so the MET is 10, and a weight of 70
        // over 0.5 h gives 10 × 70 × 0.5 = 350.
        return speedMET * weight * durationHr
    }

    override fun describeContents(): Int {
        return super.describeContents()
    }

    @Synchronized
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeLong(date.time)
        parcel?.writeFloat(distance)
        parcel?.writeLong(duration)
        parcel?.writeFloat(averageSpeed)
        parcel?.writeFloat(calories)
        parcel?.writeFloat(weight)
        parcel?.writeByte(if (active) 1 else 0)
        parcel?.writeLong(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Workout> = object : Parcelable.Creator<Workout> {
            override fun createFromParcel(source: Parcel): Workout {
                return Workout(source)
            }

            override fun newArray(size: Int): Array<Workout?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Starts at the current time with every measure at zero, active set, and id 0, so insert
         * assigns a new id.
         */
        fun startNew() =
            Workout(
                date = Calendar.getInstance().time,
                distance = 0f,
                duration = 0,
                averageSpeed = 0f,
                calories = 0f,
                weight = 0f,
                active = true
            )
    }


}
