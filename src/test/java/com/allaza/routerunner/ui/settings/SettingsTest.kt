/*
 * Tests the settings screen through its preference list. Summaries follow values chosen or typed,
 * unit formatting follows the measurement system, and reset brings the defaults back. The other
 * rows open the licences screen, a mail intent and the consent gate. tap scrolls the RecyclerView
 * to the preference's adapter position before clicking, and choose and type then act on the dialog
 * that row opened. Each test sets fragment before using these helpers.
 */
package com.allaza.routerunner.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.preference.PreferenceGroup
import android.widget.EditText
import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import com.allaza.routerunner.service.RunService
import com.allaza.routerunner.ui.permission.PermissionsActivity
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var fragment: SettingsFragment

    /**
     * Reads the summary text of the preference whose key is the string resource key.
     */
    private fun summary(key: Int) = fragment.findPreference(fragment.getString(key)).summary.toString()

    /** Taps the row of the preference [key], as a user does in the list. */
    private fun tap(key: Int) {
        val list = fragment.listView
        // The adapter position is looked up by the key string; scrolling and idling lay that row
        // out.
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback)
                .getPreferenceAdapterPosition(fragment.getString(key))
        list.scrollToPosition(position)
        Phone.idle()
        // findViewHolderForAdapterPosition returns null for rows not laid out, which is why the
        // scroll comes first.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Phone.idle()
    }

    /**
     * The latest dialog is the one the last tap opened.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun choose(key: Int, item: Int) {
        tap(key)
        // item is the zero-based row in the list dialog.
        shadowOf(dialog().listView).performItemClick(item)
        Phone.idle()
    }

    private fun type(key: Int, text: String) {
        tap(key)
        // android.R.id.edit is the text field inside an EditTextPreference dialog.
        dialog().findViewById<EditText>(android.R.id.edit)!!.setText(text)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Phone.idle()
    }

    /**
     * Default summaries, in the same order as the keys in information.
     */
    private val defaults = listOf("Metric (km, km/h)", "31.12.2018 (dd.MM.yyyy)", "24-hour (18:30)", "70 kg",
            "5 seconds", "Fixes less accurate than 20 m are ignored")
    private val information = listOf(R.string.preferences_group_information_measurement_system_key,
            R.string.preferences_group_information_date_format_key, R.string.preferences_group_information_time_format_key,
            R.string.preferences_group_information_weight_key, R.string.preferences_group_information_countdown_key,
            R.string.preferences_group_information_gps_accuracy_key)

    @Test
    fun summariesFollowChangesUnitsFollowAndResetRestores() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        Phone.idle()
        fragment = settings.supportFragmentManager.findFragmentById(R.id.activity_settings_vg_fragment) as SettingsFragment
        // The service is injected only for its workoutHelper, whose units read the same
        // preferences, so formatting follows what the screen changes.
        val units = RunService().also { Phone.app.serviceInjector().inject(it) }.workoutHelper
        assertEquals(defaults, information.map { summary(it) })
        assertEquals("5.00 km", units.formatDistance(5000f))

        // Per the asserted summaries, index 1 is Imperial, 2 is yyyy/MM/dd and 1 is 12-hour.
        choose(R.string.preferences_group_information_measurement_system_key, 1)
        choose(R.string.preferences_group_information_date_format_key, 2)
        choose(R.string.preferences_group_information_time_format_key, 1)
        type(R.string.preferences_group_information_weight_key, "82.5")
        type(R.string.preferences_group_information_countdown_key, "10")
        type(R.string.preferences_group_information_gps_accuracy_key, "35")
        // A weight typed as 82.5 shows as "82 kg"; the summary drops the fraction.
        assertEquals(listOf("Imperial (mi, mph)", "2018/12/31 (yyyy/MM/dd)", "12-hour (06:30 PM)", "82 kg",
                "10 seconds", "Fixes less accurate than 35 m are ignored"), information.map { summary(it) })
        // 5000 m is about 3.107 mi, shown as "3.11 mi"; 10 km/h times 0.621371 is 6.21 mph.
        assertEquals("3.11 mi", units.formatDistance(5000f))
        assertEquals("6.21 mph", units.formatSpeed(10f))

        // Reset needs its confirmation dialog accepted before anything changes.
        tap(R.string.preferences_group_other_reset_key)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Phone.idle()
        assertEquals(defaults, information.map { summary(it) })
        assertEquals("5.00 km", units.formatDistance(5000f))
        // Each preference holds its default again, so choosing the old value takes effect.
        tap(R.string.preferences_group_information_weight_key)
        assertEquals("70", dialog().findViewById<EditText>(android.R.id.edit)!!.text.toString())
        dialog().dismiss()
        choose(R.string.preferences_group_information_measurement_system_key, 1)
        assertEquals("Imperial (mi, mph)", summary(R.string.preferences_group_information_measurement_system_key))
        assertEquals("3.11 mi", units.formatDistance(5000f))
    }

    @Test
    fun licencesContactAndConsentOpenWhatTheyName() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        Phone.idle()
        fragment = settings.supportFragmentManager.findFragmentById(R.id.activity_settings_vg_fragment) as SettingsFragment

        // Each row opens a different target: the licences menu, a send intent, then the consent
        // gate.
        tap(R.string.preferences_group_other_opensource_key)
        assertEquals(OssLicensesMenuActivity::class.java.name, Phone.nextActivity()!!.component!!.className)

        tap(R.string.preferences_group_other_contact_key)
        val mail = Phone.nextActivity()!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        // Only the recipient list of the mail intent is checked.
        assertEquals(listOf("contact@routerunner.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL).toList())

        // Consent is set to PERSONALIZED first, so its reset to UNKNOWN by the consent row can be
        // seen.
        ConsentInformation.getInstance(settings).consentStatus = ConsentStatus.PERSONALIZED
        tap(R.string.preferences_group_other_consent_key)
        val gate = Phone.nextActivity()!!
        assertEquals(PermissionsActivity::class.java.name, gate.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, gate.flags)
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(settings).consentStatus)
    }
}
