/*
 * Turns raw values (meters, milliseconds, speed, pace, calories) into display and text-to-speech
 * strings that follow the user's unit and date/time preferences. updatePatterns derives scale
 * factors, unit labels and format patterns from UserPreferences. It runs once at construction and
 * again on every preference change, and each change is then forwarded to the listeners added
 * through addListener. The format methods read only these derived fields, so their output follows
 * the current preferences.
 */
package com.allaza.routerunner.core.units

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import com.allaza.routerunner.R
import com.allaza.routerunner.prefs.UserPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Handy unit formater.
 */
class UnitsFormatter(private val prefs: UserPreferences, private val context: Context) : OnSharedPreferenceChangeListener {

    /**
     * These lateinit fields are first assigned by updatePatterns in init, so no format method can
     * see them unset.
     */
    private lateinit var patternDistance: String
    private lateinit var patternDistanceTts: String
    private lateinit var patternSpeed: String
    private lateinit var patternSpeedTts: String
    private lateinit var patternDate: SimpleDateFormat
    private lateinit var patternTime: SimpleDateFormat
    var distanceScale: Float = 1.0f
        private set
    var heightScale: Float = 1.0f
        private set
    var distanceUnit: String = ""
        private set
    var reducedUnit: String = ""
        private set
    var speedUnit: String = ""
        private set

    /**
     * Listeners are notified only after the patterns have been rebuilt, so they already see the
     * new units.
     */
    private val listeners: MutableList<OnSharedPreferenceChangeListener> = ArrayList()

    init {
        updatePatterns()

        // Registration comes after updatePatterns, so any change callback finds every field
        // initialized.
        prefs.prefs.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // Every key change rebuilds all patterns, not only the unit-related ones, before the
        // change is forwarded.
        updatePatterns()

        listeners.forEach {
            it.onSharedPreferenceChanged(preferences, key)
        }
    }

    fun addListener(listener: OnSharedPreferenceChangeListener) {
        listeners += listener
    }

    fun removeListener(listener: OnSharedPreferenceChangeListener) {
        listeners -= listener
    }

    private fun updatePatterns() {
        val metricSystem = prefs.isMetricSystem

        // For imperial units, 10 km shows as 10 × 0.621371 = 6.21 mi; heightScale converts meters
        // to feet (1 m = 3.28084 ft).
        distanceScale = if (metricSystem) 1.0f else 0.621371f
        heightScale = if (metricSystem) 1.0f else 3.28084f

        distanceUnit = if (metricSystem) context.getString(R.string.metric_value_km) else context.getString(R.string.metric_value_mi)
        reducedUnit = if (metricSystem) context.getString(R.string.metric_value_reduced_m) else context.getString(R.string.metric_value_reduced_ft)
        speedUnit = if (metricSystem) context.getString(R.string.metric_value_speed_kmh) else context.getString(R.string.metric_value_speed_mph)

        // Locale.US keeps month and day names and digits independent of the device locale.
        patternDate = SimpleDateFormat(prefs.dateFormat, Locale.US)
        patternTime = SimpleDateFormat(prefs.timeFormat, Locale.US)

        // The unit label is built into the pattern and the number stays a placeholder;
        // String.format uses the default locale, so the decimal separator may be a comma.
        patternDistance = "%.2f $distanceUnit"
        patternDistanceTts = "%.1f $distanceUnit"
        patternSpeed = "%.2f $speedUnit"

        val speedTtsUnit = if (metricSystem) context.getString(R.string.metric_value_speed_tts_kmh) else context.getString(R.string.metric_value_speed_tts_mph)
        patternSpeedTts = "%.1f $speedTtsUnit"
    }

    fun formatDateTime(date: Date): String {
        val builder = StringBuilder()
        builder.append(patternDate.format(date))
        builder.append(" ")
        builder.append(patternTime.format(date))
        return builder.toString()
    }

    fun formatDuration(millis: Long): String {
        val hours = getHours(millis)
        val minutes = getMinutes(millis)
        val seconds = getSeconds(millis)
        // For 3,725,000 ms: 3725 s gives 1 h, 2 min and 5 s, shown as "1:02:05"; hours are not
        // capped at 24.
        return String.format("%d:%02d:%02d", hours, minutes, seconds)
    }

    fun getHours(millis: Long): Long {
        // Each getter first truncates to whole seconds, so 999 ms counts as 0 s.
        return TimeUnit.MILLISECONDS.toSeconds(millis) / 3600
    }

    fun getMinutes(millis: Long): Long {
        return TimeUnit.MILLISECONDS.toSeconds(millis) % 3600 / 60
    }

    fun getSeconds(millis: Long): Long {
        return TimeUnit.MILLISECONDS.toSeconds(millis) % 60
    }

    fun formatDistance(distance: Float): String {
        // distance is in meters: 5000 / 1000 × 0.621371 shows as "3.11" miles under imperial.
        return String.format(patternDistance, distance / 1000 * distanceScale)
    }

    fun formatDistanceTts(distance: Float): String {
        return String.format(patternDistanceTts, distance / 1000 * distanceScale)
    }

    fun formatSpeed(speed: Float): String {
        // Speed is scaled but not divided, so it must already be in km/h; 10 km/h shows as 6.21
        // mph.
        return String.format(patternSpeed, speed * distanceScale)
    }

    fun formatSpeedTts(speed: Float): String {
        return String.format(patternSpeedTts, speed * distanceScale)
    }

    fun formatPace(pace: Float): String {
        // pm is minutes per display unit, fraction included. A speed of 12 gives 60 / 12 = 5.0,
        // shown as 5' 00"; a speed of 8 gives 7.5, shown as 7' 30".
        val pm = paceMinutes(pace)
        val ps = paceSeconds(pm)
        return String.format("%d' %02d\"", pm.toLong(), ps.toLong())
    }

    fun formatPaceTts(pace: Float): String {
        val pm = paceMinutes(pace)
        val ps = paceSeconds(pm)
        return "${pm.toLong()} ${context.getString(R.string.metric_value_pace_tts_minutes)} ${ps.toLong()} ${context.getString(R.string.metric_value_pace_tts_seconds)}"
    }

    fun formatCalories(calories: Float): String {
        // toLong truncates, so 249.9 kcal shows as 249.
        return String.format("%d ${context.getString(R.string.metric_value_kcal)}", calories.toLong())
    }

    private fun paceMinutes(pace: Float): Float {
        // Divides 60 minutes by the scaled speed; zero or negative input returns 0 instead of
        // dividing by zero.
        return if (pace > 0) TimeUnit.HOURS.toMinutes(1) / (pace * distanceScale) else 0.0f
    }

    private fun paceSeconds(pace: Float): Float {
        // Keeps only the fractional minutes and turns them into seconds, e.g. 7.5 gives 0.5 × 60 =
        // 30.
        return (pace - Math.floor(pace.toDouble())).toFloat() * TimeUnit.MINUTES.toSeconds(1)
    }
}
