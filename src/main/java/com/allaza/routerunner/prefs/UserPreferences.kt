/*
 * Wraps one private SharedPreferences file, named by a string resource, behind typed properties.
 * Every getter reads the stored value again on each access, and every setter writes through a new
 * editor with apply(). The information settings are kept as strings, so their getters parse them
 * and fall back to a resource default when the key is missing or the text does not parse. The unit
 * labels are derived from isMetricSystem on each read. clearGroupInformation removes those string
 * keys together, so the getters return their defaults afterwards.
 */
package com.allaza.routerunner.prefs

import android.content.Context
import android.content.SharedPreferences
import com.allaza.routerunner.R

/**
 * Reads and writes the app's preferences stored in [SharedPreferences].
 *
 * Boolean and numeric settings are exposed as properties; their setters apply the
 * change to the [SharedPreferences] object that exists within this class.
 */
class UserPreferences(private val context: Context) {

    /**
     * Declares an empty companion object with no members of its own.
     */
    companion object

    /**
     * Opened once when the instance is built, with MODE_PRIVATE so only this app can read the
     * file.
     */
    var prefs: SharedPreferences =
        context.getSharedPreferences(context.getString(R.string.preferences_name),
            Context.MODE_PRIVATE)
        /**
         * Only this class can replace the reference, but callers can still read and edit the file
         * through it.
         */
        private set

    /**
     * Whether the spoken countdown is enabled.
     */
    var isVoiceCountdown: Boolean
        get() = prefs.getBoolean("com.allaza.routerunner.KEY_TEXTTOSPEECH_VOICE_COUNTDOWN", false)
        set(value) = prefs.edit().putBoolean("com.allaza.routerunner.KEY_TEXTTOSPEECH_VOICE_COUNTDOWN", value).apply()

    /**
     * Whether voice feedback is enabled.
     */
    var isVoice: Boolean
        get() = prefs.getBoolean("com.allaza.routerunner.KEY_TEXTTOSPEECH_VOICE", false)
        set(value) = prefs.edit().putBoolean("com.allaza.routerunner.KEY_TEXTTOSPEECH_VOICE", value).apply()

    /**
     * Whether the elapsed time is spoken.
     */
    var isSpeakTime: Boolean
        get() = prefs.getBoolean("com.allaza.routerunner.KEY_TEXTTOSPEECH_TIME", false)
        set(value) = prefs.edit().putBoolean("com.allaza.routerunner.KEY_TEXTTOSPEECH_TIME", value).apply()

    /**
     * Whether the distance is spoken.
     */
    var isSpeakDistance: Boolean
        get() = prefs.getBoolean("com.allaza.routerunner.KEY_TEXTTOSPEECH_DISTANCE", false)
        set(value) = prefs.edit().putBoolean("com.allaza.routerunner.KEY_TEXTTOSPEECH_DISTANCE", value).apply()

    /**
     * Whether the speed is spoken.
     */
    var isSpeakSpeed: Boolean
        get() = prefs.getBoolean("com.allaza.routerunner.KEY_TEXTTOSPEECH_SPEED", false)
        set(value) = prefs.edit().putBoolean("com.allaza.routerunner.KEY_TEXTTOSPEECH_SPEED", value).apply()

    /**
     * Whether the pace is spoken.
     */
    var isSpeakPace: Boolean
        get() = prefs.getBoolean("com.allaza.routerunner.KEY_TEXTTOSPEECH_PACE", false)
        set(value) = prefs.edit().putBoolean("com.allaza.routerunner.KEY_TEXTTOSPEECH_PACE", value).apply()

    /**
     * Value used for voice feedback, 1000 by default.
     */
    var speakValue: Float
        get() = prefs.getFloat("com.allaza.routerunner.KEY_TEXTTOSPEECH_VALUE", 1000f)
        set(value) = prefs.edit().putFloat("com.allaza.routerunner.KEY_TEXTTOSPEECH_VALUE", value).apply()

    /**
     * Stored voice feedback score, 0 by default.
     */
    var score: Int
        get() = prefs.getInt("com.allaza.routerunner.KEY_TEXTTOSPEECH_SCORE", 0)
        set(value) = prefs.edit().putInt("com.allaza.routerunner.KEY_TEXTTOSPEECH_SCORE", value).apply()

    /**
     * Whether spoken navigation is enabled.
     */
    var isNavigationVoice: Boolean
        get() = prefs.getBoolean("com.allaza.routerunner.KEY_NAVIGATION_VOICE", false)
        set(value) = prefs.edit().putBoolean("com.allaza.routerunner.KEY_NAVIGATION_VOICE", value).apply()

    /**
     * Selected route method, 0 by default.
     */
    var routeMethod: Int
        get() = prefs.getInt("com.allaza.routerunner.KEY_ROUTE_METHOD", 0)
        set(value) = prefs.edit().putInt("com.allaza.routerunner.KEY_ROUTE_METHOD", value).apply()

