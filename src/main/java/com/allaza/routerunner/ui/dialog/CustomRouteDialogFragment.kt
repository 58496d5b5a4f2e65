package com.allaza.routerunner.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.a.h
import android.support.v7.app.b_2
import android.support.v7.widget.AppCompatSpinner
import android.view.View
import android.widget.AdapterView
import com.allaza.routerunner.R
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.tracking.EventTracker
import com.allaza.routerunner.ui.main.MainManager
import javax.inject.Inject

class CustomRouteDialogFragment : h(), AdapterView.OnItemSelectedListener {

    @Inject
    lateinit var prefs: UserPreferences

    @Inject
    lateinit var tracker: EventTracker

    private lateinit var mainManager: MainManager

    /**
     * Resolved on first access, which happens in f(), not at construction.
     */
    private val spinnerMethod by lazy { c().findViewById<AppCompatSpinner>(R.id.fragment_route_custom_sp_method) }

    override fun a(bundle: Bundle?) {
        a.a.a.a_2.a(this)
        super.a(bundle)
    }

    override fun a(context: Context?) {
        super.a(context)
        // Throws ClassCastException if the host context does not implement MainManager.
        mainManager = context as MainManager
    }

    override fun c(bundle: Bundle?): Dialog {
        return b_2.a_2(m())
                .a(R.string.route_custom_title)
                .b(R.string.cancel) { _, _ -> b() }
                .a(R.string.route_custom_accept) { _, _ -> applySelection() }
                .c(R.layout.fragment_route_custom)
                .b()
    }

    override fun f() {
        super.f()
        spinnerMethod.apply {
            // prefs stores the spinner position itself, the same value onItemSelected writes.
            setSelection(prefs.getRouteMethod())
            onItemSelectedListener = this@CustomRouteDialogFragment
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Saved on every change, so the choice persists even if the dialog is cancelled.
        prefs.setRouteMethod(position)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}


    private fun applySelection() {
        // The same spinner position is tracked as "method" and passed to setMode.
        mainManager.runSelection {
            // Track
            tracker.trackEvent("route_custom", mapOf("method" to spinnerMethod.selectedItemPosition.toString()))
            // Apply selection
            mainManager.setMode(spinnerMethod.selectedItemPosition)
        }
    }
}
