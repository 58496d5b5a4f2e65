/*
 * Marks whether a run is RUNNING or STOPPED for listener callbacks.
 */
package com.allaza.routerunner.service

enum class RunState {
    RUNNING, STOPPED
}
