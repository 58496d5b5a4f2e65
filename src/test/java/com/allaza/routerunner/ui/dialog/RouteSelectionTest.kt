/*
 * Checks from the main screen that the map's route button offers three rows and that each row
 * opens its own next step. The load row shows the empty-list text when no route is saved, the
 * random row opens a RandomRouteDialog and the custom row a CustomRouteDialogFragment, each found
 * among the map fragment's child fragments. Each click is followed by Phone.idle so that fragment
 * transactions take effect before the asserts.
 */
package com.allaza.routerunner.ui.dialog

import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import com.allaza.routerunner.ui.main.MainActivity
import com.allaza.routerunner.ui.map.RouteMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouteSelectionTest {
    @Test
    fun routeButtonOffersRandomCustomAndLoadWhichHasNoSavedRoute() {
        Phone.boot()
        Phone.grantLocation()
        Phone.setLocation(52.52, 13.405)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Phone.idle()
        val map = main.supportFragmentManager.fragments.filterIsInstance<RouteMapFragment>().single()

        // Lists the classes of the dialog fragments now under the map. The asserts compare this
        // list to a single class, so earlier dialogs must be dismissed first.
        fun dialogs() = map.childFragmentManager.fragments.filterIsInstance<DialogFragment>().map { it.javaClass }

        /** Opens the route choice from the map's route button and taps its row [position]. */
        fun choose(position: Int, card: Int): RouteSelectionFragment {
            map.view!!.findViewById<View>(R.id.fragment_map_fab_route).performClick()
            Phone.idle()
            val selection = map.childFragmentManager.fragments.filterIsInstance<RouteSelectionFragment>().single()
            val rows = selection.view!!.findViewById<RecyclerView>(R.id.fragment_route_rv)
            assertEquals(3, rows.adapter!!.itemCount)
            // position picks the row and card the clickable card inside it. The row must already
            // be laid out, or findViewHolderForAdapterPosition returns null.
            rows.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(card).performClick()
            Phone.idle()
            return selection
        }

        val load = choose(2, R.id.delegate_route_load_cv)
        val texts = ArrayList<View>()
        // Polls until the empty-list text appears anywhere in the window, since the list may fill
        // in after the click.
        Phone.waitFor {
            load.view!!.rootView.findViewsWithText(texts, main.getString(R.string.route_load_empty), View.FIND_VIEWS_WITH_TEXT)
            texts.isNotEmpty()
        }
        // The selection stays added while its empty load list shows, so it is dismissed by hand
        // before the next choice.
        assertTrue(load.isAdded)
        load.dismiss()
        Phone.idle()

        choose(0, R.id.delegate_route_random_cv)
        assertEquals(listOf(RandomRouteDialog::class.java), dialogs())
        map.childFragmentManager.fragments.filterIsInstance<RandomRouteDialog>().single().dismiss()
        Phone.idle()

        choose(1, R.id.delegate_route_custom_cv)
        assertEquals(listOf(CustomRouteDialogFragment::class.java), dialogs())
    }
}
