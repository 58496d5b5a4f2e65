/*
 * Declares a subtype of RouteRow that adds no members.
 */
package com.allaza.routerunner.ui.route.item

class StartRow : RouteRow()
