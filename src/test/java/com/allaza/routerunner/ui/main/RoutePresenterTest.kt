/*
 * Tests RoutePresenter's directions requests against a scripted MapsApi and a listener that
 * records what it gets. Io work runs synchronously on the test thread, while retry delays wait on
 * a TestScheduler. Each test therefore moves time by hand and then idles for the results. One test
 * checks where a new point goes and that a retry resends the same parameters; the other checks
 * that non-OK statuses are retried three times, ten seconds apart, while other errors are not
 * retried.
 */
package com.allaza.routerunner.ui.main

import com.allaza.routerunner.Phone
import com.allaza.routerunner.maps.error.RouteException
import com.allaza.routerunner.maps.api.MapsApi
import com.allaza.routerunner.maps.response.DirectionsResponse
import com.allaza.routerunner.maps.response.ElevationResponse
import com.allaza.routerunner.prefs.UserPreferences
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.maps.android.PolyUtil
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RoutePresenterTest {
    private val time = TestScheduler()
    private val a = LatLng(52.52, 13.405)
    private val b = LatLng(52.53, 13.41)
    private val via = LatLng(52.525, 13.42)

    /** Answers each request with the next status (the last one repeats), or fails with the given error. */
    private class Api(private vararg val statuses: String, val error: Throwable? = null) : MapsApi {
        // Holds the parameters of each request. They are recorded before any error is thrown, so
        // failed calls count too.
        val requests = mutableListOf<Map<String, String>>()
        override fun fetchDirections(params: Map<String, String>): Single<DirectionsResponse> = Single.fromCallable {
            requests += params
            error?.let { throw it }
            // The n-th request gets index min(n, size) - 1. With (UNKNOWN_ERROR, OK), request 1
            // gets UNKNOWN_ERROR and requests 2 onward get OK.
            Gson().fromJson("""{"status":"${statuses[minOf(requests.size, statuses.size) - 1]}","routes":[]}""",
                DirectionsResponse::class.java)
        }
        // Throws at once if called.
        override fun fetchElevation(params: Map<String, String>): Single<ElevationResponse> = throw UnsupportedOperationException()
    }

    private class View : RouteView.RouteListener {
        /**
         * A copy of the waypoints from the last loaded route; null until a route loads.
         */
        var loaded: List<LatLng>? = null
        var error: Throwable? = null
        override fun onLoadingStarted() {}
        override fun onRouteLoaded(mode: Int, response: DirectionsResponse, waypoints: List<LatLng>, time: Boolean) { loaded = waypoints.toList() }
        override fun onRouteError(throwable: Throwable, waypoints: List<LatLng>, time: Boolean) { error = throwable }
    }

    /**
     * Each presenter gets its own view attached before any request.
     */
    private fun presenter(api: Api, view: View) = RoutePresenter(api, UserPreferences(Phone.app)).apply { attach(view) }

    @Before
    fun schedulers() {
        // The request runs at once on the test thread; the retry waits on a clock the test moves.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { time }
    }

    @After
    fun reset() = RxJavaPlugins.reset()

    @Test
    fun newPointGoesBeforeDestinationAndStaysSoWhenRetried() {
        // The first answer fails with a non-OK status, and the retry after 10 s succeeds.
        val api = Api("UNKNOWN_ERROR", "OK")
        val view = View()
        presenter(api, view).requestRoute(1, mutableListOf(a, b), via)
        time.advanceTimeBy(10, TimeUnit.SECONDS)
        Phone.idle(2)
        // via goes between start and destination, not after b.
        assertEquals(listOf(a, via, b), view.loaded)
        // Only via is sent as an intermediate waypoint, encoded with PolyUtil; the first request
        // already holds it.
        assertEquals("via:enc:${PolyUtil.encode(listOf(via))}:", api.requests[0]["waypoints"])
        // The retry sends the same parameters, so via is not inserted a second time.
        assertEquals(api.requests[0], api.requests[1])
    }

    @Test
    fun nonOkStatusIsRetriedThreeTimesTenSecondsApartOtherErrorsNot() {
        val api = Api("OVER_QUERY_LIMIT")
        val view = View()
        presenter(api, view).requestRoute(0, mutableListOf(a, b), null)
        // In each round, 9 s leaves the count unchanged and the tenth second sends the next
        // request. That gives 1, 2 and 3 requests, then 4 at 30 s.
        for (requests in 1..3) {
            time.advanceTimeBy(9, TimeUnit.SECONDS)
            assertEquals(requests, api.requests.size)
            time.advanceTimeBy(1, TimeUnit.SECONDS)
        }
        Phone.idle(2)
        assertEquals(4, api.requests.size)
        // After the third retry, the status comes back as the message of a RouteException.
        assertEquals("OVER_QUERY_LIMIT", (view.error as RouteException).message)
        // An IOException reaches the view at once and is not retried: 30 seconds later there is
        // still one request.
        val offline = Api(error = IOException("offline"))
        presenter(offline, view).requestDirect(0, a, a)
        Phone.idle(2)
        assertEquals("offline", view.error!!.message)
        time.advanceTimeBy(30, TimeUnit.SECONDS)
        assertEquals(1, offline.requests.size)
    }
}
