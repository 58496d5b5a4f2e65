/*
 * Room entity for one recorded fix of a workout. It copies the fields of an Android Location and
 * adds an elevation slot that starts unset. fromLocation and toLocation convert between the two
 * types, and distanceTo measures between two rows by rebuilding both as Locations. Each has-flag
 * tells whether the matching altitude, elevation or speed value holds data. Rows travel through a
 * Parcel as the twelve constructor fields in declaration order, followed by id.
 */
package com.allaza.routerunner.db.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.allaza.routerunner.util.ParcelableItem

/**
 * workout_id carries an index so rows can be found by workout without a full table scan.
 * hasElevation, elevation, hasSpeed, speed and workoutId are vars, so they can change after
 * creation.
 */
@Entity(tableName = "location")
class WorkoutLocation(
    @ColumnInfo(name = "location_provider")
    val provider: String,

    @ColumnInfo(name = "location_accuracy")
    val accuracy: Float,

    @ColumnInfo(name = "location_has_altitude")
    val hasAltitude : Boolean,

    @ColumnInfo(name = "location_altitude")
    val altitude : Double,

    @ColumnInfo(name = "location_has_elevation")
    var hasElevation: Boolean,

    @ColumnInfo(name = "location_elevation")
    var elevation: Float,

    @ColumnInfo(name = "location_latitude")
    val latitude: Double,

    @ColumnInfo(name = "location_longitude")
    val longitude: Double,

    @ColumnInfo(name = "location_has_speed")
    var hasSpeed: Boolean,

    @ColumnInfo(name = "location_speed")
    var speed: Float,

    @ColumnInfo(name = "location_time")
    val time: Long,

    @ColumnInfo(name = "workout_id", index = true)
    var workoutId: Long

) : ParcelableItem{

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * Reads must mirror writeToParcel exactly. The three booleans travel as bytes, 1 for true and
     * 0 for false, and any nonzero byte reads back as true.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readFloat(),
        parcel.readByte() != 0.toByte(),
        parcel.readDouble(),
        parcel.readByte() != 0.toByte(),
        parcel.readFloat(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readByte() != 0.toByte(),
        parcel.readFloat(),
        parcel.readLong(),
        parcel.readLong()
    ) {
        // id is read last because it is not a constructor parameter.
        id = parcel.readLong()
    }

    override fun describeContents(): Int {
        return super.describeContents()
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(provider)
        parcel?.writeFloat(accuracy)
        parcel?.writeByte(if (hasAltitude) 1 else 0)
        parcel?.writeDouble(altitude)
        parcel?.writeByte(if (hasElevation) 1 else 0)
        parcel?.writeFloat(elevation)
        parcel?.writeDouble(latitude)
        parcel?.writeDouble(longitude)
        parcel?.writeByte(if (hasSpeed) 1 else 0)
        parcel?.writeFloat(speed)
        parcel?.writeLong(time)
        parcel?.writeLong(workoutId)
        parcel?.writeLong(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WorkoutLocation> = object : Parcelable.Creator<WorkoutLocation> {
            override fun createFromParcel(source: Parcel): WorkoutLocation {
                return WorkoutLocation(source)
            }

            override fun newArray(size: Int): Array<WorkoutLocation?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Elevation starts unset and workoutId at 0 regardless of the source location.
         */
        fun fromLocation(location: Location): WorkoutLocation {
            return WorkoutLocation(
                provider = location.provider,
                accuracy = location.accuracy,

                hasAltitude = location.hasAltitude(),
                altitude = location.altitude,

                hasElevation = false,
                elevation = 0f,

                latitude = location.latitude,
                longitude = location.longitude,

                hasSpeed = location.hasSpeed(),
                speed = location.speed,

                time = location.time,
                workoutId = 0L
            )
        }

        /**
         * Altitude and speed are set only when their flags are true, so the rebuilt Location
         * reports hasAltitude and hasSpeed like the stored row.
         */
        fun toLocation(workoutLocation: WorkoutLocation): Location {
            // Only provider, accuracy, position, time and, when flagged, altitude and speed are
            // copied; a Location has no field for elevation or workoutId.
            return Location(workoutLocation.provider).apply {
                accuracy = workoutLocation.accuracy
                if(workoutLocation.hasAltitude) { altitude = workoutLocation.altitude}
                latitude = workoutLocation.latitude
                longitude = workoutLocation.longitude
                if(workoutLocation.hasSpeed) { speed = workoutLocation.speed}
                time = workoutLocation.time
            }
        }
    }

    /**
     * Builds a new LatLng on each read.
     */
    val latLng get() = LatLng(latitude, longitude)
    /**
     * Converts metres per second to km/h; for example, 2.5 m/s × 3.6 = 9 km/h.
     */
    val speedKmh get() = speed * 3.6f

    /**
     * Both sides are rebuilt as Locations, so the result is in metres and ignores altitude and
     * elevation.
     */
    fun distanceTo(workoutLocation: WorkoutLocation) = toLocation(workoutLocation).distanceTo(toLocation(this))
}
