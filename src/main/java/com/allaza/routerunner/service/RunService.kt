/*
 * Records a run as a foreground Android service, from start command to the saved workout. Fused
 * location fixes are dropped during the countdown, while paused or when too inaccurate; the rest
 * pass through a subject into a list on the main thread. Once a second, one ticker recomputes the
 * shared workout from that list and speaks progress, and another refreshes the notification and
 * the weakly held listener. A stop action halts tracking, then on an IO thread stores the workout
 * and its points with smoothed speeds, and finally stops the service. Clients bind in-process
 * through the binder to register a listener or ask for an update.
 */
package com.allaza.routerunner.service

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.support.v4.app.NotificationCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.allaza.routerunner.R
import com.allaza.routerunner.core.units.UnitsFormatter
import com.allaza.routerunner.db.AppDatabase
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.db.model.WorkoutLocation
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.ui.main.MainActivity
import com.allaza.routerunner.util.LocationPermission
import dagger.android.AndroidInjection
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.abs

/**
 * Is both started and bound: start commands drive tracking, pause and stop, while binding only
 * exposes the instance.
 */
class RunService : Service() {

    /**
     * Formats distance, speed and pace, and splits durations into hours, minutes and seconds for
     * the notification and speech.
     */
    @Inject
    lateinit var workoutHelper: UnitsFormatter

    @Inject
    lateinit var database: AppDatabase

    /**
     * Read on every use, so changes to accuracy, voice settings or weight take effect mid-run.
     */
    @Inject
    lateinit var prefs: UserPreferences

    /**
     * Null when not tracking; each plain start command replaces it after removing the old
     * callback.
     */
    private var locationClient: FusedLocationProviderClient? = null

    /**
     * Set into the future during the countdown, so elapsed time is negative until the countdown
     * ends and this is reset to the current time.
     */
    private var startTime = System.currentTimeMillis()
    private var notificationTickSubscription: Disposable? = null
    private var workoutTickSubscription: Disposable? = null
    private var locationSubscription: Disposable? = null

    private var paused = false
    /**
     * Grows by 1000 ms for each worker tick while paused, e.g. 30 paused ticks give 30000;
     * subtracted from the notification's start time and passed to the workout.
     */
    private var pausedTime = 0L
    /**
     * True from startTracking until the countdown completes; the location callback drops every fix
     * meanwhile.
     */
    private var countingDown = false

    /**
     * Rebuilt on each plain start command and null after a failed init or stopTracking, in which
     * case speak does nothing.
     */
    private var speech: TextToSpeech? = null
    /**
     * Thresholds for announceProgress: one advances in steps while the other records the value at
     * the moment of the announcement.
     */
    private var lastAnnouncedDistance = 0f
    private var lastAnnouncedTime = 0L

    /**
     * Held weakly, so a registered screen is not kept alive by the service; only one listener is
     * kept and a new one replaces it.
     */
    private var listener: WeakReference<RunServiceListener>? = null
    private val binder = LocalBinder()
    private val disposables = CompositeDisposable()

    /**
     * Carries accepted fixes from the location callback to the subscription that appends them on
     * the main thread.
     */
    private var locationSubject: Subject<Location> = PublishSubject.create()
    /**
     * One instance is mutated for the whole run, sent to the listener each time and inserted at
     * stop only if its distance is above zero.
     */
    private val workout =
        Workout(Calendar.getInstance().time, 0f, 0L, 0f, 0f, 0f, true)
    /**
     * Accepted fixes in arrival order; the append and saveWorkoutState both lock the service
     * instance.
     */
    private val workoutLocations = mutableListOf<Location>()
    /**
     * Registered on the looper of onStartCommand, i.e. the main thread; accepts a fix only if it
     * reports accuracy at or below prefs.gpsAccuracy, e.g. with 20 a fix of 15 passes and one of
     * 30 is dropped.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult?) {
            super.onLocationResult(result)

            val location = result?.lastLocation ?: return

            if (countingDown || paused) {
                return
            }

            if (location.hasAccuracy() && location.accuracy <= prefs.gpsAccuracy) {
                locationSubject.onNext(location)
            }
        }
    }

    public override fun onBind(intent: Intent): IBinder {
        return binder
    }

    public override fun onRebind(intent: Intent) {
        return
    }

    /**
     * Returning false means the system will not call onRebind when clients bind again.
     */
    public override fun onUnbind(intent: Intent): Boolean {
        return false
    }

