package com.allaza.routerunner.ui.map

import android.app.Dialog
import android.arch.persistence.room.Room
import android.graphics.PointF
import android.os.Looper
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import com.allaza.routerunner.db.AppDatabase
import com.allaza.routerunner.ui.main.MainActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The main screen's route parts as a user sees them, for the route job tests. */
internal class RouteScreen {
    val main: MainActivity
    val start = LatLng(52.52, 13.405)

    init {
        Phone.boot()
        Phone.grantLocation()
        Phone.setLocation(start.latitude, start.longitude)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Phone.idle()
    }

    /** The app's database file, opened as the app opens it, here readable from the test thread. */
    private val opened = lazy { Room.databaseBuilder(Phone.app, AppDatabase::class.java, "database_route_runner").allowMainThreadQueries().build() }
    val database by opened

    fun close() {
        if (opened.isInitialized()) database.close()
    }

    val mapFragment get() = main.supportFragmentManager.fragments.filterIsInstance<RouteMapFragment>().single()
    val map get() = field<GoogleMap>(mapFragment, "map")
    val markers get() = field<Map<Marker, Any>>(map, "markers").keys.toList()
    val polylines get() = field<List<Polyline>>(map, "polylines")
    val sheet get() = BottomSheetBehavior.from(view(R.id.activity_main_bs))
    val steps get() = view(R.id.fragment_route_bottom_sheet_rv) as RecyclerView
    fun view(id: Int): View = main.findViewById(id)
    fun text(id: Int) = (view(id) as TextView).text.toString()

    /** Route button, then the row of the route choice whose tag has this type. */
    fun choose(row: Class<*>) {
        view(R.id.fragment_map_fab_route).performClick()
        Phone.idle()
        val list = dialog<DialogFragment>().findViewById<RecyclerView>(R.id.fragment_route_rv)
        (0 until list.childCount).map { list.getChildAt(it) }.flatMap { views(it) }
            .first { row.isInstance(it.tag) }.performClick()
        Phone.idle()
    }

    /** The dialog of the newest shown dialog fragment of this type, anywhere in the screen. */
    inline fun <reified T : DialogFragment> dialog(): Dialog =
        fragments(main.supportFragmentManager).filterIsInstance<T>().last { it.dialog?.isShowing == true }.dialog

    fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Runs a user action that loads a route and waits until the sheet shows its summary or error. */
    fun load(tick: () -> Unit = {}, action: () -> Unit) {
        val distance = view(R.id.fragment_route_bottom_sheet_summary_distance) as TextView
        distance.text = ""
        action()
        Phone.waitFor { tick(); distance.text.isNotEmpty() }
    }

    val mapView: View get() = mapFragment.childFragmentManager.fragments.single().view!!

    /** Where a point of the map is on its view. */
    fun screenPoint(latLng: LatLng) = GoogleMap::class.java.getDeclaredMethod("toScreen", LatLng::class.java)
        .apply { isAccessible = true }.invoke(map, latLng) as PointF

    fun icon(marker: Marker) = field<Map<Marker, BitmapDescriptor>>(map, "markers").getValue(marker).bitmap

    /** A point on this marker's icon, which hangs above its position. */
    fun onIcon(marker: Marker) = screenPoint(marker.position).apply { y -= 8 }

    /** A finger on the map view: down at the first point, held if long, moved through the rest, then up. */
    fun touch(vararg points: PointF, long: Boolean = false) {
        fun send(action: Int, p: PointF) = mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0))
        send(MotionEvent.ACTION_DOWN, points.first())
        if (long) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        points.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, points.last())
        Phone.idle()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
}
