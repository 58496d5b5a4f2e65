package com.allaza.routerunner.ui.route.model

/**
 * No check ties startRatio to endRatio; label may be null.
 */
class RouteSegment(
        val startRatio: Float,
        val endRatio: Float,
        val label: String?
)