    /**
     * Injection must come first, because the notification text is built with the injected
     * formatter and would fail on an uninitialized lateinit property.
     */
    override fun onCreate() {
        AndroidInjection.inject(this)

        updateNotification(foreground = true)
    }

    /**
     * A pause action toggles the pause and a stop action ends the run; any other intent, including
     * a null one from a sticky restart, (re)starts tracking and the countdown without clearing
     * recorded points or paused time.
     */
    @SuppressLint("MissingPermission")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        when (intent?.action) {
            ACTION_PAUSE_SERVICE -> {
                // While paused, fixes are dropped and the worker ticker adds to pausedTime; the
                // notification switches title and action label.
                paused = !paused
                updateNotification(foreground = false)
                return Service.START_STICKY
            }
            ACTION_STOP_SERVICE -> {
                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as? NotificationManager

                // Uses the same id as startForeground and notify, so this removes the run's one
                // notification.
                notificationManager?.cancel(1773)

                // Stopping first ensures no further fixes or ticks change the list and the workout
                // while they are saved.
                stopTracking()

                Completable.fromCallable {
                    saveWorkoutState()
                    notifyListener()
                    // A run with zero distance is discarded, so no workout row and no points are
                    // written.
                    if (workout.distance > 0f) {
                        val workoutId = database.workoutDao().insert(workout)

                        val locations = Collections.synchronizedList(workoutLocations)
                            .map { WorkoutLocation.fromLocation(it).apply { this.workoutId = workoutId } }
                            .let { list ->
                                // Smooth each point's speed over the surrounding segments
                                for ((index, location) in list.withIndex()) {
                                    // For each point, the segments between neighbours from five
                                    // before to six after are used, up to 11; getOrNull yields
                                    // null past either end, so the first point averages only 6
                                    // segments.
                                    val speedList = mutableListOf<Float>()

                                    for (i in -5..5) {
                                        val prevLocation = list.getOrNull(index + i)
                                        val nextLocation = list.getOrNull(index + i + 1)

                                        if (prevLocation != null && nextLocation != null) {
                                            // Each segment speed is the distance between the two
                                            // points divided by their time gap in seconds; only
                                            // distances and times are read, so speeds already
                                            // written to earlier points do not affect later
                                            // averages.
                                            val time = abs(prevLocation.time - nextLocation.time) / 1000f
                                            speedList.add(
                                                prevLocation.distanceTo(nextLocation) / time
                                            )
                                        }
                                    }

                                    if (speedList.isNotEmpty()) {
                                        val speed = speedList.average()
                                        // A NaN average, as from two points with equal time and
                                        // zero distance, leaves the point's original speed
                                        // untouched.
                                        if (!speed.isNaN()) {
                                            location.speed = speed.toFloat()
                                            location.hasSpeed = true
                                        }
                                    }
                                }

                                list
                            }

                        // Inserted only after the workout, because each point needs the id that
                        // insert returned.
                        database.workoutLocationDao().insert(*locations.toTypedArray())
                    }
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            Timber.e(it, "Error while finishing run service.")
                            stopSelf()
                        },
                        onComplete = { stopSelf() }
                    )
                // Whether saving succeeds or fails, stopSelf runs on the main thread, which leads
                // to onDestroy.
                return Service.START_STICKY
            }
        }

        speech?.shutdown()
        // The init listener runs later and asynchronously; on failure it clears the field so
        // speech calls become no-ops.
        speech = TextToSpeech(this, { speechStatus ->
            if (speechStatus == TextToSpeech.SUCCESS) {
                val systemLanguage = Locale.getDefault()
                // The system locale is applied only if its language equals the one named in
                // resources and the engine reports exactly LANG_AVAILABLE.
                if (systemLanguage.language == Locale(getString(R.string.run_service_tts_language_code)).language) {
                    val languageAvailable = speech?.isLanguageAvailable(systemLanguage)
                    if (languageAvailable == TextToSpeech.LANG_AVAILABLE) {
                        speech?.language = Locale.getDefault()
                    }
                }
            } else {
                speech = null
                Timber.e("Can't initialize text to speech. status: $speechStatus")
            }
        })

        // A repeated start replaces the earlier subscription, so each fix is stored once.
        locationSubscription?.dispose()
        locationSubscription = locationSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { location ->
                // The worker ticker reads the list in saveWorkoutState, under the same lock.
                synchronized(this@RunService) { workoutLocations.add(location) }
            }

        // Removing the callback from the previous client prevents a second registration from
        // delivering each fix twice.
        locationClient?.removeLocationUpdates(locationCallback)
        locationClient = LocationServices.getFusedLocationProviderClient(applicationContext)
        // Without permission no updates are requested, but the countdown and tickers still run and
        // distance stays unchanged.
        if (LocationPermission.isPermissionGranted(this)) {
            // Asks for a fix every 5 s, at most every 1 s, only after at least 5 m of movement, at
            // high accuracy.
            val locationRequest = LocationRequest()
                .setInterval(TimeUnit.SECONDS.toMillis(5))
                .setFastestInterval(TimeUnit.SECONDS.toMillis(1))
                .setSmallestDisplacement(5f)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

            locationClient?.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
        }

        startTracking()

        return Service.START_STICKY
    }

    override fun onDestroy() {
        stopTracking()

        // Passing true also removes the ongoing notification.
        stopForeground(true)
    }

    /**
     * Builds the ongoing notification with stop and pause/resume actions; foreground mode promotes
     * the service, otherwise the same id is updated in place.
     */
    private fun showNotification(foreground: Boolean, text: String) {
        val activityIntent = Intent(this, MainActivity::class.java)
        val pendingActivityIntent = PendingIntent.getActivity(this, 0, activityIntent, 0)

        val channelId = getString(R.string.run_service_notification_channel_id)
        val notification = NotificationCompat.Builder(this, channelId)
            .setOngoing(true)
            .setContentTitle(
                getString(
                    if (paused) R.string.run_service_notification_title_paused
                    else R.string.run_service_notification_title
                )
            )
            .setContentText(text)
            .setOnlyAlertOnce(true)
            .setShowWhen(true)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingActivityIntent)
            .setTicker(getString(R.string.run_service_notification_ticker))
            .also {
                // Reduces to startTime plus pausedTime, e.g. startTime 1000000 and pausedTime
                // 60000 give 1060000, so the shown start moves forward by the paused time.
                it.setWhen(System.currentTimeMillis() - (System.currentTimeMillis() - startTime - pausedTime))

                // Both actions use request code 0, but their intents differ in action, so
                // FLAG_CANCEL_CURRENT only replaces the earlier intent for the same action.
                val stopActionPendingIntent = createStopIntent(this)
                it.addAction(
                    NotificationCompat.Action.Builder(
                        0,
                        getString(R.string.run_service_notification_action_stop),
                        stopActionPendingIntent
                    ).build()
                )

                val pauseActionPendingIntent = createPauseIntent(this)
                it.addAction(
                    NotificationCompat.Action.Builder(
                        0,
                        getString(if (paused) R.string.run_service_notification_action_resume
                        else R.string.run_service_notification_action_pause),
                        pauseActionPendingIntent
                    ).build()
                )
            }

        if (foreground) {
            startForeground(1773, notification.build())
        } else {
            notification.setContentText(text)
            (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.notify(
                1773,
                notification.build()
            )
        }
    }

    fun setListener(listener: RunServiceListener) {
        this.listener = WeakReference(listener)
    }

    /**
     * Lets a bound client request an immediate update, which also refreshes the notification.
     */
    fun notifyUpdate() {
        notifyListener()
    }

    /**
     * With a countdown of 3, startTime is first set to now plus 4 s, then ticks give 2, 1 and 0,
     * and completion marks the real start.
     */
    private fun startTracking() {
        countingDown = true

        startTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(prefs.countdown + 1)
        saveWorkoutState()

        // Disposes the tickers and countdown of any earlier start, so repeated start commands do
        // not leave duplicate timers.
        disposables.clear()

        startNotificationTicker()
        startWorkoutTicker()

        // Emits 0 to countdown minus 1, one per second; with a countdown of 0 nothing is spoken
        // and completion starts the run at once.
        val countdown = Flowable.interval(1, TimeUnit.SECONDS)
            .take(prefs.countdown)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        disposables.add(
            countdown.subscribeBy(
                onError = { Timber.e(it, "Error while running countdown") },
                onNext = {
                    val countdownNumber = prefs.countdown.minus(it + 1L)

                    startTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(countdownNumber)

                    if (prefs.isVoiceCountdown) {
                        speak(countdownNumber.toString())
                    }
                },
                onComplete = {
                    countingDown = false

                    if (prefs.isVoiceCountdown) {
                        speak(getString(R.string.run_service_tts_start))
                    }

                    startTime = System.currentTimeMillis()
                }
            )
        )
    }

    /**
     * Each second pushes the workout to the listener and notification on the main thread; after an
     * error it logs and subscribes a fresh ticker.
     */
    private fun startNotificationTicker() {
        // Removing the old subscription from the composite also disposes it.
        notificationTickSubscription?.let { disposables.remove(it) }
        notificationTickSubscription = Flowable.interval(1, TimeUnit.SECONDS)
            .timeInterval()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Timber.e(it, "Error while tick notification update")
                    startNotificationTicker()
                },
                onNext = { notifyListener() }
            ).also { disposables.add(it) }

    }

    /**
     * The interval emits on RxJava's computation scheduler and doOnNext sits upstream of
     * observeOn, so saving and announcing run off the main thread.
     */
    private fun startWorkoutTicker() {
        workoutTickSubscription?.let { disposables.remove(it) }
        workoutTickSubscription = Flowable.interval(1, TimeUnit.SECONDS)
            .timeInterval()
            .doOnNext {
                if (paused) {
                    pausedTime += TimeUnit.SECONDS.toMillis(1L)
                }

                saveWorkoutState()

                announceProgress()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Timber.e(it, "Error while tick workout update")
                    startWorkoutTicker()
                }
            ).also { disposables.add(it) }
    }

    /**
     * Locks the service instance, the same monitor as the list append, so the workout is not
     * computed from a list that is changing.
     */
    @Synchronized
    private fun saveWorkoutState() {
        // Elapsed time is negative during the countdown, since startTime lies ahead.
        workout.updateFromLocations(
            elapsedTime = System.currentTimeMillis() - startTime,
            pausedTime = pausedTime,
            locations = workoutLocations
        )
        workout.weight = prefs.weight
    }

    /**
     * Sends the shared workout object itself, so the listener sees later changes made to it;
     * nothing is sent if the listener has been collected.
     */
    private fun notifyListener() {
        updateNotification(foreground = false)
        listener?.get()?.onRecordReceived(workout)
    }

    private fun updateNotification(foreground: Boolean) {
        showNotification(
            foreground = foreground,
            text = workoutHelper.formatDistance(workout.distance)
        )
    }

    /**
     * Only speaks if voice is on and at least one item is enabled; mode 0 uses distance steps,
     * mode 1 uses time steps, any other mode never speaks.
     */
    private fun announceProgress() {
        if (prefs.isVoice) {
            val speakDistance = prefs.isSpeakDistance
            val speakTime = prefs.isSpeakTime
            val speakSpeed = prefs.isSpeakSpeed
            val speakPace = prefs.isSpeakPace

            if (speakDistance || speakTime || speakSpeed || speakPace) {
                val announceMode = prefs.score
                val speakValue = prefs.speakValue

                val shouldAnnounce = when (announceMode) {
                    0 -> {
                        // One step per tick: with speakValue 1000, lastAnnouncedDistance 1000 and
                        // distance 2150, the threshold 2000 is passed and 2000, not 2150, is
                        // spoken; larger jumps catch up over later ticks.
                        if (workout.distance >= lastAnnouncedDistance + speakValue) {
                            lastAnnouncedDistance += speakValue
                            lastAnnouncedTime = workout.duration
                            true
                        } else {
                            false
                        }
                    }
                    1 -> {
                        // speakValue is in minutes: 5 gives 300 s, i.e. 300000 ms against
                        // workout.duration; the conversion to seconds drops fractions of a second.
                        val interval = speakValue * 60f
                        val intervalMilliseconds = TimeUnit.SECONDS.toMillis(interval.toLong())
                        if (workout.duration >= lastAnnouncedTime + intervalMilliseconds) {
                            lastAnnouncedTime += intervalMilliseconds
                            lastAnnouncedDistance = workout.distance
                            true
                        } else {
                            false
                        }
                    }
                    else -> false
                }

                if (shouldAnnounce) {
                    val text = StringBuilder().apply {

                        append(getString(R.string.run_service_tts_text_intro))
                        append(getString(R.string.run_service_tts_text_space))

                        if (speakDistance) {
                            // In mode 0 this is the reached threshold; in mode 1 it is the
                            // distance at the moment of the announcement.
                            val formattedDistance = workoutHelper.formatDistanceTts(lastAnnouncedDistance)
                            append(getString(R.string.run_service_tts_text_distance, formattedDistance))
                            append(getString(R.string.run_service_tts_text_space))
                        }

                        if (speakTime) {
                            append(getString(R.string.run_service_tts_text_time))
                            append(getString(R.string.run_service_tts_text_space))

                            // Hours and minutes are omitted when zero, but seconds are always
                            // spoken, using plural forms chosen by each count.
                            val hour = workoutHelper.getHours(lastAnnouncedTime).toInt()
                            if (hour > 0) {
                                val hourString = resources.getQuantityString(
                                    R.plurals.run_service_tts_text_time_hour,
                                    hour,
                                    hour
                                )
                                append(hourString)
                                append(getString(R.string.run_service_tts_text_space))
                            }

                            val minute = workoutHelper.getMinutes(lastAnnouncedTime).toInt()
                            if (minute > 0) {
                                val minuteString = resources.getQuantityString(
                                    R.plurals.run_service_tts_text_time_minute,
                                    minute,
                                    minute
                                )
                                append(minuteString)
                                append(getString(R.string.run_service_tts_text_space))
                            }

                            val second = workoutHelper.getSeconds(lastAnnouncedTime).toInt()
                            val secondString = resources.getQuantityString(
                                R.plurals.run_service_tts_text_time_second,
                                second,
                                second
                            )
                            append(secondString)
                            append(getString(R.string.run_service_tts_text_space))
                        }

                        if (speakSpeed) {
                            val formattedSpeed = workoutHelper.formatSpeedTts(workout.averageSpeed)
                            append(getString(R.string.run_service_tts_text_speed, formattedSpeed))
                            append(getString(R.string.run_service_tts_text_space))
                        }

                        if (speakPace) {
                            val formattedPace = workoutHelper.formatPaceTts(workout.averageSpeed)
                            append(getString(R.string.run_service_tts_text_pace, formattedPace))
                            append(getString(R.string.run_service_tts_text_space))
                        }

                    }.toString()

                    speak(text)
                }
            }
        }
    }

    /**
     * QUEUE_FLUSH cuts off any announcement still playing; the text's hash serves as the utterance
     * id.
     */
    private fun speak(text: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            speech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, text.hashCode().toString())
        } else {
            @Suppress("DEPRECATION")
            speech?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
        }
    }

    /**
     * Runs on stop and again in onDestroy; each step tolerates the repeat because of the null
     * checks and idempotent disposal.
     */
    private fun stopTracking() {
        locationClient?.removeLocationUpdates(locationCallback)
        locationClient = null

        // clear disposes the tickers and countdown but leaves the composite usable for a later
        // startTracking.
        disposables.clear()
        locationSubscription?.dispose()

        speech?.shutdown()
        speech = null
    }

    companion object {
        fun createStopIntent(context: Context): PendingIntent {
            val serviceIntent = Intent(context, RunService::class.java)
            serviceIntent.action = ACTION_STOP_SERVICE
            return PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        }

        fun createPauseIntent(context: Context): PendingIntent {
            val serviceIntent = Intent(context, RunService::class.java)
            serviceIntent.action = ACTION_PAUSE_SERVICE
            return PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        }

        /**
         * Matched in onStartCommand; any other action starts tracking.
         */
        private const val ACTION_STOP_SERVICE = "com.example.routerunner.ACTION_STOP_SERVICE"
        private const val ACTION_PAUSE_SERVICE = "com.example.routerunner.ACTION_PAUSE_SERVICE"
    }

    /**
     * Works only for clients in the same process, which receive the running instance to call
     * setListener and notifyUpdate.
     */
    inner class LocalBinder : Binder() {
        fun getService(): RunService {
            return this@RunService
        }
    }
}
