/*
 * Display choices for a route: none, elevation or road segments.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

enum class RouteDisplayMode {
    NONE,
    ELEVATION,
    ROAD_SEGMENTS
}
