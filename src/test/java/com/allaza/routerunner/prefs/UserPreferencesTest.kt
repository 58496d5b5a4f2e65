/*
 * Reads every information setting through UserPreferences in four states: nothing stored,
 * unparsable strings stored, valid strings stored, and after clearGroupInformation. Unparsable
 * numbers and an empty countdown must give the same defaults as missing keys. Imperial switches
 * both isMetricSystem and the distance label.
 */
package com.allaza.routerunner.prefs

import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPreferencesTest {
    private fun UserPreferences.values() =
            listOf(gpsAccuracy, countdown, weight, isMetricSystem, distanceUnitLabel, dateFormat, timeFormat)

    @Test
    fun missingOrUnparsableSettingsFallBackToTheirDefaults() {
        val prefs = UserPreferences(Phone.app)
        val defaults = listOf(20L, 5L, 70f, true, "kilometers", "dd.MM.yyyy", "HH:mm")
        assertEquals(defaults, prefs.values())

        // Values are stored as strings, the form a preference screen writes. commit writes
        // synchronously, so the next read sees them.
        fun store(vararg values: Pair<Int, String>) = prefs.prefs.edit()
                .apply { values.forEach { (key, value) -> putString(Phone.app.getString(key), value) } }.commit()
        store(R.string.preferences_group_information_gps_accuracy_key to "abc",
                R.string.preferences_group_information_countdown_key to "",
                R.string.preferences_group_information_weight_key to "heavy")
        assertEquals(defaults, prefs.values())

        store(R.string.preferences_group_information_gps_accuracy_key to "35",
                R.string.preferences_group_information_countdown_key to "10",
                R.string.preferences_group_information_weight_key to "72.5",
                R.string.preferences_group_information_measurement_system_key to "imperial",
                R.string.preferences_group_information_date_format_key to "MM/dd/yyyy",
                R.string.preferences_group_information_time_format_key to "hh:mm a")
        // Numbers are parsed from their strings: GPS accuracy and countdown as Long, weight as
        // Float.
        assertEquals(listOf(35L, 10L, 72.5f, false, "miles", "MM/dd/yyyy", "hh:mm a"), prefs.values())

        // Clearing the group must remove every key set above, units and formats included, for all
        // the defaults to return.
        prefs.clearGroupInformation()
        assertEquals(defaults, prefs.values())
    }
}
