/*
 * The order of setup matters. The server's base URL is set as a system property before any
 * activity exists, boot clears the RunService binding, and the permission and GPS fix are in place
 * before the gate activity runs, so the gate can hand over to MainActivity. Each bottom navigation
 * tab is then selected, the looper idled and the screen drawn to a file. The server is stopped
 * even when an assertion fails.
 */
package com.allaza.routerunner

import android.support.design.widget.BottomNavigationView
import com.allaza.routerunner.ui.main.MainActivity
import com.allaza.routerunner.ui.permission.PermissionsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs the app from its launcher activity on a phone with location granted, a GPS fix
 * and the directions server, and saves a PNG of each screen it shows into target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    @Test
    fun start() {
        val server = Phone.startServer()
        try {
            Phone.boot()
            Phone.grantLocation()
            Phone.setLocation(52.5200, 13.4050)
            val gate = Robolectric.buildActivity(PermissionsActivity::class.java).setup()
            val shots = mutableListOf(Phone.screenshot(gate.get(), "gate"))
            var next = Phone.nextActivity()
            // The gate may already have started MainActivity during setup, so the first intent
            // seen is kept. Otherwise the check polls for one until ten seconds pass.
            Phone.waitFor { next != null || Phone.nextActivity().also { next = it } != null }
            assertEquals(MainActivity::class.java.name, next!!.component!!.className)
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            Phone.idle()
            val navigation = main.findViewById<BottomNavigationView>(R.id.activity_main_bnv)
            for ((item, name) in listOf(R.id.menu_bottom_map to "map", R.id.menu_bottom_run to "run",
                    R.id.menu_bottom_workout to "workouts")) {
                navigation.selectedItemId = item
                Phone.idle()
                shots += Phone.screenshot(main, name)
            }
            shots.forEach { println("screen: $it") }
        } finally {
            server.stop()
        }
    }
}
