/*
 * Shows a planned route on a Google map and lets the user edit its waypoint markers, sending each
 * edit to the hosting MainHost as a list of marker positions. The host answers through the
 * RouteEvents and MapView callbacks. onLoadingFinished or clearRoute wipes the map. The first
 * onRouteLoaded draws the polyline and fits the camera. The second onRouteLoaded receives markers
 * and marker options, adds them and enables dragging. Dragging, long pressing, removing a marker
 * or searching a place for it all end in updateWaypoints. Run state changes hide the buttons, lock
 * scrolling and make the camera follow live location while running.
 */
package com.allaza.routerunner.ui.map

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v7.app.AlertDialog
import com.google.android.gms.ads.AdView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.maps.android.ui.IconGenerator
import com.google.maps.android.PolyUtil
import com.allaza.routerunner.R
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.tracking.EventTracker
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.maps.response.DirectionsResponse
import com.allaza.routerunner.util.applyAccentBackground
import com.allaza.routerunner.util.createAdRequest
import com.allaza.routerunner.util.LocationPermission
import com.allaza.routerunner.service.RunServiceListener
import com.allaza.routerunner.service.RunState
import com.allaza.routerunner.ui.dialog.RouteSelectionFragment
import com.allaza.routerunner.ui.main.MainHost
import com.allaza.routerunner.ui.main.MapView
import dagger.android.support.AndroidSupportInjection
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class RouteMapFragment : Fragment(), View.OnClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener,
		GoogleMap.OnMapLongClickListener, OnMapReadyCallback, RunServiceListener, RouteEvents.RouteCallback, MapView {

	@Inject
	lateinit var tracker: EventTracker

	@Inject
	lateinit var prefs: UserPreferences

	/**
	 * Set in onAttach from the context. Route edits and the location client go through it, so it
	 * cannot be used before attachment.
	 */
	private lateinit var mainManager: MainHost
	private lateinit var iconGenerator: IconGenerator
	private lateinit var fusedLocationClient: FusedLocationProviderClient

	/**
	 * Mode of the last route received in onRouteLoaded. It is sent back unchanged with every
	 * waypoint update and stays 0 until a route arrives.
	 */
	private var routeMode: Int = 0
	/**
	 * Null until getMapAsync delivers the map to onMapReady, so map calls made before then do
	 * nothing.
	 */
	private var map: GoogleMap? = null
	private var gpsFab: FloatingActionButton? = null
	private var routeFab: FloatingActionButton? = null

	private var adView: AdView? = null
	/**
	 * Marker whose position the place search will replace. It is set before the search is launched
	 * and cleared again if the launch throws.
	 */
	private var selectedMarker: Marker? = null
	private var renderer = WaypointMarkerPresenter()
	/**
	 * Markers on the map in list order. Their positions form the waypoint list sent to MainHost,
	 * so the list size also drives the long-press limit and the remove option.
	 */
	private val markers = ArrayList<Marker>()

	override fun onCreate(savedInstanceState: Bundle?) {
		// Injection runs before super.onCreate, so tracker and prefs are set before any later
		// lifecycle call uses them.
		AndroidSupportInjection.inject(this)
		super.onCreate(savedInstanceState)
	}

	override fun onAttach(context: Context?) {
		super.onAttach(context)
		// The hosting context must implement MainHost, otherwise attaching throws
		// ClassCastException.
		mainManager = context as MainHost
		fusedLocationClient = mainManager.getLocationClient()
		iconGenerator = IconGenerator(context)
		// Registered as both view and service listener; onDetach removes both registrations.
		mainManager.addView(this)
		mainManager.addService(this)
	}

	override fun onDetach() {
		super.onDetach()
		mainManager.removeView(this)
		mainManager.removeService(this)
	}

	override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater?.inflate(R.layout.fragment_map, container, false)
	}

	override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The presenter is tied to the view's lifetime, and onDestroyView detaches it.
		renderer.attach(this)

		// Compass, rotation, tilt, zoom controls and map toolbar are turned off, so the map stays
		// north up and flat and is driven by the fragment's own buttons.
		val options = GoogleMapOptions()
			.compassEnabled(false)
			.rotateGesturesEnabled(false)
			.tiltGesturesEnabled(false)
			.zoomControlsEnabled(false)
			.mapToolbarEnabled(false)
		val mapFragment = SupportMapFragment.newInstance(options)
		childFragmentManager.beginTransaction()
			.replace(R.id.fragment_map_map, mapFragment)
			.commit()
		// onMapReady is called later, once the map is available.
		mapFragment.getMapAsync(this)

		gpsFab = view?.findViewById<FloatingActionButton>(R.id.fragment_map_fab_gps)
			?.apply { setOnClickListener(this@RouteMapFragment) }

		routeFab = view?.findViewById<FloatingActionButton>(R.id.fragment_map_fab_route)
			?.apply { setOnClickListener(this@RouteMapFragment) }

		adView = view?.findViewById<AdView>(R.id.fragment_map_ad)
			?.apply {
				// The ad view stays in the layout but is hidden when loading fails and shown once
				// an ad arrives.
				adListener = object : AdListener() {
					override fun onAdFailedToLoad(errorCode: Int) {
						adView?.visibility = View.GONE
					}

					override fun onAdLoaded() {
						adView?.visibility = View.VISIBLE
					}
				}
				loadAd(createAdRequest(activity))
			}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Binding is done once the activity is created, after the view and its map fragment exist.
		mainManager.bindService(this)
	}

	override fun onDestroyView() {
		renderer.detach()
		// A run still in progress requests updates again through bindService once the view is back.
		fusedLocationClient.removeLocationUpdates(locationCallback)
		super.onDestroyView()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Only the place search result is handled, and any other result code is ignored. A
		// cancelled search leaves the marker where it was.
		when (requestCode) {
			GOOGLE_SEARCH_REQ_CODE -> when (resultCode) {
				Activity.RESULT_OK -> {
					// selectedMarker was set when the search was started from an info window.
					// Moving it then sends every marker position to MainHost.
					val place = PlaceAutocomplete.getPlace(context, data)
					selectedMarker?.apply {
						position = place.latLng
						notifyRouteChanged()
					}
				}
				PlaceAutocomplete.RESULT_ERROR -> {
					val status = PlaceAutocomplete.getStatus(context, data)
					Timber.e("Error while using google place api with status: " + status)
				}
			}
		}
	}

	/**
	 * Each button click is also tracked as an actionbutton event naming the button. Clicks on any
	 * other view do nothing.
	 */
	override fun onClick(view: View?) = when (view?.id) {
		R.id.fragment_map_fab_gps -> {
			moveToCurrentLocation()
			tracker.trackEvent("actionbutton", mapOf("id" to "gps"))
		}
		R.id.fragment_map_fab_route -> {
			showSearchDialog()
			tracker.trackEvent("actionbutton", mapOf("id" to "route"))
		}
		else -> Unit
	}

	override fun onLoadingFinished() {
		// Removes the polyline and markers and stops drag callbacks until onRouteLoaded adds
		// markers and sets the listener again.
		map?.clear()
		map?.setOnMarkerDragListener(null)
	}

	override fun onRouteLoaded(routeMode: Int, directionModel: DirectionsResponse, waypoints: List<LatLng>, reloadMarkers: Boolean) {
		this.routeMode = routeMode

		// Only the first route is drawn. Its encoded overview polyline is decoded into points and
		// drawn in the accent color, and a route without a polyline draws nothing.
		val overviewPolyline = directionModel.routes?.firstOrNull()?.overviewPolyline
		overviewPolyline?.points?.let {
			val decodedPolyline = PolyUtil.decode(it)
			map?.addPolyline(PolylineOptions().addAll(decodedPolyline))
				?.color = ContextCompat.getColor(context, R.color.colorAccent)
		}

		val bounds = directionModel.routes?.firstOrNull()?.bounds
		val southWest = bounds?.southwest?.toLatLng()
		val northEast = bounds?.northeast?.toLatLng()
		// The camera fits the first route's bounds only when both corners are present, padded by
		// the route_map_bounds_padding dimension in pixels.
		if (southWest != null && northEast != null) {
			val padding = resources.getDimensionPixelOffset(R.dimen.route_map_bounds_padding)
			val newBounds = LatLngBounds(southWest, northEast)
			map?.moveCamera(CameraUpdateFactory.newLatLngBounds(newBounds, padding))
		}

		renderer.showWaypoints(context, iconGenerator, waypoints)
	}

	/**
	 * When loading fails, the waypoints are still shown so they can be edited. The throwable is
	 * not displayed here.
	 */
	override fun showError(throwable: Throwable, waypoints: List<LatLng>, reloadMarkers: Boolean) {
		renderer.showWaypoints(context, iconGenerator, waypoints)
		// LatLngBounds.Builder.build throws when no point was included, so the camera only moves
		// for a non-empty list. A single waypoint gives a zero-size box.
		if (waypoints.isNotEmpty()) {
			val boundsBuilder = LatLngBounds.Builder()
				.apply {
					waypoints.forEach { include(it) }
				}
			val padding = resources.getDimensionPixelOffset(R.dimen.route_map_bounds_padding)
			val bounds = boundsBuilder.build()
			map?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
		}
	}

	override fun clearRoute() {
		map?.clear()
		map?.setOnMarkerDragListener(null)
	}

	override fun onOriginSet(latLng: LatLng) {
		// Centers on the origin at zoom 16, the same zoom used when following the user's location.
		map?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
	}

	@SuppressLint("MissingPermission")
	override fun onMapReady(googleMap: GoogleMap?) {
		this.map = googleMap
		googleMap?.run {
			setOnMapLongClickListener(this@RouteMapFragment)
			setOnInfoWindowClickListener(this@RouteMapFragment)
			// The built-in my-location button is hidden because the GPS button also centers on the
			// user. The location layer is enabled only with location permission.
			uiSettings?.isMyLocationButtonEnabled = false
			if (LocationPermission.isPermissionGranted(context)) {
				isMyLocationEnabled = true
			}
		}
		// Centers once on the last known location, if permission is granted.
		moveToCurrentLocation()
	}

	override fun onRouteLoaded(markers: List<Marker>, markerOptions: List<MarkerOptions>) {
		// The list is rebuilt from the given markers, then from each options entry added to the
		// map, skipping a null addMarker result. Dragging is enabled only after all markers are in
		// place.
		this.markers.clear()
		this.markers.addAll(markers)
		markerOptions.forEach { options ->
			map?.addMarker(options)?.let { this.markers.add(it) }
		}
		map?.setOnMarkerDragListener(this)
	}

	override fun onRecordReceived(workout: Workout) {}

	override fun onInfoWindowClick(marker: Marker?) {
		// The dialog offers a place search for the marker. It offers removal only when more than
		// two markers exist, so a route keeps at least two points.
		AlertDialog.Builder(context)
			.setTitle(R.string.route_waypoint_remove_dialog_title)
			.setMessage(R.string.route_waypoint_remove_dialog_description)
			.setNegativeButton(R.string.route_waypoint_remove_dialog_cancel, null)
			.setPositiveButton(R.string.route_waypoint_remove_dialog_search) { _: DialogInterface?, _: Int ->
				try {
					// Set before startActivityForResult so that onActivityResult knows which
					// marker to move.
					this.selectedMarker = marker
					val intent = PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
						.setFilter(AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE).build())
						.build(activity)
					startActivityForResult(intent, GOOGLE_SEARCH_REQ_CODE)
				} catch (e: Exception) {
					this.selectedMarker = null
					Timber.e(e, "Error while starting marker loaction change activity.")
				}
			}
			.apply {
				if (markers.size > 2) {
					setNeutralButton(R.string.route_waypoint_remove_dialog_remove) { _: DialogInterface?, _: Int ->
						markers.remove(marker)
						notifyRouteChanged()
					}
				}
			}
			.show()
	}

	override fun onMarkerDragStart(marker: Marker?) {}

	override fun onMarkerDrag(marker: Marker?) {}

	override fun onMarkerDragEnd(marker: Marker?) {
		// Only the drop is reported, and the dragged marker's new position is read from the list
		// in notifyRouteChanged.
		notifyRouteChanged()
	}

	override fun onMapLongClick(latLng: LatLng?) {
		// With no markers, or a null point, a long press does nothing.
		when {
			// At ten or more markers, a long press only shows a snackbar and sends nothing.
			markers.size >= 10 -> {
				view?.let {
					val text = getString(R.string.route_waypoint_maximum, 8.toString())
					Snackbar.make(it, text, Snackbar.LENGTH_LONG)
						.applyAccentBackground()
						.show()
				}
			}
			// A new point is added only next to existing markers. Current positions and the new
			// point go to MainHost separately.
			markers.isNotEmpty() && latLng != null -> {
				// For example, with markers at A, B and C and a press at P, the host receives the
				// list [A, B, C] and the point P.
				mainManager.updateWaypoints(routeMode, ArrayList(markers.map { it.position }), latLng)
			}
		}
	}

	@SuppressLint("MissingPermission")
	override fun onStateChanged(state: RunState) {
		when (state) {
			RunState.RUNNING -> {
				gpsFab?.visibility = View.GONE
				routeFab?.visibility = View.GONE
				map?.uiSettings?.setScrollGesturesEnabled(false)
				// While running, a high-accuracy fix is requested every second, reported only
				// after at least 5 meters of movement, and each fix moves the camera to the user.
				val locationRequest = LocationRequest()
					.setInterval(TimeUnit.SECONDS.toMillis(1))
					.setSmallestDisplacement(5F)
					.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				if (LocationPermission.isPermissionGranted(context)) {
					fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
				}
			}
			RunState.STOPPED -> {
				gpsFab?.visibility = View.VISIBLE
				routeFab?.visibility = View.VISIBLE
				map?.uiSettings?.setScrollGesturesEnabled(true)
				// Stopping restores the buttons and scrolling and ends the updates. Any other
				// state leaves everything unchanged.
				fusedLocationClient.removeLocationUpdates(locationCallback)
			}
			else -> Unit
		}
	}

	/**
	 * Only the last location of each result batch is used to move the camera.
	 */
	private val locationCallback = object : LocationCallback() {

		override fun onLocationResult(locationResult: LocationResult?) {
			super.onLocationResult(locationResult)
			moveCamera(locationResult?.lastLocation)
		}
	}

	@SuppressLint("MissingPermission")
	private fun moveToCurrentLocation() {
		if (LocationPermission.isPermissionGranted(context)) {
			// lastLocation can succeed with null when no fix is known, and moveCamera then does
			// nothing.
			fusedLocationClient.lastLocation.addOnSuccessListener(OnSuccessListener { location: Location? -> moveCamera(location) })
		}
	}

	private fun moveCamera(location: Location?) {
		location?.let {
			map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 16f))
		}
	}

	/**
	 * Opens the route selection dialog as a child fragment with no tag.
	 */
	private fun showSearchDialog() = RouteSelectionFragment()
		.show(childFragmentManager, null)

	/**
	 * Sends the current marker positions in list order with no new point, unlike a long press.
	 */
	private fun notifyRouteChanged() = mainManager.updateWaypoints(routeMode, ArrayList(markers.map { it.position }), null)

	companion object {

		// Request code matched in onActivityResult to recognise the place search result.
		private const val GOOGLE_SEARCH_REQ_CODE = 12
	}
}
