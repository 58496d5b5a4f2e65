/*
 * Room entity for one point of a route, stored under route_id, that can also be written to and
 * rebuilt from a Parcel. Its LatLng goes through the same one-point polyline encoding that
 * Converters uses for the database column.
 */
package com.allaza.routerunner.db.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.allaza.routerunner.util.ParcelableItem

@Entity(tableName = "waypoint")
class Waypoint(
    @ColumnInfo(name = "waypoint_lat_lng") val latlng: LatLng,
    @ColumnInfo(name = "route_id") val routeId: Long
) : ParcelableItem {

    @PrimaryKey(autoGenerate = true)
    var id : Long = 0

    /**
     * Reads in write order: encoded point, then routeId, then id. Polyline encoding keeps five
     * decimal places, so a latitude of 48.8583701 comes back as 48.85837.
     */
    private constructor(parcel: Parcel) : this(
        PolyUtil.decode(parcel.readString()).first(),
        parcel.readLong()
    ) {
        id = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(PolyUtil.encode(listOf(latlng)))
        parcel?.writeLong(routeId)
        parcel?.writeLong(id)
    }

    override fun describeContents(): Int {
        return super.describeContents()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Waypoint> = object : Parcelable.Creator<Waypoint> {
            override fun createFromParcel(source: Parcel): Waypoint {
                return Waypoint(source)
            }

            override fun newArray(size: Int): Array<Waypoint?> {
                return arrayOfNulls(size)
            }
        }
    }
}
