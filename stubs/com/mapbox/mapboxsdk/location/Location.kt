// Stand-in for the Mapbox Maps SDK's location component (the device's location layer, which can't
// run here): once activated and enabled it reports the device's last known location from Android's
// LocationManager.
package com.mapbox.mapboxsdk.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.mapbox.mapboxsdk.maps.Style

class LocationComponentActivationOptions private constructor(val context: Context, val style: Style) {
    class Builder internal constructor(private val context: Context, private val style: Style) {
        fun build() = LocationComponentActivationOptions(context, style)
    }

    companion object {
        @JvmStatic
        fun builder(context: Context, style: Style) = Builder(context, style)
    }
}

class LocationComponent internal constructor(private val context: Context) {
    var isLocationComponentActivated = false
        private set
    var isLocationComponentEnabled = false
    var cameraMode = 8
    var renderMode = 18

    fun activateLocationComponent(options: LocationComponentActivationOptions) {
        isLocationComponentActivated = true
    }

    val lastKnownLocation: Location?
        get() {
            // Gives null before activation, where the SDK's component throws
            // LocationComponentNotInitializedException.
            if (!isLocationComponentActivated || !isLocationComponentEnabled) return null
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return try {
                manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            } catch (e: SecurityException) {
                null
            }
        }
}
