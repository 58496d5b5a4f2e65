/*
 * Turns a list of waypoint positions into map marker options off the main thread and delivers
 * them, along with a marker list, to the attached RouteCallback. showWaypoints builds a Single
 * that labels the first point as start, the last as finish and the rest by index. subscribeMarkers
 * then runs it on the io scheduler and passes the result to the view on the main thread. Each call
 * clears earlier subscriptions, so only the newest request stays live. Results that arrive while
 * no view is attached are dropped, and detach disposes all pending work.
 */
package com.allaza.routerunner.ui.map

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.ui.IconGenerator
import com.allaza.routerunner.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class WaypointMarkerPresenter {
    private val disposables = CompositeDisposable()
    private var view: RouteEvents.RouteCallback? = null

    fun attach(view: RouteEvents.RouteCallback) {
        this.view = view
    }

    fun detach() {
        // dispose, unlike clear, leaves the container disposed, so any later subscribeMarkers call
        // is disposed as soon as it is added, even after a new attach.
        disposables.dispose()
        view = null
    }

    fun showWaypoints(context: Context, iconGenerator: IconGenerator, waypoints: List<LatLng>) {
        // This list is never filled here; it is passed to onRouteLoaded unchanged, so the view
        // receives an empty list.
        val markers = arrayListOf<Marker>()
        //Prepare
        val markerOptions = Single.just(waypoints)
                .map<List<MarkerOptions>> {
                    val waypointList: MutableList<MarkerOptions> = ArrayList()
                    it.forEachIndexed { index, waypoint ->
                        when (index) {
                            0 -> {
                                // Start index
                                val itemTitle = context.getString(R.string.route_waypoint_title_start)
                                val itemSummary = context.getString(R.string.route_waypoint_name_start)
                                val item = createMarker(context, iconGenerator, waypoint, itemTitle, itemSummary,
                                        -90, android.support.v4.content.ContextCompat.getColor(context, R.color.colorWaypointStart),
                                        R.style.Waypoint_Start)
                                // Points with no position or no icon are skipped, so the output
                                // can be shorter than the input, while labels still follow the
                                // input indexes.
                                if (item != null) {
                                    waypointList.add(item)
                                }
                            }
                            // Here `it` is the whole list from the map lambda, because this inner
                            // lambda names its own parameters.
                            it.lastIndex -> {
                                // Finish index
                                val itemTitle = context.getString(R.string.route_waypoint_title_finish)
                                val itemSummary = it.lastIndex.toString()
                                val item = createMarker(context, iconGenerator, waypoint, itemTitle, itemSummary,
                                        0, android.support.v4.content.ContextCompat.getColor(context, R.color.colorWaypointFinish),
                                        R.style.Waypoint_Finish)
                                if (item != null) {
                                    waypointList.add(item)
                                }
                            }
                            else -> {
                                // Intermediate index
                                val itemTitle = context.getString(R.string.route_waypoint_title_waypoint, index.toString())
                                val itemSummary = index.toString()
                                val item = createMarker(context, iconGenerator, waypoint, itemTitle, itemSummary,
                                        0, android.support.v4.content.ContextCompat.getColor(context, R.color.colorWaypointWaypoint),
                                        R.style.Waypoint_Waypoint)
                                if (item != null) {
                                    waypointList.add(item)
                                }
                            }
                        }
                    }
                    waypointList
                }
        subscribeMarkers(markers, markerOptions)
    }

    private fun subscribeMarkers(markers: List<Marker>, observable: Single<List<MarkerOptions>>) {
        // Clearing first disposes any unfinished earlier run, so a slow older result cannot reach
        // the view after a newer request.
        disposables.clear()
        val disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { timber.log.Timber.e(it, "error while generating markers") },
                        onSuccess = { markerOptions ->
                            //Add or update
                            val view = view
                            if (view != null) {
                                view.onRouteLoaded(markers, markerOptions)
                            }
                        })
        disposables.add(disposable)
    }

    private fun createMarker(context: Context, iconGenerator: IconGenerator, position: LatLng?, title: String, summary: String,
                             rotation: Int, color: Int, resource: Int): MarkerOptions? {
        if (position == null) {
            // Ensure a valid position exists
            return null
        }
        // The generator is shared and keeps its settings between calls, so rotation, color and
        // text style are all set again before each icon.
        iconGenerator.setRotation(rotation)
        iconGenerator.setColor(color)
        iconGenerator.setTextAppearance(resource)
        val icon = iconGenerator.makeIcon(summary) ?: return null
        // Every marker is draggable and carries the same removal snippet; only position, icon and
        // title differ.
        return MarkerOptions()
                .position(position)
                .draggable(true)
                .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(icon))
                .title(title)
                .snippet(context.getString(R.string.route_waypoint_remove))
    }

}
