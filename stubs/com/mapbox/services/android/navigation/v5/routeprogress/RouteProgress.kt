// Stand-in for the Mapbox Navigation SDK's route progress (see NavigationView).
package com.mapbox.services.android.navigation.v5.routeprogress

import android.location.Location

class RouteProgress(private val distanceTraveled: Double, private val distanceRemaining: Double) {
    fun fractionTraveled() = (distanceTraveled / (distanceTraveled + distanceRemaining)).toFloat()
}

interface ProgressChangeListener {
    fun onProgressChange(location: Location?, routeProgress: RouteProgress?)
}
