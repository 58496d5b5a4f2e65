/*
 * Checks the main screen's start state and its rating prompt. One test walks the bottom navigation
 * over the three pager pages and checks the hidden bottom sheet, the settings menu item and the
 * run notification channel. The other sets the rating counter in UserPreferences so that one start
 * shows the rating dialog, then checks what each of its three buttons leads to. Every test boots
 * the phone and grants location first.
 */
package com.allaza.routerunner.ui.main

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.ui.map.RouteMapFragment
import com.allaza.routerunner.ui.run.RunFragment
import com.allaza.routerunner.ui.settings.SettingsActivity
import com.allaza.routerunner.ui.workouts.WorkoutFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A new UserPreferences on each read; all of them share the app's stored preferences, so
     * counts set here are seen by MainActivity.
     */
    private val prefs get() = UserPreferences(Phone.app)

    @Before
    fun phone() {
        Phone.boot()
        Phone.grantLocation()
    }

    /**
     * setup() takes the activity through create, start and resume, and idling then runs the work
     * it posted.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { Phone.idle() }

    @Test
    fun mainScreenPagesSheetSettingsAndChannel() {
        val main = start()
        assertEquals(main.getString(R.string.app_name), main.findViewById<Toolbar>(R.id.activity_main_tb).title)
        assertTrue(main.supportActionBar != null)
        val pager = main.findViewById<ViewPager>(R.id.activity_main_vp)
        val navigation = main.findViewById<BottomNavigationView>(R.id.activity_main_bnv)
        // The map page, item 1, is the one shown first.
        assertEquals(1, pager.currentItem)
        assertEquals(R.id.menu_bottom_map, navigation.selectedItemId)
        val pages = listOf(RunFragment::class.java, RouteMapFragment::class.java, WorkoutFragment::class.java)
        // The order run, workouts, then map makes every click change the page. The adapter's
        // fragment at that page must be of the matching class.
        for ((item, page) in listOf(R.id.menu_bottom_run to 0, R.id.menu_bottom_workout to 2, R.id.menu_bottom_map to 1)) {
            navigation.findViewById<View>(item).performClick()
            assertEquals(page, pager.currentItem)
            assertEquals(pages[page], (pager.adapter as MainPagerAdapter).instantiateItem(pager, page).javaClass)
        }
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, main.bottomSheetBehaviour.state)

        // clickMenuItem returns true when the item was handled; the activity it started is then
        // read from the phone.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_main_settings))
        assertEquals(SettingsActivity::class.java.name, Phone.nextActivity()!!.component!!.className)

        // The channel is looked up by its string id after start and must carry the name and high
        // importance.
        val channel = (main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .getNotificationChannel(main.getString(R.string.run_service_notification_channel_id))
        assertEquals(main.getString(R.string.run_service_notification_channel_name), channel.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
    }

    /** Starts the main screen for the 15th time and answers the rating dialog with [button]. */
    private fun fifteenthStartAnswers(button: Int): MainActivity {
        // Sets the count to 14 so that the start below is the 15th and shows the dialog. The reset
        // comes first because earlier answers change the count.
        prefs.resetRating()
        repeat(14) { prefs.incrementRating() }
        val main = start()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The title is read from the appcompat alert's own title view.
        assertEquals(main.getString(R.string.rating_dialog_title), dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text)
        dialog.getButton(button).performClick()
        Phone.idle()
        return main
    }

    @Test
    fun ratingDialogOnTheFifteenthStartRateLaterNever() {
        // 13 earlier starts plus this one make 14, so no dialog shows yet.
        repeat(13) { prefs.incrementRating() }
        start()
        assertNull(ShadowDialog.getLatestDialog())

        // Rate opens a view intent to the store page of this app's package.
        val main = fifteenthStartAnswers(DialogInterface.BUTTON_POSITIVE)
        val store = Phone.nextActivity()!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=${main.packageName}"), store.data)

        // Never leaves the count at 0 and starts no activity.
        fifteenthStartAnswers(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(0, prefs.rating)
        assertNull(Phone.nextActivity())

        // Later starts no activity and keeps counting: the next start makes 16 and shows no
        // further dialog.
        fifteenthStartAnswers(DialogInterface.BUTTON_NEUTRAL)
        assertNull(Phone.nextActivity())
        val shown = ShadowDialog.getShownDialogs().size
        start()
        assertEquals(16, prefs.rating)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }
}