    /**
     * Distance used for random routes, 5 by default.
     */
    var randomRouteDistance: Float
        get() = prefs.getFloat("com.allaza.routerunner.KEY_RANDOM_ROUTE_DISTANCE", 5f)
        set(value) = prefs.edit().putFloat("com.allaza.routerunner.KEY_RANDOM_ROUTE_DISTANCE", value).apply()

    /**
     * Rating counter, changed only through [incrementRating] and [resetRating].
     */
    val rating: Int
        get() = prefs.getInt("com.allaza.routerunner.KEY_RATING", 0)
    /**
     * Reads the current value through the rating getter and stores one more, for example 3 becomes
     * 4. apply() updates the in-memory value at once, so the next read of rating already sees 4.
     */
    fun incrementRating() =
            prefs.edit().putInt("com.allaza.routerunner.KEY_RATING", rating + 1).apply()
    /**
     * Writes 0 instead of removing the key. The getter's default is also 0, so both cases read the
     * same.
     */
    fun resetRating() =
            prefs.edit().putInt("com.allaza.routerunner.KEY_RATING", 0).apply()

    /**
     * Removes all entries related to the group_information
     * preferences
     */
    fun clearGroupInformation() = with (prefs.edit()) {
        // All six removals go into one editor and take effect together when apply() runs at the
        // end.
        remove(context.getString(R.string.preferences_group_information_gps_accuracy_key))
        remove(context.getString(R.string.preferences_group_information_countdown_key))
        remove(context.getString(R.string.preferences_group_information_weight_key))
        remove(context.getString(R.string.preferences_group_information_measurement_system_key))
        remove(context.getString(R.string.preferences_group_information_date_format_key))
        remove(context.getString(R.string.preferences_group_information_time_format_key))
        // Commits the batch to memory at once and to disk in the background. The string getters
        // below then return their resource defaults.
        apply()
    }

    /**
     * A missing key defaults to the metric value, so this is true until something else is stored.
     * Any other stored string, including an unknown one, gives false.
     */
    val isMetricSystem: Boolean get() = prefs.getString(
            context.getString(R.string.preferences_group_information_measurement_system_key),
            context.getString(R.string.preferences_measurement_system_value_metric)) ==
            context.getString(R.string.preferences_measurement_system_value_metric)

    /**
     * Chosen again on every read, so a change to the measurement system shows up without
     * rebuilding this object.
     */
    val distanceUnitLabel: String get() = context.getString(if (isMetricSystem) {
                R.string.measurement_kilometer
            } else {
                R.string.measurement_miles
            })

    /**
     * Follows the same metric check as distanceUnitLabel, but for the speed unit.
     */
    val speedUnitLabel: String get() = context.getString(if (isMetricSystem) {
                R.string.measurement_unit_metric
            } else {
                R.string.measurement_unit_imperial
            })

    /**
     * Stored as a string. Text such as "abc" makes toLongOrNull return null, so the resource
     * default is parsed instead. That last toLong throws if the resource itself is not numeric.
     */
    val gpsAccuracy: Long get() = prefs.getString(
        context.getString(R.string.preferences_group_information_gps_accuracy_key),
        context.getString(R.string.preferences_group_information_gps_accuracy_value)
    )?.toLongOrNull() ?: context.getString(R.string.preferences_group_information_gps_accuracy_value).toLong()

    /**
     * Uses the same parse-and-fallback steps as gpsAccuracy, with the countdown key and its own
     * default.
     */
    val countdown: Long get() = prefs.getString(
        context.getString(R.string.preferences_group_information_countdown_key),
        context.getString(R.string.preferences_group_information_countdown_value)
    )?.toLongOrNull() ?: context.getString(R.string.preferences_group_information_countdown_value).toLong()

    /**
     * Parses a float, so a stored "72.5" gives 72.5f. Unparseable text falls back to the weight
     * resource default.
     */
    val weight: Float get() = prefs.getString(
        context.getString(R.string.preferences_group_information_weight_key),
        context.getString(R.string.preferences_group_information_weight_value)
    )?.toFloatOrNull() ?: context.getString(R.string.preferences_group_information_weight_value).toFloat()

    /**
     * The elvis covers the nullable return type of getString, so the result is never null.
     */
    val dateFormat: String get() = prefs.getString(
        context.getString(R.string.preferences_group_information_date_format_key),
        context.getString(R.string.preferences_date_format_value_europe)
    ) ?: context.getString(R.string.preferences_date_format_value_europe)

    /**
     * Works like dateFormat, with the 24-hour value resource as the default.
     */
    val timeFormat: String get() = prefs.getString(
        context.getString(R.string.preferences_group_information_time_format_key),
        context.getString(R.string.preferences_time_format_value_24)
    ) ?: context.getString(R.string.preferences_time_format_value_24)
}
