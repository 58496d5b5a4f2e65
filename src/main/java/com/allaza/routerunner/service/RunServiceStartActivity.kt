/*
 * Starts a run without showing any screen: it records a "run_start" event marked as coming from a
 * shortcut without navigation, along with the user's voice feedback settings, then starts
 * RunService in the foreground and closes itself.
 */
package com.allaza.routerunner.service

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.tracking.EventTracker
import dagger.android.AndroidInjection
import javax.inject.Inject

class RunServiceStartActivity : AppCompatActivity() {

    @Inject
    lateinit var tracker: EventTracker
    @Inject
    lateinit var prefs: UserPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so tracker and prefs are set before use; reading
        // them earlier would throw because they are lateinit.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        tracker.trackEvent(
                eventName = "run_start",
                map = mapOf("from" to "shortcut",
                        "navigation" to false.toString(),
                        "voice_countdown" to prefs.isVoiceCountdown.toString(),
                        "voice_stats" to prefs.isVoice.toString(),
                        "voice_stats_distance" to prefs.isSpeakDistance.toString(),
                        "voice_stats_time" to prefs.isSpeakTime.toString(),
                        "voice_stats_speed" to prefs.isSpeakSpeed.toString(),
                        "voice_stats_pace" to prefs.isSpeakPace.toString(),
                        "voice_stats_value" to prefs.speakValue.toString(),
                        "voice_stats_score" to prefs.score.toString())
        )
        // ContextCompat uses startForegroundService where the platform requires it, and the
        // service must then call startForeground promptly.
        ContextCompat.startForegroundService(this, Intent(this, RunService::class.java))
        // No layout is set, so finishing here leaves nothing on screen.
        finish()
    }
}
