/*
 * Lists saved routes passed in through the arguments and lets the user check one, then load it
 * into the host or delete it after a confirmation prompt. newInstance stores the list under a key,
 * and onCreate reads it back before onCreateDialog builds the names. Loading passes the route's
 * method and waypoint coordinates to the host. Deleting removes the Route through the route DAO on
 * an IO thread.
 */
package com.allaza.routerunner.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import com.allaza.routerunner.R
import com.allaza.routerunner.db.AppDatabase
import com.allaza.routerunner.db.model.Route
import com.allaza.routerunner.db.model.RouteDetail
import com.allaza.routerunner.tracking.EventTracker
import com.allaza.routerunner.ui.main.MainHost
import dagger.android.support.AndroidSupportInjection
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class RouteLoadDialog : DialogFragment() {

    @Inject lateinit var database: AppDatabase
    @Inject lateinit var tracker: EventTracker
    private lateinit var mainManager: MainHost

    /**
     * Stays -1 until an item is checked; getOrNull then returns null, so load and delete do
     * nothing.
     */
    private var selectedPosition = -1
    /**
     * Set only when arguments exist; without them, onCreateDialog fails when it reads this
     * property.
     */
    private lateinit var routesWithWaypoints: List<RouteDetail>

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host activity must implement MainHost, or this cast throws.
        mainManager = context as MainHost
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
        arguments?.run {
            // This key has to match the one used in newInstance.
            routesWithWaypoints = getParcelableArrayList("com.allaza.routerunnerKEY_ROUTES")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Input list
        val routesList = routesWithWaypoints.map { it.route.name }.toTypedArray()

        // The checked index of -1 starts the list with nothing selected, and each tap records its
        // index in selectedPosition.
        return AlertDialog.Builder(context)
                .setTitle(R.string.route_load_title)
                .setSingleChoiceItems(routesList, -1) { _, selected ->
                    selectedPosition = selected
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    dismiss()
                }
                .setNeutralButton(R.string.route_load_delete) { _, _ ->
                    showDeleteDialog()
                }
                .setPositiveButton(R.string.route_load_load) { _, _ ->
                    loadRoute()
                }
                .create()
    }

    /**
     * Tracks the event and dismisses before it checks the selection, so both happen even when no
     * route is selected.
     */
    private fun loadRoute() {
        // Track event
        tracker.trackEvent("route_load", mapOf("status" to "load"))
        // Dismiss dialog
        dismiss()
        // Load route
        routesWithWaypoints.getOrNull(selectedPosition)?.let {
            // The waypoint update goes through runOnReady rather than being called directly.
            mainManager.runOnReady {
                // Each waypoint is reduced to its latlng in a new ArrayList; the third argument is
                // always null here.
                mainManager.updateWaypoints(it.route.method, ArrayList(it.waypoints.map { it.latlng }), null)
            }
        }
    }

    /**
     * As with loading, this dialog is dismissed first, and the prompt appears only when a route is
     * selected.
     */
    private fun showDeleteDialog() {
        // Dismiss dialog
        dismiss()
        // Show delete prompt
        routesWithWaypoints.getOrNull(selectedPosition)?.let {
            // The message puts the route name into route_delete_message.
            AlertDialog.Builder(context)
                    .setTitle(R.string.route_delete_title)
                    .setMessage(getString(R.string.route_delete_message, it.route.name))
                    .setPositiveButton(R.string.route_delete_delete) { _, _ ->
                        deleteRoute(it.route)
                    }
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        dismiss()
                    }
                    .show()
        }
    }

    /**
     * The delete runs in doOnSuccess on the IO scheduler. The result comes back on the main
     * thread, where errors are logged through Timber and success calls dismiss.
     */
    private fun deleteRoute(route: Route) {
        // Track event
        tracker.trackEvent("route_load", mapOf("status" to "delete"))
        // Delete
        Single.just(route)
                .doOnSuccess { database.routeDao().delete(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { timber.log.Timber.e(it, "Error while deleting route") },
                        onSuccess = { dismiss() }
                )
    }

    companion object Factory {
        /**
         * Puts the list into a new arguments Bundle, which is how onCreate later receives it.
         */
        fun newInstance(routes: ArrayList<RouteDetail>) = RouteLoadDialog().apply {
            val bundle = Bundle()
            bundle.putParcelableArrayList("com.allaza.routerunnerKEY_ROUTES", routes)
            arguments = bundle
        }
    }
}
