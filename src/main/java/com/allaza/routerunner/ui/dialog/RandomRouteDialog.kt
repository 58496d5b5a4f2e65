/*
 * Shows a dialog for generating a random route from a distance and a route method, and saves each
 * edit to UserPreferences as it happens. onResume fills both fields from the saved values and then
 * registers the dialog as their listener. Accepting reads the field again, converts it with the
 * formatter's distance scale and hands the result to the host through runOnReady.
 */
package com.allaza.routerunner.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatSpinner
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.allaza.routerunner.R
import com.allaza.routerunner.core.units.UnitsFormatter
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.tracking.EventTracker
import com.allaza.routerunner.ui.main.MainHost
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

class RandomRouteDialog : DialogFragment(),
        TextWatcher, AdapterView.OnItemSelectedListener {

    @Inject lateinit var prefs: UserPreferences
    @Inject lateinit var workoutHelper: UnitsFormatter
    @Inject lateinit var tracker: EventTracker
    private lateinit var mainManager: MainHost

    /**
     * These lookups go through the dialog built in onCreateDialog, so they must not be read before
     * it exists; lazy keeps the first result for later calls.
     */
    private val measurement by lazy { dialog.findViewById<TextView>(R.id.fragment_route_random_tv_measurement) }
    private val editTextDistance by lazy { dialog.findViewById<EditText>(R.id.fragment_route_random_et_distance) }
    private val spinnerMethod by lazy { dialog.findViewById<AppCompatSpinner>(R.id.fragment_route_random_sp_method) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The injected fields are filled here, so prefs, workoutHelper and tracker can be used
        // from onCreate onward.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Fails with a cast error unless the host activity implements MainHost.
        mainManager = context as MainHost
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(context)
                    .setTitle(R.string.route_random_title)
                    .setNegativeButton(R.string.cancel) { _, _ -> dismiss() }
                    .setPositiveButton(R.string.route_random_accept) { _, _ -> startRandomRoute() }
                    .setView(R.layout.fragment_route_random)
                    .create()

    override fun onResume() {
        super.onResume()

        measurement.text = prefs.distanceUnitLabel
        editTextDistance.setText(prefs.randomRouteDistance.toString())
        editTextDistance.addTextChangedListener(this)
        spinnerMethod.setSelection(prefs.routeMethod)
        spinnerMethod.onItemSelectedListener = this
    }

    override fun afterTextChanged(editable: Editable?) {
        // Empty or unparseable text, such as "" or "abc", is saved as 5.
        prefs.randomRouteDistance = editTextDistance.text.toString().toFloatOrNull() ?: 5f
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The spinner position itself is stored, so this preference depends on the order of the
        // spinner's items.
        prefs.routeMethod = position
    }

    private fun startRandomRoute() {
        // Unparseable text falls back to 5 as in afterTextChanged; text "3" becomes 3000 before it
        // is divided by the formatter's distance scale.
        val distance = (editTextDistance.text.toString().toFloatOrNull() ?: 5f) * 1000
        (distance / workoutHelper.distanceScale).let { scaledDistance ->
            mainManager.runOnReady {
                // The spinner position is read when the host runs this block, not when the button
                // was pressed.
                tracker.trackEvent("route_random", mapOf(
                        "distance" to scaledDistance.toString(),
                        "method" to spinnerMethod.selectedItemPosition.toString()
                ))

                // toLong drops any fraction, so a scaled distance of 1500.7 is passed as 1500.
                mainManager.updateTime(spinnerMethod.selectedItemPosition, scaledDistance.toLong())
            }
        }
    }

    /**
     * These empty bodies satisfy the listener interfaces; only afterTextChanged and onItemSelected
     * do work.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
