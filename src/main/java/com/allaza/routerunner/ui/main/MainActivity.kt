/*
 * Runs the app's main screen: a three-page pager driven by a bottom navigation bar, a route bottom
 * sheet, and the link between a route presenter, the map views and a bound run service. Route
 * requests go to the presenter, and its loading, loaded and error callbacks come back here. They
 * are passed to every registered MapView while the bottom sheet is collapsed, hidden or locked to
 * match. Run service events arrive through the service connection and are relayed to registered
 * RunServiceListeners, with the last state cached for later arrivals. The activity binds to the
 * service in onStart and unbinds in onStop, and also manages an interstitial ad, a notification
 * channel and a rating prompt.
 */
package com.allaza.routerunner.ui.main

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.maps.model.LatLng
import com.allaza.routerunner.R
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.maps.response.DirectionsResponse
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.service.RunService
import com.allaza.routerunner.service.RunServiceListener
import com.allaza.routerunner.service.RunState
import com.allaza.routerunner.tracking.EventTracker
import com.allaza.routerunner.ui.permission.PermissionGateActivity
import com.allaza.routerunner.ui.routesheet.RouteBottomSheetFragment
import com.allaza.routerunner.ui.settings.SettingsActivity
import com.allaza.routerunner.util.createAdRequest
import javax.inject.Inject

/**
 * Acts as the single hub that pages and the presenter call into: each interface method below
 * forwards to the presenter, the map views, the run service listeners or the bottom sheet.
 */
