/*
 * Moves workouts and routes kept as delimited strings in the default shared preferences into the
 * app database, then adjusts the stored workouts and reports back to the view. loadData builds two
 * Flowables whose doOnNext steps do the inserts. It zips their last items so the follow-up runs
 * only after both streams have finished, and runs the whole chain on the io scheduler. When the
 * chain completes, all default preferences are cleared; on error they are kept, and in both cases
 * the view is asked for consent info. attachView must come before loadData for view callbacks to
 * arrive, and detachView cancels the work.
 */
package com.allaza.routerunner.ui.permission

import android.content.Context
import android.location.LocationManager
import android.net.Uri
import android.support.v7.preference.PreferenceManager
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.allaza.routerunner.db.AppDatabase
import com.allaza.routerunner.db.model.Route
import com.allaza.routerunner.db.model.Waypoint
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.db.model.WorkoutLocation
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class PermissionsPresenter(private val database: AppDatabase, private val context: Context) {

    private var view: PermissionsContract.PermissionsView? = null
    /**
     * Holds the conversion subscription so detachView can cancel it and loadData can replace it.
     */
    private val disposables = CompositeDisposable()

    fun attachView(permissionsView: PermissionsContract.PermissionsView) {
        this.view = permissionsView
    }

    fun detachView() {
        disposables.dispose()
        this.view = null
    }

    fun loadData() {
        view?.showProgress(true)

        // Load shared preferences data
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing or non-numeric weight falls back to 80.
        val weight = sharedPreferences.getString("preferences_weight", "80")
                .toFloatOrNull() ?: 80f

        // Save workouts
        val workouts = sharedPreferences.getString("workouts", "")
                .split(";").filter { it.isNotEmpty() }
        // Nothing here runs until the zip below subscribes; each doOnNext call inserts one workout
        // and its locations.
        val savedWorkouts = Flowable
                .fromIterable(workouts)
                .doOnNext { workoutString ->
                    val workoutData = workoutString.split("_,_")
                    // Fields are separated by _,_ and read by position; indices 4 and 6 are not
                    // read.
                    val date = workoutData[0]
                    val time = workoutData[1]
                    val distance = workoutData[2]
                    val averageSpeed = workoutData[3]
                    val calories = workoutData[5]
                    val mapUri = workoutData[7]

                    // The unit is judged from the distance text alone, and the same flag picks
                    // which suffix to strip from speed and calories.
                    val isKm = distance.contains("km")

                    val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.US)
                    val workoutDate = sdf.parse(date)

                    val timeSdf = SimpleDateFormat("hh:mm:ss", Locale.US)
                    // Parsing in UTC makes the epoch milliseconds equal the duration; for example,
                    // 01:30:00 gives 5,400,000.
                    timeSdf.timeZone = TimeZone.getTimeZone("UTC")
                    val workoutTime = timeSdf.parse(time)

                    // Commas become decimal points and unparsable text becomes 0, so "3,5 km"
                    // gives 3.5.
                    val workoutDistance = distance
                            .replace(if (isKm) " km" else " mi", "")
                            .replace(",", ".")
                            .toFloatOrNull() ?: 0f
                    val workoutAverageSpeed = averageSpeed
                            .replace(if (isKm) " km/h" else " mph", "")
                            .replace(",", ".")
                            .toFloatOrNull() ?: 0f
                    val workoutCalories = calories
                            .replace(if (isKm) " kcal" else " cal", "")
                            .replace(",", ".")
                            .toFloatOrNull() ?: 0f

                    // Values not in km are divided by 0.621371, and weight is multiplied by
                    // 0.453592. Distance is then multiplied by 1000, so "5 mi" is stored as about
                    // 8046.7 and "5 km" as 5000.
                    val workout = Workout(
                            workoutDate,
                            duration = workoutTime.time,
                            averageSpeed = workoutAverageSpeed / (if (isKm) 1f else 0.621371f),
                            distance = workoutDistance / (if (isKm) 1f else 0.621371f) * 1000,
                            calories = workoutCalories,
                            weight = weight * (if (isKm) 1f else 0.453592f),
                            active = true
                    )
                    // The returned id links the decoded locations below to this workout.
                    val workoutId = database.workoutDao().insert(workout)

                    // Load the workout path from the map url
                    val journeyData = Uri.parse(mapUri).getQueryParameter("path")
                    // The map URL's path parameter holds an encoded polyline after the enc:
                    // prefix. Each decoded point becomes a location with time 0L, which the
                    // follow-up step below checks for.
                    val locations = PolyUtil.decode(journeyData.replace("enc:", ""))
                            .map {
                                WorkoutLocation(
                                        LocationManager.GPS_PROVIDER,
                                        1f,
                                        false,
                                        1.0,
                                        false,
                                        0f,
                                        it.latitude,
                                        it.longitude,
                                        false,
                                        0f,
                                        0L,
                                        workoutId
                                )
                            }
                    database.workoutLocationDao().insert(*locations.toTypedArray())
                }
                .defaultIfEmpty("")

        // Save Routes
        val routes = sharedPreferences.getString("savedRoutes", "").split("_;_").filter { it.isNotEmpty() }
        // Routes are separated by _;_ and each holds a name and an encoded polyline joined by _,_.
        val savedRoutes = Flowable
                .fromIterable(routes)
                .doOnNext { route ->
                    val routeDetails = route.split("_,_")
                    val routeName = routeDetails.first()
                    val decodedWaypoints = routeDetails[1]
                    val waypoints = PolyUtil.decode(decodedWaypoints)

                    // A route whose polyline decodes to no points is skipped, and no Route row is
                    // inserted for it.
                    if (waypoints.isNullOrEmpty()) {
                        return@doOnNext
                    }

                    val routeDb = Route(routeName, 0L, 0)
                    // The returned route id ties each waypoint to the inserted route.
                    val routeId = database.routeDao().insert(routeDb)
                    val waypointsDb = waypoints.map {
                        Waypoint(
                                LatLng(it.latitude, it.longitude),
                                routeId
                        )
                    }
                    database.waypointDao().insert(*waypointsDb.toTypedArray())
                }
                .defaultIfEmpty("")

        // Execute data insert operation and remove old preferences data
        disposables.clear()
        // The clear call just above cancels any earlier run if loadData is called again.
        // defaultIfEmpty gives each stream one item even with no stored data, and takeLast(1)
        // emits only after all of its inserts are done. Together they make zip emit exactly once,
        // after both streams have finished.
        disposables.add(Flowable.zip(savedWorkouts.takeLast(1), savedRoutes.takeLast(1), BiFunction<String, String, Unit> { _, _ -> })
                // Fix and convert workouts to new format
                .flatMapSingle { database.workoutDao().observableWorkouts() }
                .flatMap { Flowable.fromIterable(it) }
                .doOnNext {
                    // Each workout the DAO returns is marked active and saved back, whether or not
                    // it came from preferences.
                    it.workout.active = true

                    // Fix old workouts that are imported to the new format where we don't have
                    // access to background location. If all times are 0 then it means that we can't
                    // trust that the workout has been background recorded. Instead well add the
                    // timezone to the workout and convert speed to km/h.
                    if (it.locations.all { location ->  location.time == 0L }) {
                        // For example, an average speed of 2.5 becomes 9.0, and in a zone whose
                        // rawOffset is 3,600,000 ms that amount is added to the duration.
                        it.workout.averageSpeed *= 3.6f
                        it.workout.duration += TimeZone.getDefault().rawOffset
                    }

                    database.workoutDao().update(it.workout)
                }
                .toList()
                .flatMapCompletable { workouts -> Completable.fromCallable { workouts } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            Timber.e("Error while converting old prefs data")
                            view?.requestConsentInfo()
                        },
                        onComplete = {
                            // Remove all preferences data
                            sharedPreferences.edit().clear().apply()

                            view?.requestConsentInfo()
                        }
                ))
    }
}
