/*
 * Shows the preference screen, keeps each information preference's summary in step with its stored
 * value and handles the action rows of the other group. onCreatePreferencesFix inflates the screen
 * and fills all six summaries; after that, onSharedPreferenceChanged passes every changed key to
 * updatePreferenceSummary while the listener is registered. onPreferenceTreeClick opens licences,
 * a contact email, a reset dialog or the consent flow, and most of these actions, like most
 * summary updates, are reported to the EventTracker.
 */
package com.allaza.routerunner.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.ShareCompat
import android.support.v7.app.AlertDialog
import android.support.v7.preference.Preference
import android.view.View
import com.google.ads.consent.ConsentInformation
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat
import com.allaza.routerunner.R
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.tracking.EventTracker
import com.allaza.routerunner.ui.permission.PermissionsActivity
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    @Inject lateinit var prefs: UserPreferences
    @Inject lateinit var tracker: EventTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injected before super.onCreate so prefs and tracker are set before any preference
        // callback reads them.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listening starts here and stops in onDestroyView, so summaries are only updated while
        // the view exists.
        prefs.prefs.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroyView() {
        prefs.prefs.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroyView()
    }

    override fun onCreatePreferencesFix(savedInstanceState: Bundle?, rootKey: String?) {
        // The preference manager is pointed at the named preferences file before inflation, so the
        // XML preferences read and write that file.
        preferenceManager!!.sharedPreferencesName = getString(R.string.preferences_name)
        setPreferencesFromResource(R.xml.preferences_settings, rootKey)
        // Fills all six information summaries; five of these calls also send a settings_changed
        // event and the weight one does not, so each inflation reports five events.
        updatePreferenceSummary(getString(R.string.preferences_group_information_date_format_key))
        updatePreferenceSummary(getString(R.string.preferences_group_information_time_format_key))
        updatePreferenceSummary(getString(R.string.preferences_group_information_weight_key))
        updatePreferenceSummary(getString(R.string.preferences_group_information_countdown_key))
        updatePreferenceSummary(getString(R.string.preferences_group_information_measurement_system_key))
        updatePreferenceSummary(getString(R.string.preferences_group_information_gps_accuracy_key))
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        // A null preference gives a null key, which matches no branch and goes straight to the
        // superclass.
        val key: String? = preference?.key
        if (key == getString(R.string.preferences_group_other_opensource_key)) {
            val intent = Intent(context, OssLicensesMenuActivity::class.java)
            intent.putExtra("title", getString(R.string.open_source_licenses))
            startActivity(intent)
            tracker.trackEvent("settings_changed", mapOf(
                "key" to "opensource"
            ))
        } else if (key == getString(R.string.preferences_group_other_contact_key)) {
            // Builds an email intent with a fixed subject, recipient and body; the blank lines
            // before the appended line leave room for the user's message.
            val intent = ShareCompat.IntentBuilder.from(activity)
                .setType("text/html")
                .setText("\n\n\nThe following is some developer stuff that may help to answer faster: 2.1.0 + 27")
                .setSubject("Route Runner - Contact")
                .addEmailTo("contact@routerunner.example")
                .intent
            startActivity(intent)
            tracker.trackEvent("settings_changed", mapOf(
                "key" to "contact"
            ))
        } else if (key == getString(R.string.preferences_group_other_reset_key)) {
            // The dialog does not block: the reset event below is sent as soon as it shows,
            // whether the user then confirms or cancels.
            AlertDialog.Builder(context)
                .setTitle(R.string.preferences_group_other_reset_dialog_title)
                .setMessage(R.string.preferences_group_other_reset_dialog_message)
                .setPositiveButton(R.string.preferences_group_other_reset_dialog_reset, { dialog: DialogInterface?, which: Int ->
                    this.prefs.clearGroupInformation()
                    // Inflated anew, so each preference holds its default again.
                    onCreatePreferencesFix(null, null)
                })
                .setNegativeButton(R.string.preferences_group_other_reset_dialog_cancel, null)
                .show()
            tracker.trackEvent("settings_changed", mapOf(
                "key" to "reset"
            ))
        } else if (key == getString(R.string.preferences_group_other_consent_key)) {
            // Clears the stored consent state, then starts PermissionsActivity in a new task with
            // the old task cleared, so back does not return to settings; no event is sent here.
            ConsentInformation.getInstance(context).reset()

            val intent = Intent(context, PermissionsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
        // Every click, handled above or not, is still passed to the superclass and its result
        // returned.
        return super.onPreferenceTreeClick(preference)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        updatePreferenceSummary(key)
    }

    /**
     * Matches key against the six information keys and writes a summary from the current value in
     * prefs; a key matching none changes nothing. findPreference's result is held as a non-null
     * Preference, so each key must exist in the inflated XML.
     */
    private fun updatePreferenceSummary(key: String?) {
        if (key == getString(R.string.preferences_group_information_date_format_key)) {
            val preference: Preference = this.findPreference(key)
            val dateFormat = prefs.dateFormat
            val array = resources.getStringArray(R.array.preferences_date_format)
            val formatText: String
            // The stored value picks a label by position: europe 0, usa 1, asian 2, anything else
            // 0. For example the usa value shows array[1].
            if (dateFormat == getString(R.string.preferences_date_format_value_europe)) formatText = array[0]
            else if (dateFormat == getString(R.string.preferences_date_format_value_usa)) formatText = array[1]
            else if (dateFormat == getString(R.string.preferences_date_format_value_asian)) formatText = array[2]
            else formatText = array[0]
            preference.summary = formatText

            tracker.trackEvent("settings_changed", mapOf(
                "key" to "date",
                "date" to formatText
            ))
        } else if (key == getString(R.string.preferences_group_information_time_format_key)) {
            val preference: Preference = this.findPreference(key)
            val dateFormat = prefs.timeFormat
            val array = resources.getStringArray(R.array.preferences_time_format)
            val formatText: String
            // Same scheme: the 24-hour value maps to index 0, the 12-hour value to 1, anything
            // else to 0.
            if (dateFormat == getString(R.string.preferences_time_format_value_24)) formatText = array[0]
            else if (dateFormat == getString(R.string.preferences_time_format_value_12)) formatText = array[1]
            else formatText = array[0]
            preference.summary = formatText
            tracker.trackEvent("settings_changed", mapOf(
                "key" to "time",
                "time" to formatText
            ))
        } else if (key == getString(R.string.preferences_group_information_countdown_key)) {
            val preference: Preference = this.findPreference(key)
            preference.summary = getString(R.string.preferences_group_information_countdown_value_text, prefs.countdown.toString())
            tracker.trackEvent("settings_changed", mapOf(
                "key" to "countdown",
                "countdown" to prefs.countdown.toString()
            ))
        } else if (key == getString(R.string.preferences_group_information_weight_key)) {
            val preference: Preference = this.findPreference(key)
            // toLong drops any fraction, so a weight of 72.9 would show as 72; no event is sent
            // for weight.
            preference.summary = getString(R.string.preferences_group_information_weight_value_text, prefs.weight.toLong().toString())
        } else if (key == getString(R.string.preferences_group_information_measurement_system_key)) {
            val array = resources.getStringArray(R.array.preferences_measurement_system)
            val preference: Preference = this.findPreference(key)
            // Metric shows the first array entry, otherwise the second; the same label is sent as
            // the tracked value.
            preference.summary = if (prefs.isMetricSystem) array[0] else array[1]
            tracker.trackEvent("settings_changed", mapOf(
                "key" to "measurement_system",
                "measurement_system" to if (prefs.isMetricSystem) array[0] else array[1]
            ))
        } else if (key == getString(R.string.preferences_group_information_gps_accuracy_key)) {
            val preference: Preference = this.findPreference(key)
            preference.summary = getString(R.string.preferences_group_information_gps_accuracy_value_text, prefs.gpsAccuracy.toString())
            tracker.trackEvent("settings_changed", mapOf(
                "key" to "gps_accuracy",
                "gps_accuracy" to prefs.gpsAccuracy.toString()
            ))
        }
    }
}
