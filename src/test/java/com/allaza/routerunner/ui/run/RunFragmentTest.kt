/*
 * Drives one run end to end with a local server, a speech engine, granted location and a
 * one-second countdown. It makes a custom route, opens the Run page, turns on every voice option
 * in the run dialog and starts. It checks the walking-navigation intent, the notification's Pause
 * and Resume actions, the spoken countdown and status lines, and the distance built from location
 * fixes, including an ignored inaccurate fix and a paused detour. Stopping the run then saves a
 * workout, whose values must match the page.
 */
package com.allaza.routerunner.ui.run

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.speech.tts.TextToSpeech
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AlertDialog
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.ui.dialog.CustomRouteDialogFragment
import com.allaza.routerunner.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech

/** Job 9: a run from the Run page's button to the saved workout. */
@RunWith(RobolectricTestRunner::class)
class RunFragmentTest {
    /**
     * Every fix lies north of this start point; only the latitude changes.
     */
    private val lat = 52.5200
    private val lng = 13.4050
    private val step = 0.000045 // about 5 m north

    @Test
    fun runFromTheRunPage() {
        val server = Phone.startServer()
        try {
            Phone.boot()
            Phone.grantLocation()
            Phone.installSpeech()
            Phone.setLocation(lat, lng)
            val prefs = UserPreferences(Phone.app)
            // With a one-second countdown the only spoken countdown words expected are "0" and
            // "Go!".
            prefs.prefs.edit().putString("preferences_countdown", "1").apply()
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // A route from here, so that navigation can be chosen.
            CustomRouteDialogFragment().show(main.supportFragmentManager, null)
            Phone.idle()
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            Phone.waitFor { main.getWaypoints().isNotEmpty() }

            main.findViewById<BottomNavigationView>(R.id.activity_main_bnv).selectedItemId = R.id.menu_bottom_run
            Phone.idle()
            main.findViewById<android.view.View>(R.id.fragment_run_fab_run).performClick()
            Phone.idle()
            val dialog = latestDialog()
            // Each speech checkbox sets off a voice-data check, answered here by hand with PASS so
            // the option stays on.
            for (id in listOf(R.id.fragment_run_dialog_tts_countdown_enable, R.id.fragment_run_dialog_tts_enable)) {
                dialog.findViewById<CheckBox>(id)!!.performClick()
                shadowOf(main).receiveResult(Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA),
                    TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null)
            }
            for (id in listOf(R.id.fragment_run_dialog_tts_distance, R.id.fragment_run_dialog_tts_time,
                    R.id.fragment_run_dialog_tts_speed, R.id.fragment_run_dialog_tts_pace,
                    R.id.fragment_run_dialog_navigation_voice)) dialog.findViewById<CheckBox>(id)!!.performClick()
            // "0.5" km is stored as 500 in speakValue. The asserted list is the seven voice flags,
            // all true, then score 0 and speakValue.
            dialog.findViewById<EditText>(R.id.fragment_run_dialog_tts_value)!!.setText("0.5")
            assertEquals(listOf(true, true, true, true, true, true, true, 0, 500f),
                with(prefs) { listOf(isVoiceCountdown, isVoice, isSpeakDistance, isSpeakTime, isSpeakSpeed,
                    isSpeakPace, isNavigationVoice, score, speakValue) })

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            Phone.idle()
            val maps = Phone.nextActivity()!!
            // Origin and destination are both the start point and waypoints is empty, so the route
            // here begins and ends where the run starts.
            assertEquals("https://www.google.com/maps/dir/?api=1&travelmode=walking&origin=$lat%2C$lng" +
                "&destination=$lat%2C$lng&waypoints=&dir_action=navigate", maps.dataString)
            // Phone.service points at the running service and becomes null once it stops (see the
            // wait after the stop click).
            val service = Phone.service!!.get()
            // The notification shown now: each update replaces its actions' intents.
            val notification = { shadowOf(Phone.app.getSystemService(NotificationManager::class.java)).getNotification(1773) }
            fun titles(n: Notification) = n.actions.map { it.title.toString() }
            // The second action is always the pause toggle; its title flips between Pause and
            // Resume.
            assertEquals(listOf("Stop", "Pause"), titles(notification()))
            val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
            Phone.waitFor { "Go!" in speech.spokenTextList }
            assertEquals(listOf("0", "Go!"), speech.spokenTextList)

            val page = main.findViewById<android.view.View>(R.id.fragment_run_fab_run).rootView
            fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
            // 500 m, with one fix far off and worse than the accuracy setting (20 m) in the middle.
            for (i in 0..100) {
                Phone.step(lat + i * step, lng)
                if (i == 50) Phone.step(lat + i * step, lng + 0.01, accuracy = 30f)
            }
            // With speakValue 500 m, the status line after 500 m is the third utterance, after "0"
            // and "Go!".
            Phone.waitFor { text(R.id.fragment_run_tv_distance) == "0.50 km" && speech.spokenTextList.size == 3 }
            assertTrue(speech.spokenTextList[2], Regex("Status\\. Distance 0\\.5 km\\. Time (.+ )?\\d+ seconds? " +
                "Speed [0-9.]+ kilometers per hour\\. Pace \\d+ minutes \\d+ seconds\\. ").matches(speech.spokenTextList[2]))
            // The notification is looked up again before each send because each update replaces
            // the actions' intents.
            notification().actions[1].actionIntent.send()
            Phone.idle()
            assertEquals(listOf("Stop", "Resume"), titles(notification()))
            // Paused: a detour of 100 m adds nothing.
            for (i in (101..110) + (109 downTo 100)) Phone.step(lat + i * step, lng)
            notification().actions[1].actionIntent.send()
            Phone.idle()
            // Resumed at the point where the pause began: another 100 steps make 1.00 km.
            for (i in 101..200) Phone.step(lat + i * step, lng)
            Phone.waitFor { text(R.id.fragment_run_tv_distance) == "1.00 km" }
            Phone.waitFor { speech.spokenTextList.any { it.startsWith("Status. Distance 1.0 km. Time ") } }

            main.findViewById<android.view.View>(R.id.fragment_run_fab_run).performClick()
            Phone.waitFor { Phone.service == null }
            // 201 saved locations come from 101 fixes before the pause and 100 after it. The
            // far-off fix and the paused detour are not among them.
            val saved = service.database.workoutDao().flowableWorkouts().blockingFirst().single()
            assertEquals(1000f, saved.workout.distance, 2f)
            assertEquals(201, saved.locations.size)
            assertEquals(5f, saved.locations.first().speed, 0.05f)
            assertTrue(saved.locations[100].speed < 4.7f)
            Phone.idle()
            // After the stop the page shows the saved workout, formatted the way the service's
            // workoutHelper formats it.
            with(service.workoutHelper) {
                assertEquals(listOf(formatDuration(saved.workout.duration), formatDistance(saved.workout.distance),
                    formatSpeed(saved.workout.averageSpeed), formatPace(saved.workout.averageSpeed),
                    formatCalories(saved.workout.calories)),
                    listOf(R.id.fragment_run_tv_time, R.id.fragment_run_tv_distance, R.id.fragment_run_tv_speed,
                        R.id.fragment_run_tv_pace, R.id.fragment_run_tv_calories).map(::text))
            }
            assertTrue(saved.workout.calories > 0f)
        } finally {
            server.stop()
        }
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
}
