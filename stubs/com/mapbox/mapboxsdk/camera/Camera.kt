// Stand-in for the Mapbox Maps SDK's camera (see maps/MapboxMap.kt): positions and the updates
// that move them, worked out in Web Mercator from the map view's size.
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap
import kotlin.math.ln
import kotlin.math.min

class CameraPosition(val target: LatLng, val zoom: Double, val tilt: Double, val bearing: Double) {

    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 0.0
        private var tilt = 0.0
        /**
         * The Builder has no bearing setter, unlike the SDK's, so bearing stays 0.
         */
        private var bearing = 0.0

        fun target(target: LatLng) = apply { this.target = target }
        fun zoom(zoom: Double) = apply { this.zoom = zoom }
        fun tilt(tilt: Double) = apply { this.tilt = tilt }
        fun build() = CameraPosition(target, zoom, tilt, bearing)
    }
}

fun interface CameraUpdate {
    fun getCameraPosition(mapboxMap: MapboxMap): CameraPosition
}

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(position: CameraPosition) = CameraUpdate { position }

    /** Fits the bounds inside the map view, less the padding in pixels on each side. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int) =
        CameraUpdate { map ->
            val projection = map.projection
            val west = projection.worldX(bounds.lonWest, 0.0)
            val east = projection.worldX(bounds.lonEast, 0.0)
            val north = projection.worldY(bounds.latNorth, 0.0)
            val south = projection.worldY(bounds.latSouth, 0.0)
            val width = (projection.width - paddingLeft - paddingRight).coerceAtLeast(1)
            val height = (projection.height - paddingTop - paddingBottom).coerceAtLeast(1)
            val scale = min(width / (east - west).coerceAtLeast(1e-9), height / (south - north).coerceAtLeast(1e-9))
            val zoom = (ln(scale) / ln(2.0)).coerceIn(map.minZoomLevel, map.maxZoomLevel)
            val factor = Math.pow(2.0, zoom)
            // The padding moves the bounds' centre off the view's centre by half the difference.
            val centerX = (west + east) / 2 * factor - (paddingLeft - paddingRight) / 2.0
            val centerY = (north + south) / 2 * factor - (paddingTop - paddingBottom) / 2.0
            CameraPosition(projection.latLngAt(centerX, centerY, zoom), zoom, 0.0, 0.0)
        }
}
