/*
 * An exception that passes its optional message straight to Exception.
 */
package com.allaza.routerunner.maps.error

class RouteException(errorMessage: String?) : Exception(errorMessage)
