/*
 * Asks the user for a name and saves the waypoints given to it as a new route, with one waypoint
 * row per point. newInstance packs the points as one polyline string and an integer method into
 * the arguments, and onCreate unpacks them after injection. onCreateDialog builds an AlertDialog
 * whose save button listener is attached only once the dialog is shown, so saveRoute decides when
 * it closes. saveRoute runs the database inserts on the io scheduler and dismisses on the main
 * thread; a failure is only logged and the dialog stays open.
 */
package com.allaza.routerunner.ui.dialog

import dagger.android.support.AndroidSupportInjection
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.allaza.routerunner.R
import com.allaza.routerunner.db.AppDatabase
import com.allaza.routerunner.db.model.Route
import com.allaza.routerunner.db.model.Waypoint
import com.allaza.routerunner.ui.main.MainHost
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * DialogFragment that appears when user tries to save the route waypoints that have been passed via [newInstance]
 */
class RouteSaveDialog : DialogFragment() {

    companion object {
        private const val KEY_WAYPOINTS = "com.allaza.routerunnerKEY_WAYPOINTS"
        private const val KEY_METHOD = "com.allaza.routerunnerKEY_METHOD"
        fun newInstance(waypoints: List<LatLng>, method: Int): RouteSaveDialog {
            val dialog = RouteSaveDialog()
            Bundle().apply {
                // Encoding turns the list into a single string that fits in the Bundle; the
                // polyline format keeps coordinates to five decimal places, so decoded points can
                // differ slightly from the originals.
                putString(KEY_WAYPOINTS, PolyUtil.encode(waypoints))
                putInt(KEY_METHOD, method)
            }.run { dialog.arguments = this }
            return dialog
        }
    }

    /** Instance of [AppDatabase], injected in [onCreate] */
    @Inject
    lateinit var database: AppDatabase

    private lateinit var host: MainHost

    /**
     * Stays null when there are no arguments or no waypoint string, and then the save button does
     * nothing.
     */
    private var waypoints: List<LatLng>? = null
    /**
     * Stays 0 when arguments are missing, and getInt also gives 0 when the key is absent.
     */
    private var method: Int = 0

    /**
     * Lazy because these views come from the layout passed to setView, so they can only be found
     * once the dialog content exists, after it is shown.
     */
    private val editText by lazy { dialog.findViewById<TextInputEditText>(R.id.fragment_route_save_edittext) }
    private val input by lazy { dialog.findViewById<TextInputLayout>(R.id.fragment_route_save_input) }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws ClassCastException if the attaching context does not implement MainHost.
        host = context as MainHost
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injects the database before the fragment is created
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)

        arguments?.run {
            getString(KEY_WAYPOINTS)?.let { waypoints = PolyUtil.decode(it) }
            method = getInt(KEY_METHOD)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(context)
        .setTitle(R.string.route_save_title)
        .setMessage(R.string.route_save_message)
        .setNegativeButton(R.string.cancel) { _, _ ->
            dismiss()
        }
        // Set on the shown button, so an empty name keeps the dialog open with its error.
        .setPositiveButton(R.string.route_save_save, null)
        .setView(R.layout.fragment_route_save)
        .create()
        .apply { setOnShowListener { getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { saveRoute() } } }

    private fun saveRoute() {
        val name = editText.text.toString()
        // A name made only of spaces counts as not empty and is saved as typed.
        if (name.isNotEmpty()) {
            waypoints?.let { list ->
                Single.just(list)
                    .doOnSuccess {
                        // The id returned by insert is used to read the route back, and that
                        // stored id becomes the route link on every waypoint.
                        val route = Route(name, 0L, method)
                        val routeId = database.routeDao().insert(route)
                        val savedRoute = database.routeDao().findById(routeId)
                        // All waypoints go in through one call with a spread array, in the same
                        // order as the list.
                        it.map { Waypoint(it, savedRoute.id) }.run { database.waypointDao().insert(*toTypedArray()) }
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .run {
                        // The first lambda handles errors and the second handles success, which
                        // runs on the main thread, so dismiss is called there.
                        this.subscribeBy({ timber.log.Timber.e(it, "Error while saving route") }, { dismiss() })
                    }
            }
        } else {
            input.error = getString(R.string.route_save_hint_error)
        }
    }
}
