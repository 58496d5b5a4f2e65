/*
 * Declares an empty open base type that StartRow, StopRow and WaypointRow extend.
 */
package com.allaza.routerunner.ui.route.item

open class RouteRow
