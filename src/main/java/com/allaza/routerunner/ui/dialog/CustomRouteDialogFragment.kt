/*
 * Lets the user pick a route method from a spinner in an alert dialog and hands it to the MainHost
 * on accept. Dagger fills prefs and tracker in onCreate, and onAttach casts the host context to
 * MainHost. The spinner lives in a layout the dialog inflates itself, so it is looked up lazily
 * and first touched in onResume. There it is preset from prefs.routeMethod and then given this
 * fragment as its listener, so each later pick is written straight back to prefs.
 */
package com.allaza.routerunner.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatSpinner
import android.view.View
import android.widget.AdapterView
import com.allaza.routerunner.R
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.tracking.EventTracker
import com.allaza.routerunner.ui.main.MainHost
import javax.inject.Inject

class CustomRouteDialogFragment : DialogFragment(), AdapterView.OnItemSelectedListener {

    @Inject
    lateinit var prefs: UserPreferences

    @Inject
    lateinit var tracker: EventTracker

    private lateinit var mainManager: MainHost

    /**
     * Resolved on first access, which happens in onResume(), not at construction.
     */
    private val spinnerMethod by lazy { dialog.findViewById<AppCompatSpinner>(R.id.fragment_route_custom_sp_method) }

    override fun onCreate(bundle: Bundle?) {
        // prefs and tracker are lateinit and are read in onResume and the button handlers, so
        // injection has to happen here, before those run.
        dagger.android.support.AndroidSupportInjection.inject(this)
        super.onCreate(bundle)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws ClassCastException if the host context does not implement MainHost.
        mainManager = context as MainHost
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        // The layout is given by resource id, so the spinner exists only once the dialog has built
        // its content, which is why spinnerMethod is resolved lazily.
        return AlertDialog.Builder(context)
                .setTitle(R.string.route_custom_title)
                .setNegativeButton(R.string.cancel) { _, _ -> dismiss() }
                .setPositiveButton(R.string.route_custom_accept) { _, _ -> applySelection() }
                .setView(R.layout.fragment_route_custom)
                .create()
    }

    override fun onResume() {
        super.onResume()
        // This repeats on every resume, so the spinner is re-synced with the stored index each
        // time the dialog returns.
        spinnerMethod.apply {
            setSelection(prefs.routeMethod)
            onItemSelectedListener = this@CustomRouteDialogFragment
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The stored value is the raw item position, which onResume later feeds back into
        // setSelection.
        prefs.routeMethod = position
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}


    private fun applySelection() {
        // Both the tracked event and setMode read the spinner position at the moment runOnReady
        // runs the block.
        mainManager.runOnReady {
            // Track
            tracker.trackEvent("route_custom", mapOf("method" to spinnerMethod.selectedItemPosition.toString()))
            // Apply selection
            mainManager.setMode(spinnerMethod.selectedItemPosition)
        }
    }
}
