/*
 * Pairs an Android Location with an address string, exposing only the location's latitude and
 * longitude.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import android.location.Location

class LocationWithAddress(private val location: Location, val address: String) {
    val latitude
        get() = location.latitude
    val longitude
            get() = location.longitude
}
