/*
 * Builds the rows of the workouts screen from the database and exports all workouts as CSV or
 * zipped GPX. loadWorkouts turns each emission of the workout stream, off the main thread, into
 * totals or an empty placeholder, period headlines and one row per workout. It then hands the list
 * to the view on the main thread. Both exports read the stream once, write a file and ask the view
 * to share its uri. All subscriptions share one CompositeDisposable, and detachView ends every
 * running job.
 */
package com.allaza.routerunner.ui.workouts

import android.content.Context
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import com.allaza.routerunner.R
import com.allaza.routerunner.adapter.BannerItem
import com.allaza.routerunner.db.AppDatabase
import com.allaza.routerunner.util.ComparableItem
import com.allaza.routerunner.export.exportCsv
import com.allaza.routerunner.export.exportGpxZip
import com.allaza.routerunner.ui.model.EmptyItem
import com.allaza.routerunner.ui.model.IdItem
import com.allaza.routerunner.ui.model.LocationSample
import com.allaza.routerunner.ui.model.WorkoutItem
import com.allaza.routerunner.core.units.UnitsFormatter
import timber.log.Timber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar

class WorkoutPresenter(private val database: AppDatabase,
                       val context: Context,
                       val workoutHelper: UnitsFormatter) {

    /**
     * Null while detached; results are sent with a safe call, so any that arrive then are dropped.
     */
    private var view: WorkoutContract.View? = null
    private val disposables = CompositeDisposable()

    fun attachView(view: WorkoutContract.View) {
        this.view = view
    }

    fun detachView() {
        // clear rather than dispose keeps the composite usable, so this presenter can take new
        // subscriptions after the view is attached again.
        disposables.clear()
        view = null
    }

    fun loadWorkouts() {
        view?.showLoading()
        // Clearing here also cancels a running export, since exports share the same composite.
        disposables.clear()
        // Each emission of the stream rebuilds the whole list and sends it to showWorkouts again.
        disposables.add(database.workoutDao().flowableWorkouts()
                .map { workouts ->
                    val adapterList = ArrayList<ComparableItem>()

                    val flatWorkouts = workouts.map { it.workout }

                    var totalDistance = 0f
                    var totalCalories = 0f
                    var totalDuration = 0L
                    var totalAvgSpeed = 0f
                    for (workout in flatWorkouts) {
                        totalDistance += workout.distance
                        totalDuration += workout.duration
                        totalAvgSpeed += workout.averageSpeed
                        totalCalories += workout.calories
                    }
                    // Overall stats and a banner, or a placeholder when nothing was recorded yet
                    if (totalDistance > 0) {
                        // The speed shown is the plain mean of per-workout averages, not total
                        // distance over total time: averages of 10 and 14 give 12. A positive
                        // total distance means the list is not empty, so this never divides by
                        // zero.
                        totalAvgSpeed /= workouts.size
                        adapterList.add(LocationSample(totalDistance, totalDuration, totalAvgSpeed, totalCalories))
                        adapterList.add(BannerItem(R.string.admob_banner_workout))
                    } else {
                        // With no distance recorded, the workouts are still listed below the
                        // placeholder.
                        adapterList.add(EmptyItem())
                    }

                    val lastWeek = Calendar.getInstance()
                    lastWeek.add(Calendar.DATE, -7)
                    val lastMonth = Calendar.getInstance()
                    // The month period is a fixed 30 days back from now, not a calendar month.
                    lastMonth.add(Calendar.DATE, -30)

                    // A headline goes before the first workout of each period
                    var lastWeekAdded = false
                    var lastMonthAdded = false
                    var olderAdded = false
                    // Each flag flips once, so each headline appears at most once. Headlines land
                    // in the right place only if flowableWorkouts returns workouts newest first. For
                    // example, workouts 3 and 10 days old give: week headline, item, month
                    // headline, item.
                    for (workout in workouts) {
                        // after is strict, so a workout dated exactly on a boundary falls into the
                        // next older period.
                        val inLastWeek = workout.workout.date.after(lastWeek.time)
                        val inLastMonth = workout.workout.date.after(lastMonth.time)
                        // when takes only the first true branch, and a workout whose period
                        // already has its headline takes none.
                        when {
                            !lastWeekAdded && inLastWeek -> {
                                adapterList.add(IdItem(R.string.workout_last_week))
                                lastWeekAdded = !lastWeekAdded
                            }
                            !lastMonthAdded && !inLastWeek && inLastMonth -> {
                                adapterList.add(IdItem(R.string.workout_last_month))
                                lastMonthAdded = !lastMonthAdded
                            }
                            !olderAdded && !inLastMonth -> {
                                adapterList.add(IdItem(R.string.workout_last_older))
                                olderAdded = !olderAdded
                            }
                        }
                        adapterList.add(WorkoutItem(workout))
                    }

                    adapterList
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { throwable ->
                    Timber.e(throwable, "error while loading workouts")
                    view?.showError(throwable)
                },
                        onNext = { adapterModels -> view?.showWorkouts(adapterModels) }))
    }

    fun exportCsv() {
        // firstOrError takes only the first emission, so the export runs once on the current data
        // and the subscription then ends.
        disposables.add(database.workoutDao().flowableWorkouts()
                .map {
                    // An empty list or a null result from exportCsv becomes an error that is only
                    // logged, so the view gets no shareFile call.
                    if (it.isEmpty())
                        throw IllegalArgumentException("Trying to export empty workout list as csv")
                    else
                        it.exportCsv(context, workoutHelper)
                                ?: throw IllegalArgumentException("Creating CSV failed")
                }
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { Timber.e(it, "Error while sharing creating csv") },
                        onSuccess = { uri -> view?.shareFile(uri) }))
    }

    fun exportGpx() {
        // Same flow as exportCsv, but the workouts are written to a zipped GPX file.
        disposables.add(database.workoutDao().flowableWorkouts()
                .map {
                    if (it.isEmpty())
                        throw IllegalArgumentException("Trying to export empty workout list as gpx zip")
                    else
                        it.exportGpxZip(context)
                                ?: throw IllegalArgumentException("Zippping GPX failed")
                }
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { Timber.e(it, "Error while sharing zipped gpx") },
                        onSuccess = { uri -> view?.shareFile(uri) }))

    }
}
