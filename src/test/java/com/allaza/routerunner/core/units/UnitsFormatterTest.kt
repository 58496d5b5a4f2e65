/*
 * Formats one fixed set of values under default settings, then again after imperial units and
 * US-style date and time patterns are stored. The same formatter instance is reused, so it is
 * expected to read the preferences on each call rather than once when it is built.
 */
package com.allaza.routerunner.core.units

import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import com.allaza.routerunner.prefs.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class UnitsFormatterTest {
    /**
     * GregorianCalendar counts months from zero, so 11 is the twelfth month; the time is taken in
     * the default time zone.
     */
    private val evening = GregorianCalendar(2018, 11, 31, 18, 30).time

    /**
     * Pace is given as a speed in km/h: 12 km/h gives 5' 00" per km and 8 km/h gives 7' 30". A
     * zero speed is expected to give 0' 00" rather than an endless pace.
     */
    private fun UnitsFormatter.all() = listOf(formatDistance(5000f), formatDistanceTts(5000f), formatSpeed(10f),
            formatSpeedTts(10f), formatPace(12f), formatPace(8f), formatPace(0f), formatDateTime(evening))

    @Test
    fun formatsFollowTheMeasurementSystemAndDateSettings() {
        val prefs = UserPreferences(Phone.app)
        val units = UnitsFormatter(prefs, Phone.app)
        assertEquals(listOf("5.00 km", "5.0 km", "10.00 km/h", "10.0 kilometers per hour", "5' 00\"", "7' 30\"",
                "0' 00\"", "31.12.2018 18:30"), units.all())
        // 3 725 000 ms is 1 h 2 min 5 s. 97 200 000 ms is 27 h, kept in the hours field rather
        // than rolled into days. 99.9 kcal shows as 99, cut rather than rounded.
        assertEquals(listOf("1:02:05", "27:00:00", "99 kcal"),
                listOf(units.formatDuration(3_725_000), units.formatDuration(97_200_000), units.formatCalories(99.9f)))

        prefs.prefs.edit()
                .putString(Phone.app.getString(R.string.preferences_group_information_measurement_system_key), "imperial")
                .putString(Phone.app.getString(R.string.preferences_group_information_date_format_key), "MM/dd/yyyy")
                .putString(Phone.app.getString(R.string.preferences_group_information_time_format_key), "hh:mm a")
                .commit()
        // In miles, 5000 m is 3.11 mi and 10 km/h is 6.21 mph. Pace is per mile: 12 km/h is 60 /
        // 12 × 1.609 ≈ 8.05 min, shown as 8' 02", so seconds are cut, not rounded.
        assertEquals(listOf("3.11 mi", "3.1 mi", "6.21 mph", "6.2 miles per hour", "8' 02\"", "12' 04\"", "0' 00\"",
                "12/31/2018 06:30 PM"), units.all())
        assertEquals(listOf("ft", 3.28084f), listOf(units.reducedUnit, units.heightScale))
    }
}
