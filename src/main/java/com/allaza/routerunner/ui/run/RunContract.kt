/*
 * Declares the view role that RunPresenter attaches; it has no members.
 */
package com.allaza.routerunner.ui.run

interface RunContract {

    interface RunView
}
