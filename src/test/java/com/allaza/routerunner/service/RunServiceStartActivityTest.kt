package com.allaza.routerunner.service

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.allaza.routerunner.Phone
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.ui.permission.PermissionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 9: the shortcut starts a run at once and closes. */
@RunWith(RobolectricTestRunner::class)
class RunServiceStartActivityTest {
    @Test
    fun shortcutStartsARunAndCloses() {
        Phone.boot()
        Phone.grantLocation()
        Phone.setLocation(52.0, 13.0)
        UserPreferences(Phone.app).prefs.edit().putString("preferences_countdown", "0").apply()
        // The launcher's shortcut, as the launcher activity declares it.
        val launcher = Phone.app.packageManager.getActivityInfo(
            ComponentName(Phone.app, PermissionsActivity::class.java), PackageManager.GET_META_DATA)
        val xml = Phone.app.resources.getXml(launcher.metaData.getInt("android.app.shortcuts"))
        while (xml.name != "intent") xml.next()
        val target = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "targetClass")
        assertEquals(RunServiceStartActivity::class.java.name, target)
        // It finishes in onCreate, so the system takes it no further.
        val shortcut = Robolectric.buildActivity(RunServiceStartActivity::class.java,
            Intent(Intent.ACTION_VIEW).setClassName(Phone.app, target)).create().get()
        assertTrue(shortcut.isFinishing)
        Phone.idle()
        assertEquals("Running", shadowOf(Phone.service!!.get()).lastForegroundNotification.extras.getString("android.title"))
        val notification = { shadowOf(Phone.app.getSystemService(NotificationManager::class.java)).getNotification(1773) }
        // Fixes 11 m apart until the run (past its countdown) counts them in its notification.
        var i = 0
        Phone.waitFor {
            Phone.step(52.0 + i++ * 0.0001, 13.0)
            notification().extras.getString("android.text") != "0.00 km"
        }
    }
}
