// Stand-in for the Mapbox Navigation SDK's UI listeners (see NavigationView).
package com.mapbox.services.android.navigation.ui.v5.listeners

import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.geojson.Point

interface NavigationListener {
    fun onCancelNavigation()
    fun onNavigationFinished()
    fun onNavigationRunning()
}

interface RouteListener {
    fun allowRerouteFrom(offRoutePoint: Point?): Boolean
    fun onOffRoute(offRoutePoint: Point?)
    fun onRerouteAlong(directionsRoute: DirectionsRoute?)
    fun onFailedReroute(errorMessage: String?)
    fun onArrival()
}
