/*
 * Drives RunService through whole runs on the Robolectric phone. Each test starts the service,
 * feeds location fixes one second apart, and may pause, wait and stop. It then checks the
 * listener's live workout, the notification title, the spoken announcements and the workouts saved
 * to the database. All Rx computation and io work goes to one TestScheduler, so every fix() and
 * wait() must move that scheduler along with the phone's clock. stop() briefly lets saving run on
 * a real io thread.
 */
package com.allaza.routerunner.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.location.Location
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import com.allaza.routerunner.Phone
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.db.model.WorkoutRoute
import com.allaza.routerunner.prefs.UserPreferences
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.concurrent.TimeUnit

/**
 * The rules a run rests on, on one clock: RunService's clock is the phone's (its package is
 * instrumented), and its tickers run on a test scheduler moved along with that clock.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.allaza.routerunner.service"])
class RunServiceTest : RunServiceListener {
    /**
     * Receives all Rx computation and io work from setUp on, so scheduled work runs only when a
     * test triggers it or advances time.
     */
    private val ticks = TestScheduler()
    private val lng = 13.4050
    private val prefs get() = UserPreferences(Phone.app)
    /** Metres between two fixes 0.0001 degrees apart. */
    private val d = FloatArray(1).also { Location.distanceBetween(52.0, lng, 52.0001, lng, it) }[0]
    /**
     * The last record the service sent through onRecordReceived; it stays null until start() has
     * set the listener and a record has arrived.
     */
    private var workout: Workout? = null

    override fun onRecordReceived(workoutData: Workout) { workout = workoutData }
    override fun onStateChanged(state: RunState) {}

    @Before
    fun setUp() {
        // Both handlers are set before the service starts, so its tickers and its io work are
        // queued on ticks from the first call.
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        RxJavaPlugins.setIoSchedulerHandler { ticks }
        Phone.boot()
        Phone.grantLocation()
        Phone.setLocation(52.0, lng)
        // The countdown preference is stored as a string, and 0 is written before any service
        // starts.
        prefs.prefs.edit().putString("preferences_countdown", "0").apply()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Starts the service in the foreground, idles, runs the work that is due now on ticks, and
     * idles again. The listener is attached last, so records sent before that point are not seen.
     */
    private fun start() {
        ContextCompat.startForegroundService(Phone.app, Intent(Phone.app, RunService::class.java))
        Phone.idle(1)
        ticks.triggerActions()
        Phone.idle(1)
        Phone.service!!.get().setListener(this)
    }

    /** A fix [i] steps of 0.0001 degrees north, one second later. */
    private fun fix(i: Int, accuracy: Float = 5f) {
        Phone.step(52.0 + i * 0.0001, lng, accuracy)
        // Advancing by one second after each step lets the service's tickers see one second per
        // fix.
        ticks.advanceTimeBy(1, TimeUnit.SECONDS)
        Phone.idle(1)
    }

    /**
     * SystemClock.sleep moves the phone's clock and ticks moves by the same second, so the
     * service's own clock and its tickers stay in step; with no fix, only time passes.
     */
    private fun wait(seconds: Int) = repeat(seconds) {
        SystemClock.sleep(1000)
        ticks.advanceTimeBy(1, TimeUnit.SECONDS)
        Phone.idle(1)
    }

    private fun send(intent: PendingIntent) {
        intent.send()
        Phone.idle(1)
    }

    /**
     * Reads the title extra of the service's notification from the shadow NotificationManager.
     */
    private fun title() = shadowOf(Phone.app.getSystemService(NotificationManager::class.java))
        .getNotification(1773).extras.getString("android.title")

    /** Stops the run (saving off the main thread, as on the phone) and reads the stored workouts. */
    private fun stop(): List<WorkoutRoute> {
        // Kept before stopping because Phone.service turns null once the service is gone, and its
        // database is still read afterwards.
        val service = Phone.service!!.get()
        // A null handler restores the default io scheduler, so the save runs on a real thread that
        // waitFor can outlast. Io work goes back to ticks before the read.
        RxJavaPlugins.setIoSchedulerHandler(null)
        send(RunService.createStopIntent(Phone.app))
        Phone.waitFor { Phone.service == null }
        RxJavaPlugins.setIoSchedulerHandler { ticks }
        // blockingFirst returns the first list the flowable emits, which holds the workouts stored
        // by then.
        return service.database.workoutDao().flowableWorkouts().blockingFirst()
    }

    @Test
    fun accuracySettingAndPauseKeepFixesAndTimeOut() {
        // With the accuracy limit at 10, fix 50 (accuracy 15) is dropped, while fix 2 (exactly 10)
        // and the 5-metre fixes are kept.
        prefs.prefs.edit().putString("preferences_gps_accuracy", "10").apply()
        start()
        fix(0)
        fix(1)
        fix(50, accuracy = 15f)
        fix(2, accuracy = 10f)
        fix(3)
        // Five fixes one second apart give 5000 ms, and the dropped fix still counts as time.
        assertEquals(5000L, workout!!.duration)
        send(RunService.createPauseIntent(Phone.app))
        assertEquals("Paused", title())
        // While paused, far-off fixes and a second of waiting add neither time nor distance: the
        // run stays at 5000 ms and three steps (0 to 1 to 2 to 3).
        fix(60)
        fix(70)
        wait(1)
        assertEquals(5000L, workout!!.duration)
        assertEquals(3 * d, workout!!.distance, 0.01f)
        send(RunService.createPauseIntent(Phone.app))
        assertEquals("Running", title())
        // After resuming, the step from fix 3 to fix 4 adds one second and one d, which gives 6000
        // ms and 4 * d.
        fix(4)
        val saved = stop().single()
        assertEquals(6000L, saved.workout.duration)
        assertEquals(4 * d, saved.workout.distance, 0.01f)
        // Only accepted fixes from unpaused time are stored, in order, so 50, 60 and 70 are
        // absent.
        assertEquals(listOf(0, 1, 2, 3, 4).map { 52.0 + it * 0.0001 }, saved.locations.map { it.latitude })
    }

    @Test
    fun stopSavesSmoothedSpeedsButNothingAtZeroDistance() {
        // A run with a single fix has zero distance and leaves the database empty.
        start()
        fix(0)
        assertEquals(listOf<WorkoutRoute>(), stop())

        // Started twice (the shortcut during a run), each fix is still stored once.
        start()
        start()
        for (i in 0..12) fix(i)
        // Two seconds with no fix make the segment from fix 12 to fix 13 last three seconds, at a
        // third of the speed.
        wait(2)
        fix(13)
        val locations = stop().single().locations
        assertEquals(14, locations.size)
        assertTrue(locations.all { it.hasSpeed })
        // Each speed is the mean over the segments from five fixes back to six ahead; only the last
        // segment is slow (three seconds).
        for (i in 0..6) assertEquals(d, locations[i].speed, 0.001f)
        // Fix 7's window runs from fix 2 to fix 13: ten one-second segments plus the slow one, 11
        // in all.
        assertEquals(d * (10 + 1 / 3f) / 11, locations[7].speed, 0.001f)
        // Fix 13 has nothing ahead, so its window runs from fix 8 to fix 13: four fast segments
        // and the slow one.
        assertEquals(d * (4 + 1 / 3f) / 5, locations[13].speed, 0.001f)
    }

    @Test
    fun announcesByDistanceThenByTime() {
        // All four parts are spoken. Score 0 with speakValue 100 announces by distance, every 100
        // metres.
        with(prefs) {
            isVoice = true; isSpeakDistance = true; isSpeakTime = true; isSpeakSpeed = true; isSpeakPace = true
            score = 0; speakValue = 100f
        }
        start()
        val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        for (i in 0..8) fix(i)
        // Nine fixes make eight steps of about 11.1 m each, under 100 m, so nothing has been
        // spoken yet.
        assertEquals(listOf<String>(), speech.spokenTextList)
        // The tenth fix passes 100 m after ten seconds, about 10 m/s. That is spoken as 36.1 km/h
        // and a pace of 1 minute 39 seconds per km.
        fix(9)
        assertEquals(listOf("Status. Distance 0.1 km. Time 10 seconds Speed 36.1 kilometers per hour. " +
            "Pace 1 minutes 39 seconds. "), speech.spokenTextList)
        // Score 1 switches to time, where 1.5 means 90 seconds after the announcement at 10 s.
        // Speed and pace are left out from the next announcement on.
        with(prefs) { score = 1; speakValue = 1.5f; isSpeakSpeed = false; isSpeakPace = false }
        wait(89)
        assertEquals(1, speech.spokenTextList.size)
        wait(1)
        // At 100 s the second announcement comes; the distance is unchanged because no fix moved.
        assertEquals("Status. Distance 0.1 km. Time 1 minute 40 seconds ", speech.spokenTextList.last())
        stop()
    }
}
