/*
 * Wraps the fine location runtime permission, checking whether it is granted and asking the user
 * for it under one fixed request code.
 */
package com.allaza.routerunner.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object LocationPermission {

    /**
     * Results for this request come back to the activity tagged with this code.
     */
    private val requestCode = 1337
    private val locationPermission = Manifest.permission.ACCESS_FINE_LOCATION

    fun getRequestCode(): Int = requestCode

    fun isPermissionGranted(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, locationPermission) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermission(activity: Activity) {
        // The dialog is asynchronous; the outcome arrives in the activity's
        // onRequestPermissionsResult, which should compare against getRequestCode.
        ActivityCompat.requestPermissions(activity, arrayOf(locationPermission), requestCode)
    }
}
