package com.allaza.routerunner.ui.route.model

/**
 * No check ties distance to duration; warning may be null.
 */
class RouteSegment(
        val distance: Float,
        val duration: Float,
        val warning: String?
)
