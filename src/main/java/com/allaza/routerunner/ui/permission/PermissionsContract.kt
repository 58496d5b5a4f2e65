/*
 * Callbacks the presenter uses to drive the permission screen.
 */
package com.allaza.routerunner.ui.permission

interface PermissionsContract {

    interface PermissionsView {

        fun showProgress(show: Boolean)

        fun requestConsentInfo()
    }
}
