/*
 * Shows a generated route in a bottom sheet: a distance, duration and warning summary above a list
 * of direction steps. The host delivers each route through onRouteLoaded, which stores the
 * waypoints and method and passes the DirectionsResponse to RoutePresenter. The presenter then
 * calls back clearRoute, then showRoute or showError. onAttach needs the context to implement both
 * RouteListener and MainHost, onViewCreated attaches the presenter, and onDestroyView detaches it.
 * Run state changes from the host hide the reroll, close and save buttons while running and bring
 * them back when stopped.
 */
package com.allaza.routerunner.ui.routesheet

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.allaza.routerunner.R
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.util.ComparableItem
import com.allaza.routerunner.maps.response.DirectionsResponse
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.service.RunServiceListener
import com.allaza.routerunner.service.RunState
import com.allaza.routerunner.tracking.EventTracker
import com.allaza.routerunner.ui.main.MainHost
import com.allaza.routerunner.ui.main.MapView
import com.allaza.routerunner.ui.main.RouteListener
import com.allaza.routerunner.ui.dialog.RouteSaveDialog
import com.allaza.routerunner.ui.route.model.RouteSegment
import com.allaza.routerunner.core.units.UnitsFormatter
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * BottomSheet view that displays all data related to generated routes.
 */
internal class RouteBottomSheetFragment : Fragment(), View.OnClickListener, RunServiceListener,
    RouteContract.RouteView, MapView {

    /**
     * reroll reads randomRouteDistance and routeMethod from here at click time.
     */
    @Inject lateinit var prefs: UserPreferences
    @Inject lateinit var tracker: EventTracker
    @Inject lateinit var presenter: RoutePresenter
    /**
     * Formats distance and duration for the summary, and supplies distanceScale for the reroll
     * distance.
     */
    @Inject lateinit var workoutHelper: UnitsFormatter

    /**
     * Both are cast from the context in onAttach, so using them before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainManager: MainHost
    private lateinit var routeListener: RouteListener

    /**
     * The view fields stay null until onViewCreated runs, and every use goes through ?., so calls
     * made before the views exist change nothing on screen.
     */
    private var recyclerView: RecyclerView? = null
    private var infoView: View? = null
    private var loadingView: View? = null
    private var rerollButton: View? = null
    private var closeButton: View? = null
    private var saveButton: View? = null
    private var durationView: TextView? = null
    private var distanceView: TextView? = null
    private var warningView: TextView? = null

    /**
     * Created with an empty list when the fragment is constructed; it gets this fragment as the
     * click listener for step rows.
     */
    private val adapter = RouteListAdapter(ArrayList(), this)
    /**
     * Keeps the reroll visibility captured on RUNNING so that STOPPED can restore it; it is reset
     * to GONE after each restore.
     */
    private var savedRerollVisibility: Int = View.GONE
    /**
     * routeMethod and waypoints hold the latest route's values and are passed to RouteSaveDialog
     * when Save is tapped.
     */
    private var routeMethod = 0
    private val waypoints = ArrayList<LatLng>()

    override fun onCreate(bundle: Bundle?) {
        // Injection runs before super.onCreate, so the presenter and helpers are set before
        // onViewCreated uses them.
        dagger.android.support.AndroidSupportInjection.inject(this)
        super.onCreate(bundle)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws ClassCastException if the hosting context does not implement both RouteListener
        // and MainHost.
        routeListener = context as RouteListener
        mainManager = context as MainHost
        // Registers for view and run-state callbacks; onDetach removes both registrations.
        mainManager.addView(this)
        mainManager.addService(this)
    }

    override fun onDetach() {
        super.onDetach()
        mainManager.removeView(this)
        mainManager.removeService(this)
    }

    /**
     * Returns null when no inflater is given.
     */
    override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?, bundle: Bundle?): View? =
        inflater?.inflate(R.layout.fragment_route_bottom_sheet, group, false)

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The presenter is attached before the views are looked up, so any callback it makes in
        // between only hits null views.
        presenter.attach(this)

        recyclerView = view.findViewById<RecyclerView>(R.id.fragment_route_bottom_sheet_rv)?.apply {
            adapter = this@RouteBottomSheetFragment.adapter
        }
        distanceView =
            view.findViewById<TextView>(R.id.fragment_route_bottom_sheet_summary_distance)
        durationView =
            view.findViewById<TextView>(R.id.fragment_route_bottom_sheet_summary_duration)
        warningView = view.findViewById<TextView>(R.id.fragment_route_bottom_sheet_summary_warning)
        infoView = view.findViewById(R.id.fragment_route_bottom_sheet_summary_info)
        loadingView = view.findViewById(R.id.fragment_route_bottom_sheet_summary_loading)
        rerollButton = view.findViewById<View>(R.id.fragment_route_bottom_sheet_summary_reroll)
            ?.apply { setOnClickListener(this@RouteBottomSheetFragment) }
        closeButton = view.findViewById<View>(R.id.fragment_route_bottom_sheet_summary_close)
            ?.apply { setOnClickListener(this@RouteBottomSheetFragment) }
        saveButton = view.findViewById<View>(R.id.fragment_route_bottom_sheet_summary_save)
            ?.apply { setOnClickListener(this@RouteBottomSheetFragment) }
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fragment_route_bottom_sheet_summary_reroll -> reroll()
            R.id.fragment_route_bottom_sheet_summary_save -> showWaypoints()
            R.id.fragment_route_bottom_sheet_summary_close -> closeSheet()
            // A step row carries its list index under tag_position and its step object as the
            // plain tag. The index scrolls that row to the top, but only when the layout manager
            // is a LinearLayoutManager. The tag then goes to focusStep.
            R.id.delegate_route_bottom_step_root -> {
                val position = v.getTag(R.id.tag_position)
                if (position is Int) {
                    (recyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
                }
                focusStep(v.tag)
            }
            else -> {
            }
        }
    }

    /**
     * INVISIBLE keeps the buttons' layout space while hidden. Only RUNNING and STOPPED are handled
     * here.
     */
    override fun onStateChanged(state: RunState) {
        when (state) {
            RunState.RUNNING -> {
                // Example: reroll is VISIBLE when the run starts, so VISIBLE is saved and then
                // restored on STOPPED.
                savedRerollVisibility = rerollButton?.visibility ?: View.GONE
                rerollButton?.visibility = View.INVISIBLE
                closeButton?.visibility = View.INVISIBLE
                saveButton?.visibility = View.INVISIBLE
            }
            RunState.STOPPED -> {
                rerollButton?.visibility = savedRerollVisibility
                savedRerollVisibility = View.GONE
                closeButton?.visibility = View.VISIBLE
                saveButton?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Called by the host for each new route. The presenter answers by clearing the list and later
     * calling showRoute or showError.
     */
    override fun onRouteLoaded(
        routeMethod: Int,
        directionModel: DirectionsResponse,
        waypoints: List<LatLng>,
        showReroll: Boolean
    ) {
        rerollButton?.visibility = if (showReroll) View.VISIBLE else View.GONE
        this.routeMethod = routeMethod
        // Copies into the fragment's own list, so later changes to the caller's list do not change
        // what gets saved.
        this.waypoints.clear()
        this.waypoints.addAll(waypoints)
        presenter.loadRoute(directionModel)
    }

    /**
     * Puts the error title in the distance slot and the throwable's message in the duration slot.
     * It empties the step list but leaves routeMethod as it was.
     */
    override fun showError(throwable: Throwable, waypoints: List<LatLng>, showReroll: Boolean) {
        rerollButton?.visibility = if (showReroll) View.VISIBLE else View.GONE
        this.waypoints.clear()
        this.waypoints.addAll(waypoints)
        setLoading(false)
        // Passing null empties the step list before the redraw.
        adapter.setItems(null)
        adapter.notifyDataSetChanged()
        distanceView?.text = getString(R.string.route_bottom_summary_error)
        durationView?.text =
                getString(R.string.route_bottom_summary_error_message, throwable.message)
        durationView?.visibility = View.VISIBLE
        warningView?.text = getString(R.string.route_bottom_summary_error_wait)
        warningView?.visibility = View.VISIBLE
    }

    override fun clearRoute() {
        // Shows only the loading view until showRoute or showError turns it off.
        setLoading(true)
        adapter.setItems(null)
        adapter.notifyDataSetChanged()
    }

    override fun showRoute(
        routeSummaryModel: RouteSegment,
        list: List<ComparableItem>
    ) {
        bindSummary(routeSummaryModel)
        // Scrolls back to the top so a new route does not open at the old scroll position.
        recyclerView?.scrollToPosition(0)
        adapter.setItems(list)
        adapter.notifyDataSetChanged()
        setLoading(false)
    }

    override fun onLoadingFinished() {
        // no-op
    }

    override fun onOriginSet(latLng: LatLng) {
        // no-op
    }

    override fun onRecordReceived(workout: Workout) {
        // no-op
    }

    private fun closeSheet() {
        // Hands closing to the host's RouteListener; this fragment's own onLoadingFinished does
        // nothing.
        routeListener.onLoadingFinished()
    }

    private fun showWaypoints() {
        // Sends the waypoints and method stored by the last onRouteLoaded or showError.
        RouteSaveDialog.newInstance(waypoints, routeMethod)
            .show(fragmentManager, null)
    }

    private fun reroll() {
        // Example: randomRouteDistance 5 with distanceScale 1 gives 5000; with distanceScale 2 it
        // gives 2500. The result is converted with toLong before it goes to updateTime.
        val distance = prefs.randomRouteDistance * 1000 / workoutHelper.distanceScale
        val method = prefs.routeMethod
        // The distance and method are read before runOnReady, so the deferred block uses the
        // values from the moment of the click.
        mainManager.runOnReady {
            tracker.trackEvent("route_random_reroll",
                mapOf("distance" to distance.toString(), "method" to method.toString()))
            mainManager.updateTime(method, distance.toLong())
        }
    }

    private fun focusStep(tag: Any) {
        // Only a DirectionsResponse.Step tag whose start location is present moves the map origin;
        // any other tag does nothing.
        val location = if (tag is DirectionsResponse.Step) tag.startLocation else null
        val latLng = location?.toLatLng()
        if (latLng != null) {
            routeListener.onOriginSet(latLng)
        }
    }

    private fun bindSummary(summary: RouteSegment) {
        val context = getContext()

        distanceView?.text = context.getString(
            R.string.route_bottom_summary_distance,
            workoutHelper.formatDistance(summary.distance)
        )

        val duration = summary.duration
        // Duration is in hours (kilometres divided by average speed in the presenter). A zero
        // speed gives Infinity or NaN, and then the row is hidden.
        durationView?.visibility = if (duration.isFinite()) View.VISIBLE else View.GONE
        // Example: 1.5 hours becomes 5400 seconds, then 5,400,000 ms for formatDuration.
        durationView?.text = context.getString(
            R.string.route_bottom_summary_duration,
            workoutHelper.formatDuration(TimeUnit.SECONDS.toMillis((duration * 3600).toLong()))
        )

        warningView?.text = summary.warning
        // A null or empty warning hides the warning row.
        warningView?.visibility = if (summary.warning.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Loading shows only the loading view; otherwise the summary and the list show and the loading
     * view is hidden.
     */
    private fun setLoading(loading: Boolean) {
        infoView?.visibility = if (loading) View.GONE else View.VISIBLE
        recyclerView?.visibility = if (loading) View.GONE else View.VISIBLE
        loadingView?.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
