/*
 * Shows one workout full screen inside a dialog, with summary figures, a map with the route, a
 * line chart and a banner ad. The workout arrives as a parcelable argument that onCreate reads.
 * onViewCreated attaches the presenter, binds the views and requests the map asynchronously. Only
 * when the map is ready does it ask the presenter for the route and the chart, and those come back
 * through showRoute and showChart. Menu actions share a composed snapshot image, share a GPX file,
 * or delete the workout after confirmation, and shared files come back as URIs that are sent
 * through a chooser. The presenter is detached in onDestroyView, matching the attach.
 */
package com.allaza.routerunner.ui.workoutdetail

import android.animation.LayoutTransition
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.allaza.routerunner.R
import com.allaza.routerunner.util.createAdRequest
import com.allaza.routerunner.core.units.UnitsFormatter
import com.allaza.routerunner.db.model.WorkoutRoute
import com.allaza.routerunner.drawable.tintDrawable
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.tracking.EventTracker

import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

import lecho.lib.hellocharts.gesture.ZoomType
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.view.LineChartView

/**
 * Fragment to display workout detail in the full screen mode
 * The necessary argument for the fragment is [WorkoutRoute] with all data included
 */
internal class WorkoutDetailFragment : DialogFragment(), Toolbar.OnMenuItemClickListener, OnMapReadyCallback, WorkoutDetailContract.View {

    /**
     * Injected at the start of onCreate, so it is ready before any view callback uses it.
     */
    @Inject lateinit var presenter: WorkoutDetailPresenter
    @Inject lateinit var workoutHelper: UnitsFormatter
    @Inject lateinit var tracker: EventTracker
    @Inject lateinit var prefs: UserPreferences

    /**
     * Stays null when there are no arguments or the key is absent. Every use is null-guarded, so
     * in that case no figures, route, chart, GPX share or delete take place.
     */
    private var workout: WorkoutRoute? = null

    /**
     * Set only in onMapReady. Until then the snapshot share menu item does nothing, because
     * map?.snapshot is skipped.
     */
    private var map: GoogleMap? = null
    private var chart: LineChartView? = null
    private var chartProgress: View? = null
    private var chartContainer: ViewGroup? = null
    private var adView: AdView? = null
    private var contentView: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields exist for every later
        // lifecycle callback.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one written in newInstance, or workout stays null.
            workout = it.getParcelable("com.allaza.routerunner.EXTRA_KEY_WORKOUT")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title bar is removed here because a window feature has to be requested before the
        // dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // This runs after super.onStart, where the dialog is shown, so the full-screen size and
        // white background replace the dialog window's default wrap sizing.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_workout_detail, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attached before the map request below, so callbacks such as onMapReady always find the
        // presenter bound.
        presenter.attach(this)

