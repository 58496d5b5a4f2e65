/*
 * Turns a DirectionsResponse into a RouteSegment summary and a list of step items on an IO thread,
 * then delivers them to the attached view on the main thread. attach must come before loadRoute
 * for results to reach a view. detach disposes pending work and drops the view.
 */
package com.allaza.routerunner.ui.routesheet

import com.allaza.routerunner.db.AppDatabase
import com.allaza.routerunner.util.ComparableItem
import com.allaza.routerunner.maps.response.DirectionsResponse
import com.allaza.routerunner.ui.route.model.RouteSegment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * Presenter which loads route segments from a [DirectionsResponse].
 */
internal class RoutePresenter(private val database: AppDatabase) {

    private var view: RouteContract.RouteView? = null
    private val disposables = CompositeDisposable()

    fun attach(view: RouteContract.RouteView) {
        this.view = view
    }

    fun detach() {
        disposables.dispose()
        this.view = null
    }

    fun loadRoute(directionModel: DirectionsResponse) {
        view?.clearRoute()

        val items = ArrayList<ComparableItem>()
        // Clearing cancels any earlier load, so only the latest route reaches the view.
        disposables.clear()
        // doOnSuccess fills items before map runs, and the same list is later passed to showRoute.
        val single = Single.just(directionModel)
            .doOnSuccess(RouteSegmentCollector(items))
            .map {
                val speed = database.workoutDao().getAverageSpeed()
                // Sum of the leg distances of the first route, in meters
                var meters = 0
                it.routes?.firstOrNull()?.legs?.forEach { leg ->
                    leg.distance?.value?.let { value -> meters += value }
                }
                val distance = meters.toFloat()
                // Example: 5000 m at an average speed of 10 gives 5 / 10 = 0.5, which bindSummary
                // treats as hours.
                val duration = distance / 1000.0f / speed
                // Takes the first warning of the first route, or null when there is none.
                val warning = it.routes?.firstOrNull()?.warnings?.firstOrNull()
                RouteSegment(distance, duration, warning)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(
            single.subscribeBy(
                onError = {
                    timber.log.Timber.e(it, "Error while generating route model items")
                    view?.showError(IllegalStateException("Generating summary failed."), emptyList(), false)
                },
                onSuccess = {
                    view?.showRoute(it, items)
                }
            )
        )
    }

    /**
     * Collects the steps of all legs of the first route into [items].
     */
    private class RouteSegmentCollector(private val items: ArrayList<ComparableItem>) :
        Consumer<DirectionsResponse> {
        override fun accept(directionModel: DirectionsResponse) {
            // Gives no items when the response has no routes, legs or steps.
            directionModel.routes?.firstOrNull()?.legs?.forEach { leg ->
                leg.steps?.forEach { step ->
                    items.add(step)
                }
            }
        }
    }
}
