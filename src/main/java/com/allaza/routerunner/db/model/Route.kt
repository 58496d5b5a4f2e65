package com.allaza.routerunner.db.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable
import com.allaza.routerunner.util.ParcelableItem

@Entity(tableName = "route")
class Route(

    @ColumnInfo(name = "route_name")
    val name: String,

    @ColumnInfo(name = "route_distance")
    val distance: Long,

    @ColumnInfo(name = "route_method")
    val method: Int

) : ParcelableItem {

    /**
     * 0 marks an unsaved row, so Room assigns a new id on insert. Because id is not a constructor
     * parameter, it is written last and restored in the constructor body.
     */
    @PrimaryKey(autoGenerate = true)
    var id : Long = 0

    /**
     * Reads must follow the write order in writeToParcel: name, distance, method, then id.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt()
    ) {
        id = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(name)
        parcel?.writeLong(distance)
        parcel?.writeInt(method)
        parcel?.writeLong(id)
    }

    override fun describeContents(): Int {
        return super.describeContents()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Route> = object : Parcelable.Creator<Route> {
            override fun createFromParcel(source: Parcel): Route {
                return Route(source)
            }

            override fun newArray(size: Int): Array<Route?> {
                return arrayOfNulls(size)
            }
        }
    }
}
