/*
 * Checks that the app's dependency graph reaches three kinds of Android component. It grants
 * location and builds MainActivity, then idles the main looper so posted work can finish. It then
 * expects injected presenters in the activity and in its one RunFragment, and an injected database
 * in a RunService the test builds itself. Phone.boot runs first, so the phone starts with no
 * RunService to bind to.
 */
package com.allaza.routerunner

import android.Manifest
import com.allaza.routerunner.service.RunService
import com.allaza.routerunner.ui.main.MainActivity
import com.allaza.routerunner.ui.run.RunFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppInjectionTest {
    @Test
    fun componentInjectsActivityFragmentAndService() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AppApplication)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Phone.boot()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertNotNull(activity.presenter)
        val run = activity.supportFragmentManager.fragments.filterIsInstance<RunFragment>().single()
        assertNotNull(run.presenter)
        val service = Robolectric.buildService(RunService::class.java).create().get()
        assertNotNull(service.database)
    }
}
