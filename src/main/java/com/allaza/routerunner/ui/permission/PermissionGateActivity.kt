package com.allaza.routerunner.ui.permission

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.allaza.routerunner.util.LocationPermission

/**
 * Base activity that provides a gate preventing them from accessing the features of the app
 * if they haven't given permission to access location.
 */
abstract class PermissionGateActivity : AppCompatActivity() {

    /**
     * Checked on every start, so revoking location in settings sends the user back to
     * PermissionsActivity.
     */
    override fun onStart() {
        super.onStart()

        if (!LocationPermission.isPermissionGranted(this)) {
            // Restart the app
            val permissionsIntent = Intent(this, PermissionsActivity::class.java)
            // Clearing the task drops the current activities, so back cannot return to a screen
            // without the permission.
            permissionsIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(permissionsIntent)
            finish()
        }
    }
}