        val toolbar = view?.findViewById<Toolbar>(R.id.fragment_workout_detail_toolbar)
        toolbar?.setNavigationOnClickListener {
            dismiss()
        }
        toolbar?.inflateMenu(R.menu.menu_workout_detail)
        toolbar?.setOnMenuItemClickListener(this)
        val navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_clear)
        navigationIcon.tintDrawable(context, R.color.white)
        toolbar?.setNavigationIcon(navigationIcon)

        // The summary is filled only when both the route wrapper and its inner workout are
        // non-null.
        workout?.workout?.let {
            view?.findViewById<TextView>(R.id.workout_info_date)
                    ?.setText(workoutHelper.formatDateTime(it.date))
            view?.findViewById<TextView>(R.id.workout_info_distance)
                    ?.setText(workoutHelper.formatDistance(it.distance))
            view?.findViewById<TextView>(R.id.workout_info_time)
                    ?.setText(workoutHelper.formatDuration(it.duration))
            view?.findViewById<TextView>(R.id.workout_info_speed)
                    ?.setText(workoutHelper.formatSpeed(it.averageSpeed))
            // Pace is derived from the same average speed as the speed field and differs only in
            // formatting.
            view?.findViewById<TextView>(R.id.workout_info_pace)
                    ?.setText(workoutHelper.formatPace(it.averageSpeed))
            view?.findViewById<TextView>(R.id.workout_info_kcal)
                    ?.setText(workoutHelper.formatCalories(it.calories))
        }
        chart = view?.findViewById<LineChartView>(R.id.fragment_workout_detail_chart)
        chart?.setInteractive(false)
        chart?.zoomType = ZoomType.VERTICAL
        chartProgress = view?.findViewById(R.id.fragment_workout_detail_chart_progress)
        chartContainer = view?.findViewById<ViewGroup>(R.id.fragment_workout_detail_chart_viewgroup)
        contentView = view?.findViewById<ViewGroup>(R.id.fragment_workout_detail_content)
        adView = view?.findViewById<AdView>(R.id.fragment_workout_detail_ad)
        // The ad view collapses when loading fails and appears only once an ad has loaded, so no
        // empty space is reserved.
        adView?.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                adView?.visibility = View.GONE
            }

            override fun onAdLoaded() {
                adView?.visibility = View.VISIBLE
            }
        })
        adView?.loadAd(createAdRequest(activity))

        // Only scroll and zoom gestures are enabled, and the map fragment is replaced into its
        // container each time the view is created.
        val mapFragment = SupportMapFragment.newInstance(GoogleMapOptions()
                .mapToolbarEnabled(false)
                .zoomControlsEnabled(false)
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .scrollGesturesEnabled(true)
                .tiltGesturesEnabled(false)
                .zoomGesturesEnabled(true))
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment_workout_detail_map, mapFragment)
                .commit()
        // The map arrives later in onMapReady, which is what starts route and chart loading.
        mapFragment.getMapAsync(this)
    }

    override fun onDestroyView() {
        // Detached before super, mirroring the attach in onViewCreated, so the presenter drops
        // this view while its views still exist.
        presenter.detach()
        super.onDestroyView()
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_workout_detail_share -> {
                tracker.trackEvent("workout_detail", mapOf("action" to "share_snapshot"))
                // The snapshot is asynchronous. The map bitmap is passed to the presenter next to
                // a rendering of the content view.
                map?.snapshot(object : GoogleMap.SnapshotReadyCallback {
                    override fun onSnapshotReady(mapBitmap: Bitmap) {
                        // The layout transition is removed so that hiding the ad takes effect at
                        // once instead of animating during the capture.
                        contentView?.layoutTransition = null

                        // The ad's visibility is saved so it can be restored after the capture,
                        // whatever state it was in.
                        val adViewVisibilityCache = adView?.visibility
                        adView?.visibility = View.GONE

                        // Draws the content view at its current size onto a white ARGB_8888
                        // bitmap. A zero width or height makes createBitmap throw.
                        val bitmap = contentView?.let {
                            val bitmap = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                            val canvas = Canvas(bitmap)
                            // Re-laying out at the origin with the same size makes the draw use
                            // the view's current bounds.
                            it.layout(0, 0, it.width, it.height)
                            canvas.drawColor(Color.WHITE)
                            it.draw(canvas)
                            bitmap
                        }

                        if (bitmap != null) {
                            workout?.workout?.let {
                                presenter.shareImage(bitmap, mapBitmap, it)
                            }
                        }

                        contentView?.isDrawingCacheEnabled = false

                        // The saved visibility is restored only if the ad view existed when it was
                        // read.
                        adViewVisibilityCache?.let {
                            adView?.visibility = it
                        }
                        // A new default transition is installed whether or not one was there
                        // before.
                        contentView?.layoutTransition = LayoutTransition()
                    }
                })
            }
            R.id.menu_workout_detail_gpx -> {
                tracker.trackEvent("workout_detail", mapOf("action" to "share_gpx"))
                workout?.let {
                    presenter.shareGpx(it)
                }
            }
            R.id.menu_workout_detail_remove -> {
                tracker.trackEvent("workout_detail", mapOf("action" to "remove"))
                AlertDialog.Builder(context)
                        .setTitle(R.string.workout_detail_delete_title)
                        .setMessage(R.string.workout_detail_delete_description)
                        .setPositiveButton(R.string.ok, { _, _ ->
                            workout?.workout?.id?.let {
                                presenter.deleteWorkout(it)
                            }
                            dismiss()
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show()
            }
        }
        // Every item, including unknown ids, is reported as handled.
        return true
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // Marker clicks are consumed, so tapping a marker shows no info window and does not move
        // the camera.
        map?.setOnMarkerClickListener(MarkerClickIgnorer)
        // The route is requested before the chart, and each request happens only when a workout
        // exists.
        workout?.let {
            presenter.showRoute(it)
        }
        workout?.let {
            presenter.showCharts(it)
        }
    }

    /**
     * Polylines are added first and then markers. The camera moves only when bounds are given, and
     * then it is padded by the route_map_bounds_padding dimension.
     */
    override fun showRoute(items: List<PolylineOptions>, markers: List<MarkerOptions>, bounds: LatLngBounds?) {
        items.forEach {
            map?.addPolyline(it)
        }
        markers.forEach {
            map?.addMarker(it)
        }
        val boundsPadding = resources.getDimensionPixelOffset(R.dimen.route_map_bounds_padding)
        bounds?.let {
            map?.moveCamera(CameraUpdateFactory.newLatLngBounds(it, boundsPadding))
        }
    }

    override fun showChart(lineChartData: LineChartData?) {
        // Data counts as valid only if it is non-null and has at least one line. In every case the
        // progress indicator is hidden and the container is shown or hidden to match.
        val isDataValid = lineChartData?.lines?.isNotEmpty() ?: false
        chartProgress?.visibility = View.GONE
        chartContainer?.visibility = if (isDataValid) View.VISIBLE else View.GONE
        if (isDataValid) {
            chart?.visibility = View.VISIBLE
            chart?.lineChartData = lineChartData
            chart?.maximumViewport?.let {
                // Ten percent of the top−bottom span is added beyond top and bottom. For example, top=100 and bottom=0
                // gives 110 and −10.
                val padding = 0.1f * (it.top - it.bottom)
                it.set(it.left, (it.top + padding), it.right, (it.bottom - padding))
                // The maximum viewport is widened before the current viewport is set, so both use
                // the padded range.
                chart?.maximumViewport = it
                chart?.currentViewport = it
            }
        }
    }

    override fun shareGpx(uri: Uri) {
        val shareFileProvider = Intent(Intent.ACTION_SEND).apply {
            // GPX is sent with a wildcard MIME type so that any receiving app can be picked.
            type = "*/*"
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        startActivity(Intent.createChooser(shareFileProvider, context.getString(R.string.workout_detail_share_gpx)))
    }

    override fun shareImage(uri: Uri) {
        val shareFileProvider = Intent(Intent.ACTION_SEND).apply {
            // The composed image is declared as JPEG for the chooser.
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        startActivity(Intent.createChooser(shareFileProvider, context.getString(R.string.workout_detail_share_jpg)))
    }

    companion object {
        /**
         * Stores the workout under the same key that onCreate reads back.
         */
        fun newInstance(workoutWithLocations: WorkoutRoute): WorkoutDetailFragment {
            return WorkoutDetailFragment().apply {
                setArguments(Bundle().apply {
                    putParcelable("com.allaza.routerunner.EXTRA_KEY_WORKOUT", workoutWithLocations)
                })
            }
        }
    }
}
