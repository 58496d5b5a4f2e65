/*
 * Builds Directions API requests for three kinds of route: through given waypoints with an
 * optional origin, straight from origin to destination, or a route grown with random intermediate
 * points until it nears a target. Each request runs on the io scheduler, and its result goes to
 * the attached RouteListener on the main thread. A response with a bad status becomes a
 * RouteException and is retried up to three times. attach must come before a request for its
 * callbacks to reach a view, and detach cancels pending work.
 */
package com.allaza.routerunner.ui.main

import com.google.android.gms.maps.model.LatLng
import com.allaza.routerunner.maps.directions.DirectionsHelper
import com.allaza.routerunner.maps.error.RouteException
import com.allaza.routerunner.maps.api.MapsApi
import com.allaza.routerunner.maps.response.DirectionsResponse
import com.allaza.routerunner.prefs.UserPreferences
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

class RoutePresenter(private val directionsApiService: MapsApi, val prefs: UserPreferences) {

    private var view: RouteView.RouteListener? = null
    private val disposables = CompositeDisposable()
    /**
     * Created on first use; it only picks directions for the intermediate points.
     */
    private val random: SecureRandom by lazy { SecureRandom() }

    fun attach(view: RouteView.RouteListener) {
        this.view = view
    }

    fun detach() {
        // clear() rather than dispose() keeps the container usable, so the presenter can be
        // attached and used again.
        disposables.clear()
        this.view = null
    }

    fun requestRoute(mode: Int, waypoints: MutableList<LatLng>, origin: LatLng?) {
        val directionsObservable = Single.just(waypoints)
                .map {
                    // Inserts the origin before the last element, so the destination stays last:
                    // [A, B] becomes [A, origin, B]. This changes the caller's list. The cache()
                    // below stops retries from running this map again and inserting the origin
                    // twice; only the fetch after it is repeated.
                    if (origin != null)
                        waypoints.add(it.lastIndex, origin)
                    it
                }
                .cache()
                .flatMap { waypoints ->
                    val params = DirectionsHelper.buildDirectionsParams(mode, waypoints,
                            prefs.speedUnitLabel)

                    directionsApiService.fetchDirections(params)
                }

        subscribeRoute(mode, directionsObservable, waypoints, time = false)
    }

    fun requestDirect(mode: Int, origin: LatLng, destination: LatLng) {
        // This same two-point list is sent in the request and handed back to the view.
        val waypoints = mutableListOf(origin, destination)
        val params = DirectionsHelper.buildDirectionsParams(mode, waypoints,
                prefs.speedUnitLabel)

        subscribeRoute(mode, directionsApiService.fetchDirections(params), waypoints, time = false)
    }

    fun requestWithTime(mode: Int, time: Long, origin: LatLng, destination: LatLng) {
        val waypoints = mutableListOf(origin, destination)
        // The target is passed as both the total and the remaining amount, and exclude -1 lets the
        // first direction be random. fetchRoute adds points to waypoints, so the view receives the
        // grown list.
        val apiObservable: Single<DirectionsResponse> =
                fetchRoute(mode, time, time, waypoints, -1)

        subscribeRoute(mode, apiObservable, waypoints, time = true)
    }