class MainActivity :
  PermissionGateActivity(),
  BottomNavigationView.OnNavigationItemSelectedListener,
  com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,
  RunServiceListener,
  RouteView.RouteListener,
  RouteListener,
  MainHost {

  @Inject
  lateinit var presenter: RoutePresenter
  @Inject
  lateinit var tracker: EventTracker
  @Inject
  lateinit var prefs: UserPreferences
  /**
   * Lazy, so the client is built on first use, once the activity exists as a context.
   */
  private val fusedLocationClient by lazy {
    com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this)
  }
  /**
   * Assigned in onCreate; any callback that reaches it before then throws, because it is lateinit.
   */
  lateinit var bottomSheetBehaviour: BottomSheetBehavior<FrameLayout>
  private lateinit var viewPager: ViewPager
  /**
   * Null until the first onStateChanged; bindService(listener) replays it to listeners that arrive
   * later.
   */
  private var runState: RunState? = null
  /**
   * Set before bindService is called, so a second startAndBindRunService does not bind twice; only
   * stopRunService clears it.
   */
  private var serviceBound = false
  /**
   * Null before the first load and after a load fails.
   */
  private var interstitialAd: InterstitialAd? = null
  private val routeListeners = ArrayList<MapView>()
  private val runServiceListeners = ArrayList<RunServiceListener>()
  /**
   * getWaypoints hands out this same instance, so callers see it refilled by onRouteLoaded and
   * emptied by onLoadingFinished.
   */
  private val waypoints = mutableListOf<LatLng>()
  private val serviceConnection = object : ServiceConnection {
    // Only a RunService.LocalBinder gets the listener and the RUNNING state; any other binder
    // still marks the service bound.
    override fun onServiceConnected(
      name: ComponentName,
      service: IBinder
    ) {
      (service as? RunService.LocalBinder)
        ?.getService()
        ?.let {
          it.setListener(this@MainActivity)
          it.notifyUpdate()
          // A connection means a run is in progress, because the bind below uses no flags and so
          // only connects to a service that was started.
          onStateChanged(RunState.RUNNING)
        }
      serviceBound = true
    }

    override fun onServiceDisconnected(name: ComponentName) {
      // serviceBound is left true here; only stopRunService resets it.
      onStateChanged(RunState.STOPPED)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Must run before setContentView so vector drawables in the layout inflate through the compat
    // path.
    android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    // Injection runs before super.onCreate so presenter, tracker and prefs are set before anything
    // below reads them.
    dagger.android.AndroidInjection.inject(this)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    presenter.also {
      // The presenter is attached before the views exist, and its callbacks use
      // bottomSheetBehaviour, which is only set further down.
      it.attach(this)
    }
    createNotificationChannel()

    setSupportActionBar(findViewById<Toolbar>(R.id.activity_main_tb))
    viewPager = findViewById<ViewPager>(R.id.activity_main_vp)
      .also { vp ->
        vp.offscreenPageLimit = 2
        vp.adapter = MainPagerAdapter(supportFragmentManager, this)
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
          override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
          ) {
          }

          override fun onPageSelected(position: Int) {
            // Positions follow the order used in onNavigationItemSelected; for example, tapping
            // the map tab calls setCurrentItem(1) and this logs "map".
            val page = when (position) {
              0 -> "run"
              1 -> "map"
              2 -> "workouts"
              else -> ""
            }
            // Any other position logs nothing.
            if (page.isNotEmpty()) {
              tracker.trackEvent(
                "navigate",
                mapOf("clicked" to page)
              )
            }
          }

          override fun onPageScrollStateChanged(state: Int) {
          }
        })
      }
    findViewById<BottomNavigationView>(R.id.activity_main_bnv)
      .also { nv ->
        nv.setOnNavigationItemSelectedListener(this)
        // Selecting this item fires onNavigationItemSelected at once, so viewPager must already be
        // set above; the screen opens on page 1.
        nv.selectedItemId = R.id.menu_bottom_map
      }

    // Runs on every onCreate, including recreation, so the sheet always gets a new fragment.
    supportFragmentManager.beginTransaction()
      .replace(R.id.activity_main_bs, RouteBottomSheetFragment())
      .commit()

    bottomSheetBehaviour = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.activity_main_bs))
      .apply {
        setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
          override fun onSlide(
            bottomSheet: View,
            slideOffset: Float
          ) {
          }

          override fun onStateChanged(
            bottomSheet: View,
            newState: Int
          ) {
            // force bottom sheet to stay COLLAPSED while route is loading
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
              // routeLoading is cleared in onRouteLoaded and onRouteError. A drag is snapped back
              // for as long as it stays true.
              if (routeLoading) {
                bottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED)
              }
            }
          }
        })
        // The sheet starts hidden; the route callbacks lift it to collapsed at the peek height set
        // below.
        setHideable(true)
        setState(BottomSheetBehavior.STATE_HIDDEN)
        setPeekHeight(resources.getDimensionPixelOffset(R.dimen.route_bottom_sheet_peek_height))
      }

    maybeShowRatingDialog()
  }

  override fun onStart() {
    super.onStart()
    tracker.trackContent(
      contentId = "main",
      contentName = "Main Activity"
    )

    // With false, nothing is started: the activity only reattaches to a run that is already going,
    // and a new ad is loaded on each start.
    startAndBindRunService(false)
    loadInterstitialAd()
  }

  override fun onStop() {
    super.onStop()
    // Listeners are told STOPPED and the connection is dropped, but with false no stop intent is
    // sent to the service.
    stopRunService(false)
  }

  override fun onDestroy() {
    // Detaches before super.onDestroy so the presenter lets go of the activity while it is still
    // intact.
    presenter.detach()
    super.onDestroy()
  }

  override fun onBackPressed() {
    // Back collapses an open or moving sheet and makes it non-hideable; only a collapsed or hidden
    // sheet lets back act normally.
    when (bottomSheetBehaviour.getState()) {
      BottomSheetBehavior.STATE_DRAGGING,
      BottomSheetBehavior.STATE_SETTLING,
      BottomSheetBehavior.STATE_EXPANDED -> {
        bottomSheetBehaviour.setHideable(false)
        bottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED)
      }
      else -> super.onBackPressed()
    }
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_main, menu)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    return when (item?.itemId) {
      R.id.menu_main_settings -> {
        startActivity(
          Intent(this, SettingsActivity::class.java)
        )
        return true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onNavigationItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // No smooth scroll, but onPageSelected still fires on each change, so tab taps are logged
      // too.
      R.id.menu_bottom_run -> viewPager.setCurrentItem(0, false)
      R.id.menu_bottom_map -> viewPager.setCurrentItem(1, false)
      R.id.menu_bottom_workout -> viewPager.setCurrentItem(2, false)
      else -> throw IllegalArgumentException("not yet implemented navigation item selected!")
    }
    return true
  }

  /**
   * Only the OK button finishes the activity; the dialog itself does not block other use.
   */
  override fun onConnectionFailed(connectionResult: com.google.android.gms.common.ConnectionResult) {
    android.support.v7.app.AlertDialog.Builder(this)
      .setTitle(R.string.play_api_client_connection_failed_title)
      .setMessage(R.string.play_api_client_connection_failed_message)
      .setPositiveButton(R.string.ok, { _, _ ->
        finish()
      })
      .show()
  }

  override fun getLocationClient(): com.google.android.gms.location.FusedLocationProviderClient {
    return fusedLocationClient
  }

  override fun addView(view: MapView) {
    routeListeners.add(view)
  }

  override fun removeView(view: MapView) {
    routeListeners.remove(view)
  }

  override fun addService(listener: RunServiceListener) {
    runServiceListeners.add(listener)
  }

  /**
   * Does not register the listener; it only replays the cached runState, and does nothing while
   * that is null. addService is what registers.
   */
  override fun bindService(listener: RunServiceListener) {
    runState?.let {
      listener.onStateChanged(state = it)
    }
  }

  override fun removeService(
    listener: RunServiceListener
  ) {
    runServiceListeners.remove(listener)
  }

  /**
   * True from onLoadingStarted until a loaded or error callback; the sheet callback reads it to
   * block drags.
   */
  private var routeLoading: Boolean = false

  override fun onLoadingStarted() {
    routeLoading = true
    // Each map view drops its current route before the new result arrives.
    routeListeners.forEach { view -> view.clearRoute() }
    bottomSheetBehaviour.also {
      it.setHideable(false)
      it.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }
  }

  override fun onLoadingFinished() {
    // The sheet is hidden again and the waypoints are emptied, so the next route starts from none.
    routeListeners.forEach { view -> view.onLoadingFinished() }
    bottomSheetBehaviour.also {
      it.setHideable(true)
      it.setState(BottomSheetBehavior.STATE_HIDDEN)
    }
    waypoints.clear()
  }

  @SuppressLint("MissingPermission")
  override fun setMode(mode: Int) {
    // Uses only the last known location: if it is null, no request is made and the sheet is left
    // as it is. The same point is passed as both location arguments.
    fusedLocationClient.lastLocation
      .addOnSuccessListener(object : com.google.android.gms.tasks.OnSuccessListener<Location> {
        override fun onSuccess(location: Location?) {
          if (location != null) {
            bottomSheetBehaviour.also {
              it.setHideable(false)
              it.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
            LatLng(location.latitude, location.longitude)
              .also {
                presenter.requestDirect(mode, it, it)
              }
          }
        }
      })
  }

  @SuppressLint("MissingPermission")
  override fun updateTime(mode: Int, time: Long) {
    fusedLocationClient.lastLocation
      .addOnSuccessListener(object : com.google.android.gms.tasks.OnSuccessListener<Location> {
        override fun onSuccess(location: Location?) {
          if (location != null) {
            bottomSheetBehaviour.also {
              it.setHideable(false)
              it.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
            LatLng(location.latitude, location.longitude)
              .also {
                presenter.requestWithTime(mode, time, it, it)
              }
          }
        }
      })
  }

  override fun updateWaypoints(
    mode: Int,
    waypoints: MutableList<LatLng>,
    origin: LatLng?
  ) {
    // Unlike setMode, there is no location lookup; a null origin is passed to the presenter
    // unchanged.
    bottomSheetBehaviour.also {
      it.setHideable(false)
      it.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }
    presenter.requestRoute(mode, waypoints, origin)
  }

  override fun getWaypoints(): MutableList<LatLng> {
    return waypoints
  }

  private var routeMode = 0

  override fun getRouteMode(): Int {
    return routeMode
  }

  override fun startTracking() {
    // With true, the service is started in the foreground first, so the bind that follows connects
    // and onServiceConnected reports RUNNING.
    startAndBindRunService(true)
  }

  override fun stopTracking() {
    // With true, listeners get STOPPED, the connection is dropped, and the stop intent is also
    // sent.
    stopRunService(true)
  }

  override fun onRouteLoaded(
    mode: Int,
    route: DirectionsResponse,
    waypoints: List<LatLng>,
    isRefresh: Boolean
  ) {
    routeLoading = false
    routeListeners.forEach { view -> view.onRouteLoaded(mode, route, waypoints, isRefresh) }
    bottomSheetBehaviour.also {
      it.setHideable(false)
      it.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }
    // getRouteMode reports the mode of the last successfully loaded route, or 0 before any load.
    routeMode = mode
    // Replaces rather than appends, so the list mirrors the waypoints of the loaded route.
    this.waypoints.clear()
    this.waypoints.addAll(waypoints)
  }

  override fun onRouteError(
    error: Throwable,
    waypoints: List<LatLng>,
    isRefresh: Boolean
  ) {
    routeLoading = false
    // On error the sheet state, routeMode and the stored waypoints are all left unchanged.
    routeListeners.forEach { view -> view.showError(error, waypoints, isRefresh) }
  }

  override fun onOriginSet(origin: LatLng) {
    // Collapses without touching hideable, so the sheet keeps its current hide setting.
    bottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED)
    routeListeners.forEach { view -> view.onOriginSet(origin) }
  }

  override fun onRecordReceived(record: Workout) {
    // Posted to the main thread so listeners always run there, whichever thread the service calls
    // from.
    runOnUiThread(
      Runnable {
        runServiceListeners.forEach { listener ->
          listener.onRecordReceived(record)
        }
      }
    )
  }

  override fun onStateChanged(state: RunState) {
    // Cached before fan-out so a listener replayed through bindService sees the latest state.
    runState = state
    runServiceListeners.forEach { listener ->
      listener.onStateChanged(state)
    }
  }

  /**
   * The action runs when an ad opens, or at once if no ad is ready.
   */
  override fun runOnReady(action: () -> Unit) = showInterstitialAd(action)

  fun showInterstitialAd(runAfterAd: () -> Unit) {

    // A loaded ad gets a new listener: the action runs when the ad opens, and closing the ad
    // starts loading the next one.
    if (interstitialAd != null && interstitialAd!!.isLoaded()) {
      interstitialAd?.setAdListener(object : com.google.android.gms.ads.AdListener() {
        override fun onAdOpened() {
          runAfterAd()
          tracker.trackEvent(
            "ad",
            mapOf("status" to "opened")
          )
        }

        override fun onAdClicked() {
          tracker.trackEvent(
            "ad",
            mapOf("status" to "clicked")
          )
        }

        override fun onAdClosed() {
          loadInterstitialAd()
          tracker.trackEvent(
            "ad",
            mapOf("status" to "closed")
          )
        }
      })

      interstitialAd?.show()
    } else if (interstitialAd != null && !interstitialAd!!.isLoading()) {

      // The ad exists but is neither loaded nor loading, so a new load starts and the action runs
      // right away without an ad.
      loadInterstitialAd()
      runAfterAd()
    } else {
      // Reached when there is no ad, or one is still loading; the action runs right away and no
      // new load is triggered.
      runAfterAd()
    }
  }

  private fun createNotificationChannel() {
    // Notification channels exist only from API 26, so older versions skip this.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val id = getString(R.string.run_service_notification_channel_id)
      val name = getString(R.string.run_service_notification_channel_name)
      val description = getString(R.string.run_service_notification_channel_description)
      val importance = NotificationManager.IMPORTANCE_DEFAULT
      val channel = NotificationChannel(id, name, importance)
      channel.description = description
      channel.importance = NotificationManager.IMPORTANCE_HIGH
      val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
      manager?.createNotificationChannel(channel)
    }
  }

  private fun maybeShowRatingDialog() {
    // The counter goes up on every onCreate, including recreation, and the dialog shows only when
    // it reads exactly 15.
    prefs.incrementRating()

    if (prefs.rating == 15) {
      tracker.trackEvent(
        "rating",
        mapOf("show" to "true")
      )
      android.support.v7.app.AlertDialog.Builder(this)
        .setTitle(R.string.rating_dialog_title)
        .setMessage(R.string.rating_dialog_message)
        .setPositiveButton(R.string.rating_dialog_rate, { _, _ ->
          try {
            // Tries the store app first; if no activity handles the market URI, it falls back to
            // the store web page.
            val store = Intent(
              Intent.ACTION_VIEW,
              Uri.parse("market://details?id=$packageName")
            )
            startActivity(store)
            tracker.trackEvent(
              "rating",
              mapOf("rate" to "market")
            )
          } catch (e: ActivityNotFoundException) {
            val web = Intent(
              Intent.ACTION_VIEW,
              Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
            startActivity(web)
            tracker.trackEvent(
              "rating",
              mapOf("rate" to "url")
            )
          }
        })
        .setNeutralButton(R.string.rating_dialog_never, { _, _ ->
          tracker.trackEvent(
            "rating",
            mapOf("never" to "true")
          )
        })
        .setNegativeButton(R.string.rating_dialog_later, { _, _ ->
          prefs.resetRating()
          // Later calls resetRating, while Never only logs and leaves the counter alone.
          tracker.trackEvent(
            "rating",
            mapOf("later" to "true")
          )
        })
        .show()
    }
  }

  private fun loadInterstitialAd() {
    // Each call builds a new ad object and drops the previous one.
    interstitialAd = InterstitialAd(this)
    interstitialAd?.setAdUnitId(getString(R.string.admob_interstitial_workout_detail))

    interstitialAd?.setAdListener(object : com.google.android.gms.ads.AdListener() {
      override fun onAdLoaded() {
        tracker.trackEvent(
          "ad",
          mapOf("status" to "loaded")
        )
      }

      override fun onAdFailedToLoad(errorCode: Int) {
        // With no ad left, showInterstitialAd runs actions directly and does not reload, so the
        // next load comes from onStart.
        interstitialAd = null
        tracker.trackEvent(
          "ad",
          mapOf("status" to "failed")
        )
      }
    })

    interstitialAd?.loadAd(createAdRequest(this))
  }

  private fun startAndBindRunService(start: Boolean) {
    if (start) {
      // ContextCompat calls startForegroundService on API 26 and above and startService below
      // that.
      android.support.v4.content.ContextCompat.startForegroundService(this, Intent(this, RunService::class.java))
    }
    if (!serviceBound) {
      serviceBound = true
      // Flag 0 leaves out BIND_AUTO_CREATE, so this never creates the service; it connects only
      // once the service is running.
      bindService(
        Intent(this, RunService::class.java),
        serviceConnection,
        0
      )
    }
  }

  private fun stopRunService(stop: Boolean) {
    // Listeners get STOPPED right away, before the unbind takes effect.
    onStateChanged(RunState.STOPPED)
    if (serviceBound) {
      serviceBound = false
      unbindService(serviceConnection)
    }

    if (stop) {
      // Sent only for an explicit stop, never from onStop.
      RunService.createStopIntent(this)
        .send()
    }
  }
}
