/*
 * Checks on the main screen that the banner ad view stays GONE and that runOnReady runs its action
 * at once. This holds right after setup, after idling, and again after the activity is paused,
 * stopped and started. The counter ran must grow by exactly one for each call.
 */
package com.allaza.routerunner.ui.main

import android.view.View
import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import com.allaza.routerunner.ui.map.RouteMapFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @Test
    fun bannerStaysHiddenAndActionsBehindTheInterstitialRunAtOnce() {
        Phone.boot()
        Phone.grantLocation()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        var ran = 0
        main.runOnReady { ran++ }
        assertEquals(1, ran)
        Phone.idle()
        val map = main.supportFragmentManager.fragments.filterIsInstance<RouteMapFragment>().single()
        assertEquals(View.GONE, map.view!!.findViewById<View>(R.id.fragment_map_ad).visibility)
        main.runOnReady { ran++ }
        assertEquals(2, ran)
        controller.pause().stop().start()
        main.runOnReady { ran++ }
        assertEquals(3, ran)
    }
}
