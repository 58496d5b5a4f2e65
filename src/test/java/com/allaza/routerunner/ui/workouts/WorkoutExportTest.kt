/*
 * Drives the export item of the Workouts page's menu in a Robolectric activity and checks the file
 * that each button of the dialog hands to the share chooser. Nothing is shared while no workout is
 * saved. After two saves, the positive button gives a zip of GPX entries and the negative button
 * gives a CSV.
 */
package com.allaza.routerunner.ui.workouts

import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AlertDialog
import com.allaza.routerunner.Phone
import com.allaza.routerunner.R
import com.allaza.routerunner.SavedWorkouts
import com.allaza.routerunner.forgetFileRoots
import com.allaza.routerunner.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class WorkoutExportTest {
    @Test
    fun job12_exportSharesGpxZipOrCsvAndNothingWithoutWorkouts() {
        Phone.boot()
        Phone.forgetFileRoots()
        Phone.grantLocation()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.activity_main_bnv).selectedItemId = R.id.menu_bottom_workout
        Phone.idle()
        /** Menu → export dialog → [button]; the file the chooser shares, if any. */
        fun export(button: Int): java.io.File? {
            shadowOf(main).clickMenuItem(R.id.menu_workouts_export)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            return SavedWorkouts.sharedFile()
        }
        assertNull(export(AlertDialog.BUTTON_POSITIVE))

        SavedWorkouts.save(12)
        SavedWorkouts.save(2)
        // Entry names are the workouts' date millis, in the order of the DAO's first emission, so
        // the zip must keep that order and not merely hold the same names.
        val dates = SavedWorkouts.off { SavedWorkouts.database().workoutDao().flowableWorkouts().blockingFirst() }.map { it.workout.date.time }
        val zip = export(AlertDialog.BUTTON_POSITIVE)!!
        assertEquals(dates.map { "$it.gpx" }, ZipFile(zip).use { it.entries().toList().map { e -> e.name } })
        val csv = export(AlertDialog.BUTTON_NEGATIVE)!!.readLines()
        // substringAfter drops the leading date column, which leaves only values the saved workout
        // fixes: 5 km in 0:30:00 gives 10.00 km/h, which is a pace of 6' 00" per km.
        assertEquals(listOf("\"Date\",\"Distance\",\"Time\",\"Speed\",\"Pace\",\"Calories\"", "5.00 km,0:30:00,10.00 km/h,6' 00\",300 kcal"),
                listOf(csv[0], csv[1].substringAfter(',')))
        assertEquals(3, csv.size)
    }
}
