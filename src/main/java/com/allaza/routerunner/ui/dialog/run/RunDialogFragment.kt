/*
 * Shows the pre-run dialog where the user sets voice feedback (countdown, periodic stats,
 * navigation voice) and then starts a run. onResume loads every option from UserPreferences into
 * the widgets, and the listener callbacks write each change straight back. Turning on the stats
 * voice or the countdown launches the TTS data check activity, and onActivityResult turns the
 * option back off when voice data is missing. The stats interval is stored as a distance when
 * score is 0 or in minutes when it is 1. The positive button logs an event, may start navigation,
 * and asks the MainHost to start tracking.
 */
package com.allaza.routerunner.ui.dialog.run

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.allaza.routerunner.R
import com.allaza.routerunner.core.units.UnitsFormatter
import com.allaza.routerunner.util.startNavigation
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.tracking.EventTracker
import com.allaza.routerunner.ui.main.MainHost
import javax.inject.Inject

class RunDialogFragment : DialogFragment(),
        TextWatcher,
        AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Views are looked up lazily on the dialog, not on a fragment view, because the layout is
     * inflated by the AlertDialog; they are first touched in onResume, after the dialog has been
     * shown.
     */
    private val countdownBox: CheckBox by lazy { dialog.findViewById<CheckBox>(R.id.fragment_run_dialog_tts_countdown_enable) }
    private val enableBox: CheckBox by lazy { dialog.findViewById<CheckBox>(R.id.fragment_run_dialog_tts_enable) }
    private val timeBox: CheckBox by lazy { dialog.findViewById<CheckBox>(R.id.fragment_run_dialog_tts_time) }
    private val distanceBox: CheckBox by lazy { dialog.findViewById<CheckBox>(R.id.fragment_run_dialog_tts_distance) }
    private val speedBox: CheckBox by lazy { dialog.findViewById<CheckBox>(R.id.fragment_run_dialog_tts_speed) }
    private val paceBox: CheckBox by lazy { dialog.findViewById<CheckBox>(R.id.fragment_run_dialog_tts_pace) }
    private val everyView: TextView by lazy { dialog.findViewById<TextView>(R.id.fragment_run_dialog_tts_every) }
    private val valueEdit: EditText by lazy { dialog.findViewById<EditText>(R.id.fragment_run_dialog_tts_value) }
    private val scoreSpinner: Spinner by lazy { dialog.findViewById<Spinner>(R.id.fragment_run_dialog_tts_score) }
    private val navigationVoiceBox: CheckBox by lazy { dialog.findViewById<CheckBox>(R.id.fragment_run_dialog_navigation_voice) }

    /**
     * Set by the injection in onCreate, so these must not be read before onCreate has run.
     */
    @Inject
    lateinit var prefs: UserPreferences
    @Inject
    lateinit var tracker: EventTracker
    @Inject
    lateinit var workoutHelper: UnitsFormatter

    /**
     * Assigned in onAttach and used for waypoints, route mode and starting tracking.
     */
    private lateinit var mainManager: MainHost

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the injected fields are ready before any later
        // lifecycle callback reads them.
        dagger.android.support.AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The hosting context must implement MainHost, otherwise attaching throws
        // ClassCastException.
        mainManager = context as MainHost
    }

    /**
     * Cancel only dismisses the dialog. Start runs startRun, and the AlertDialog then closes
     * itself.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(context)
                .setTitle(R.string.run_dialog_title)
                .setNegativeButton(R.string.cancel) { _, _ -> dismiss() }
                .setPositiveButton(R.string.run_dialog_start) { _, _ -> startRun() }
                .setView(R.layout.fragment_run_dialog)
                .create()
    }

    override fun onResume() {
        super.onResume()

        // On the first resume, each box gets its saved value before its listener is attached, so
        // restoring does not fire onCheckedChanged, rewrite prefs or launch a TTS check. The four
        // stat boxes, the value field, the spinner and the label are enabled only while the master
        // voice box is checked.
        countdownBox.isChecked = prefs.isVoiceCountdown
        countdownBox.setOnCheckedChangeListener(this)
        enableBox.isChecked = prefs.isVoice
        enableBox.setOnCheckedChangeListener(this)
        timeBox.isChecked = prefs.isSpeakTime
        timeBox.isEnabled = enableBox.isChecked
        timeBox.setOnCheckedChangeListener(this)
        distanceBox.isChecked = prefs.isSpeakDistance
        distanceBox.isEnabled = enableBox.isChecked
        distanceBox.setOnCheckedChangeListener(this)
        speedBox.isChecked = prefs.isSpeakSpeed
        speedBox.isEnabled = enableBox.isChecked
        speedBox.setOnCheckedChangeListener(this)
        paceBox.isChecked = prefs.isSpeakPace
        paceBox.isEnabled = enableBox.isChecked
        paceBox.setOnCheckedChangeListener(this)

        // Score is the spinner position: 0 is the distance unit and 1 is minutes. For example, a
        // stored 2000 with distanceScale 0.5 displays as 2000 / 1000 * 0.5 = 1.0.
        val score = prefs.score
        var speakValue = prefs.speakValue
        // A distance score is shown in the units given by the workout helper
        if (score == 0) {
            speakValue /= 1000f
            speakValue *= workoutHelper.distanceScale
        }
        valueEdit.setText(speakValue.toString())
        valueEdit.addTextChangedListener(this)
        valueEdit.isEnabled = enableBox.isChecked

        // The array order must match the score values, because setSelection(score) and prefs.score
        // both use the position directly.
        val units = arrayOf(prefs.distanceUnitLabel, getString(R.string.run_dialog_score_measurement_minutes))
        scoreSpinner.adapter = ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, units)
        scoreSpinner.setSelection(score)
        scoreSpinner.onItemSelectedListener = this
        scoreSpinner.isEnabled = enableBox.isChecked

        everyView.isEnabled = enableBox.isChecked

        // Navigation voice is possible only with waypoints. Without any, the box is shown
        // unchecked and disabled, but the stored preference is left unchanged.
        val hasWaypoints = !mainManager.getWaypoints().isEmpty()
        navigationVoiceBox.isChecked = prefs.isNavigationVoice && hasWaypoints
        navigationVoiceBox.isEnabled = hasWaypoints
        navigationVoiceBox.setOnCheckedChangeListener(this)
    }

    /**
     * Handles the TTS data check launched from onCheckedChanged. On failure the option is turned
     * off, and unchecking the box re-enters onCheckedChanged with false before the TTS install
     * screen opens. On success the master option's dependent controls are enabled again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            VOICE_DATA_REQUEST_CODE -> {
                if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    setVoiceControlsEnabled(false)
                    enableBox.isChecked = false
                    startActivity(Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA))
                } else {
                    setVoiceControlsEnabled(true)
                }
            }
            VOICE_COUNTDOWN_DATA_REQUEST_CODE -> {
                if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    prefs.isVoiceCountdown = false
                    countdownBox.isChecked = false
                    startActivity(Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA))
                } else {
                    prefs.isVoiceCountdown = true
                }
            }
        }
    }

    override fun onCheckedChanged(compoundButton: CompoundButton?, checked: Boolean) {
        // When the master voice box is checked, its dependent controls and prefs.isVoice are
        // updated at once, before the check. If no activity handles ACTION_CHECK_TTS_DATA, a toast
        // is shown and the box is reverted, which calls this method again with checked false.
        when (compoundButton?.id) {
            R.id.fragment_run_dialog_tts_enable -> {
                setVoiceControlsEnabled(checked)
                if (checked) {
                    val checkIntent = Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA)
                    val resolveInfo = requireContext().packageManager.resolveActivity(checkIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    if (resolveInfo != null) {
                        startActivityForResult(checkIntent, VOICE_DATA_REQUEST_CODE)
                    } else {
                        Toast.makeText(context, R.string.run_dialog_tts_error, Toast.LENGTH_LONG).show()
                        setVoiceControlsEnabled(false)
                        enableBox.isChecked = false
                    }
                }
            }
            R.id.fragment_run_dialog_tts_countdown_enable -> {
                // The countdown preference is written optimistically. It is reset here if no check
                // activity exists, or in onActivityResult if voice data is missing.
                prefs.isVoiceCountdown = checked
                if (checked) {
                    val checkIntent = Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA)
                    val resolveInfo = requireContext().packageManager.resolveActivity(checkIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    if (resolveInfo != null) {
                        startActivityForResult(checkIntent, VOICE_COUNTDOWN_DATA_REQUEST_CODE)
                    } else {
                        Toast.makeText(context, R.string.run_dialog_tts_error, Toast.LENGTH_LONG).show()
                        prefs.isVoiceCountdown = false
                        countdownBox.isChecked = false
                    }
                }
            }
            // The individual stat flags are stored directly, and they keep their checked state
            // even while the master voice box disables them.
            R.id.fragment_run_dialog_tts_time -> {
                prefs.isSpeakTime = checked
            }
            R.id.fragment_run_dialog_tts_distance -> {
                prefs.isSpeakDistance = checked
            }
            R.id.fragment_run_dialog_tts_speed -> {
                prefs.isSpeakSpeed = checked
            }
            R.id.fragment_run_dialog_tts_pace -> {
                prefs.isSpeakPace = checked
            }
            R.id.fragment_run_dialog_navigation_voice -> {
                prefs.isNavigationVoice = checked
            }
        }
    }

    /**
     * Changing the unit re-saves the typed number under the new meaning rather than converting it.
     * For example, "5" becomes 5 minutes when score is 1, or 5 / distanceScale * 1000 when score
     * is 0.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        prefs.score = position
        saveValueFromText()
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Every edit is saved at once, with no validation beyond parsing.
     */
    override fun afterTextChanged(editable: Editable?) {
        saveValueFromText()
    }

    private fun startRun() {
        // Every event value is a string read from the widgets, not from prefs, so it records what
        // the dialog shows when Start is pressed.
        tracker.trackEvent("run_start", hashMapOf(
                "from" to "dialog",
                "navigation" to navigationVoiceBox.isChecked.toString(),
                "voice_countdown" to countdownBox.isChecked.toString(),
                "voice_stats" to enableBox.isChecked.toString(),
                "voice_stats_distance" to distanceBox.isChecked.toString(),
                "voice_stats_time" to timeBox.isChecked.toString(),
                "voice_stats_speed" to speedBox.isChecked.toString(),
                "voice_stats_pace" to paceBox.isChecked.toString(),
                "voice_stats_value" to valueEdit.text.toString(),
                "voice_stats_score" to scoreSpinner.selectedItemPosition.toString()
        ))
        // Navigation is started before tracking, and only when navigation voice is checked, which
        // also requires waypoints.
        if (navigationVoiceBox.isChecked) {
            startNavigation(context, mainManager.getRouteMode(), mainManager.getWaypoints())
        }
        mainManager.startTracking()
    }

    /**
     * Changes only the enabled state of the dependent controls, not their checked state. Their own
     * preferences therefore survive the master voice being turned off and back on.
     */
    private fun setVoiceControlsEnabled(enabled: Boolean) {
        prefs.isVoice = enabled
        distanceBox.isEnabled = enabled
        timeBox.isEnabled = enabled
        speedBox.isEnabled = enabled
        paceBox.isEnabled = enabled
        everyView.isEnabled = enabled
        valueEdit.isEnabled = enabled
        scoreSpinner.isEnabled = enabled
    }

    private fun saveValueFromText() {
        // Empty or unparsable text falls back to 1. For example, with score 0 and distanceScale
        // 0.5, "2" is stored as 2 / 0.5 * 1000 = 4000, which onResume shows again as 2.0.
        var speakValue: Float = valueEdit.text.toString().toFloatOrNull() ?: 1f
        // A distance score is entered in display units and stored scaled back
        if (prefs.score == 0) {
            speakValue = speakValue / workoutHelper.distanceScale * 1000
        }
        prefs.speakValue = speakValue
    }

    companion object {
        /**
         * These codes tell onActivityResult which checkbox started the TTS data check.
         */
        private const val VOICE_DATA_REQUEST_CODE = 8996
        private const val VOICE_COUNTDOWN_DATA_REQUEST_CODE = 8997
    }
}
