/*
 * Shows live workout statistics and a start/stop button for a run. On attach, the fragment
 * registers itself with the host as a service listener, and it asks the host to bind once the
 * activity exists. Records then arrive through onRecordReceived, and state changes flip the
 * button's selected flag. Because selected means running, a click either asks the host to stop
 * tracking or opens RunDialogFragment. All statistics text comes from the injected formatter,
 * which holds this fragment as a listener from view creation to view destruction.
 */
package com.allaza.routerunner.ui.run

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import dagger.android.support.AndroidSupportInjection
import com.allaza.routerunner.R
import com.allaza.routerunner.core.units.UnitsFormatter
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.service.RunServiceListener
import com.allaza.routerunner.service.RunState
import com.allaza.routerunner.tracking.EventTracker
import com.allaza.routerunner.ui.dialog.run.RunDialogFragment
import com.allaza.routerunner.ui.main.MainHost
import javax.inject.Inject

class RunFragment : Fragment(), SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, RunServiceListener, RunContract.RunView {
    /**
     * Formats every statistic shown here; it is registered with this fragment as a listener only
     * while the view exists.
     */
    @Inject lateinit var workoutHelper: UnitsFormatter
    @Inject lateinit var presenter: RunPresenter
    @Inject lateinit var tracker: EventTracker

    /**
     * These view references stay null until onViewCreated, so service callbacks arriving before
     * then skip the updates through safe calls.
     */
    private var runFab: FloatingActionButton? = null
    private var timeText: TextView? = null
    private var distanceText: TextView? = null
    private var speedText: TextView? = null
    private var paceText: TextView? = null
    private var caloriesText: TextView? = null
    private lateinit var mainManager: MainHost

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement MainHost; any other context, or null, makes this cast throw.
        mainManager = context as MainHost
        // Paired with bindService in onActivityCreated().
        mainManager.addService(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fills the @Inject fields, which are first used in onViewCreated, later in the lifecycle.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_run, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with detachView and removeListener in onDestroyView().
        presenter.attachView(this)
        workoutHelper.addListener(this)
        runFab = view?.findViewById(R.id.fragment_run_fab_run)
        runFab?.setOnClickListener(this)
        timeText = view?.findViewById(R.id.fragment_run_tv_time)
        distanceText = view?.findViewById(R.id.fragment_run_tv_distance)
        caloriesText = view?.findViewById(R.id.fragment_run_tv_calories)
        speedText = view?.findViewById(R.id.fragment_run_tv_speed)
        paceText = view?.findViewById(R.id.fragment_run_tv_pace)
        // Shows Workout.startNew() at once rather than waiting for the first onRecordReceived.
        updateStats(Workout.startNew())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Binding waits until the activity is created; the listener was already registered in
        // onAttach, so the first callbacks have somewhere to go.
        mainManager.bindService(this)
    }

    override fun onDestroyView() {
        // Detaching here disposes the presenter's disposables, and this presenter does not
        // re-create them.
        presenter.detachView()
        workoutHelper.removeListener(this)
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.fragment_run_fab_run -> {
                toggleRun()
                tracker.trackEvent("actionbutton", mapOf("id" to "run"))
            }
        }
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // Any preference change redraws the stats from a fresh workout, so the values from the
        // last record are replaced until the next record arrives.
        updateStats(Workout.startNew())
    }

    override fun onRecordReceived(workout: Workout) {
        updateStats(workout)
    }

    /**
     * States other than RUNNING and STOPPED leave the button unchanged.
     */
    override fun onStateChanged(state: RunState) {
        when (state) {
            RunState.RUNNING -> runFab?.isSelected = true
            RunState.STOPPED -> runFab?.isSelected = false
            else -> {
            }
        }
    }

    private fun toggleRun() {
        runFab?.run {
            // The selected flag, set only by onStateChanged, stands for a run in progress.
            if (isSelected) {
                mainManager.stopTracking()
            } else {
                // The dialog is shown through this fragment's own fragment manager, with no tag.
                RunDialogFragment().show(fragmentManager, null)
            }
        }
    }

    private fun updateStats(workout: Workout) {
        timeText?.text = workoutHelper.formatDuration(workout.duration)
        distanceText?.text = workoutHelper.formatDistance(workout.distance)
        speedText?.text = workoutHelper.formatSpeed(workout.averageSpeed)
        // Pace and speed are both derived from averageSpeed, so they always change together.
        paceText?.text = workoutHelper.formatPace(workout.averageSpeed)
        caloriesText?.text = workoutHelper.formatCalories(workout.calories)
    }
}
