// Stand-in for the Mapbox Maps SDK's LatLngBounds (see LatLng.kt).
package com.mapbox.mapboxsdk.geometry

class LatLngBounds private constructor(
    val latNorth: Double,
    val lonEast: Double,
    val latSouth: Double,
    val lonWest: Double
) {
    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(latLng: LatLng) = apply { points.add(latLng) }

        fun build(): LatLngBounds {
            // This throws IllegalArgumentException, whereas Mapbox throws
            // InvalidLatLngBoundsException for fewer than two points.
            require(points.size > 1) { "Cannot create a LatLngBounds from fewer than two points" }
            return LatLngBounds(
                points.maxOf { it.latitude }, points.maxOf { it.longitude },
                points.minOf { it.latitude }, points.minOf { it.longitude }
            )
        }
    }
}
