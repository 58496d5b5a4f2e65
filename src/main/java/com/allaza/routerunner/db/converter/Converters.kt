/*
 * Room type converters that pair Date with an epoch-millisecond Long and LatLng with a one-point
 * encoded polyline string, so each LatLng column holds a single encoded point.
 */
package com.allaza.routerunner.db.converter

import android.arch.persistence.room.TypeConverter
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import java.util.Date

class Converters {
    @TypeConverter
    fun toDate(timestamp: Long) : Date = Date(timestamp)

    @TypeConverter
    fun toTimestamp(date: Date) : Long = date.time

    @TypeConverter
    fun encodePoint(latLng: LatLng?) : String? {
        return PolyUtil.encode(listOf(latLng))
    }

    @TypeConverter
    fun decodeFirstPoint(encodedPolyline: String?) : LatLng? {
        // Decodes the whole polyline and keeps only its first point.
        return encodedPolyline?.let { PolyUtil.decode(it)?.first() }
    }
}