    private fun subscribeRoute(mode: Int, apiObservable: Single<DirectionsResponse>,
                               waypoints: List<LatLng>, time: Boolean) {
        view?.onLoadingStarted()

        // The counter is shared by all retries of this one subscription. A RouteException is
        // retried after 10 seconds, at most three times (four requests in all). Any other error
        // fails at once.
        var attempts = 0
        disposables.add(apiObservable
                .flatMap {
                    // Turns a non-OK status into an error so that retryWhen can see it.
                    if (it.isStatusOk) Single.just(it)
                    else Single.error(RouteException(it.status))
                }
                .retryWhen { errors: Flowable<Throwable> ->
                    errors.flatMap { error ->
                        if (error is RouteException && attempts < 3) {
                            ++attempts
                            Flowable.just(error).delay(10, TimeUnit.SECONDS)
                        } else Flowable.error(error)
                    }
                }
                .doOnSuccess {
                    // Marks the last step of each leg of the first route as highlighted, before
                    // the result moves to the main thread.
                    it.routes?.firstOrNull()?.legs?.forEach { leg ->
                        leg.steps?.lastOrNull()?.highlighted = true
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { error: Throwable ->
                    timber.log.Timber.e(error, "Error while loading route")
                    view?.onRouteError(error, waypoints, time)
                }, onSuccess = {
                    view?.onRouteLoaded(mode, it, waypoints, time)
                }))
    }

    /**
     * Adds one offset point before the destination, fetches, and sums the first route's leg
     * distance values. If the status is OK, the sum is at most 95% of timeMs and the list has
     * fewer than 10 points, it recurses with the remainder and excludes the last direction.
     * Example: timeMs 5000 and a total of 3000 (at most 4750) recurses with 2000; a later total of
     * 4900 stops. Starting from two points, at most eight points are added.
     */
    private fun fetchRoute(mode: Int, timeMs: Long, time: Long, waypoints: MutableList<LatLng>, exclude: Int): Single<DirectionsResponse> {
        val direction = pickDirection(exclude)
        waypoints.add(waypoints.lastIndex, waypoints.offsetLatLng(time, direction))

        val parameters = DirectionsHelper.buildDirectionsParams(mode, waypoints, prefs.speedUnitLabel)
        return directionsApiService.fetchDirections(parameters).flatMap { response ->
            var totalDistance = 0L
            response.routes?.firstOrNull()?.legs?.forEach {
                it.distance?.value?.let { totalDistance += it }
            }

            if (response.isStatusOk && totalDistance <= timeMs * 0.95 && waypoints.size < 10) {
                fetchRoute(mode, timeMs, timeMs - totalDistance, waypoints, direction)
            } else {
                Single.just(response)
            }
        }
    }

    private fun pickDirection(exclude: Int): Int {
        val revert = random.nextInt(2) % 2 == 0

        // Directions 0 to 7 run clockwise from north in offsetLatLng (1 is NE, 3 is SE, 5 is SW, 7
        // is NW). Each case returns one of the two neighbours of exclude, each with even odds, so
        // the route turns by one step instead of repeating or reversing.
        return when (exclude) {
            0 -> if (revert) 7 else 1
            1 -> if (revert) 0 else 2
            2 -> if (revert) 1 else 3
            3 -> if (revert) 2 else 4
            4 -> if (revert) 3 else 5
            5 -> if (revert) 4 else 6
            6 -> if (revert) 5 else 7
            7 -> if (revert) 6 else 0
            else -> randomDirection() // Any direction
        }
    }

    private fun randomDirection(): Int = random.nextInt(8)

    /**
     * East: +lng
     * West: -lng
     * North: +lat
     * South: -lat
     * NE: +lat +lng
     * NW: +lat -lng
     * SW: -lat -lng
     * SE: -lat +lng
     */
    private fun List<LatLng>.offsetLatLng(time: Long, direction: Int): LatLng {
        // Grows with the number of points. With lastIndex 1 it is 0.3 + 0.15 × (1 − 9 × 0.15) =
        // 0.2475, and with lastIndex 9 it is 0.4275. For time 5000 and lastIndex 1, dist = 1.2375.
        val diameter = 0.3f + 0.15f * (1 - (10 - this.lastIndex) * 0.15f)
        val dist = time * diameter / 1000.0f

        // Offset from the waypoint placed right before the destination
        val lat = this[this.lastIndex - 1].latitude
        // Needs at least two points; a shorter list throws IndexOutOfBoundsException.
        val lng = this[this.lastIndex - 1].longitude
        return when (direction) {
            0 -> LatLng(lat + 0.009f * dist, lng)
            4 -> LatLng(lat - 0.009f * dist, lng)
            2 -> LatLng(lat, lng + 0.0135f * dist)
            6 -> LatLng(lat, lng - 0.0135f * dist)
            1 -> LatLng(lat + 0.006f * dist, lng + 0.01f * dist)
            7 -> LatLng(lat + 0.006f * dist, lng - 0.01f * dist)
            3 -> LatLng(lat - 0.006f * dist, lng + 0.01f * dist)
            5 -> LatLng(lat - 0.006f * dist, lng - 0.01f * dist)
            else -> LatLng(lat, lng)
        }
    }

    companion object
}
