/*
 * Defines what the route viewer screen must offer: map drawing and camera control, text for
 * distance, time, calories, elevation and start location, elevation and road segment charts,
 * progress dialogs for route updates and navigation, and sharing as a screenshot or GPX. The view
 * is a LifecycleOwner, so LiveData such as the route given to observeRoute can be observed against
 * its lifecycle.
 */
package com.belrenor.fitness.findarun.presentation.routeviewer

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import com.belrenor.fitness.findarun.ui.SelectableItem
import com.belrenor.fitness.findarun.roadsegments.Segment
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.activity.CalorieCalculator
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng

interface RouteViewerView : SelectableItem, LifecycleOwner {
    fun dismissUpdatingRouteDialog()

    fun collapseRoadSegmentsChart()
    fun showElevationChange(elevGainStr: String, elevLossStr: String)

    fun showUpdatingRouteDialog()

    fun captureRouteScreenshotDelayed()

    fun setMapVisible(isVisible: Boolean)

    fun showTotalDistance(totalDistance: String)

    /**
     * drawRoute, addMarker and fitCameraToPoints take GeoJSON Point, which stores longitude first.
     * moveCamera and drawPolyline take LatLng, which stores latitude first. Coordinates must be
     * converted, not copied in order, between the two.
     */
    fun drawRoute(routePoints: List<Point>)

    fun moveCamera(location: LatLng)

    fun addMarker(position: Point, markerTitle: String)

    fun showShareFailed()
    fun drawPolyline(routePoints: List<LatLng>)

    val context: Context

    fun openUpgradeScreen()
    fun expandRoadSegmentsChart()
    fun shareRouteScreenshot()

    fun refreshMap()

    /**
     * The return type is nullable, so callers must handle the case where no route id is available.
     */
    fun getRouteId(): Long?
    fun showNavigationStartError()

    fun openRouteEditor(route: Route?)

    fun observeRoute(routeLiveData: LiveData<Route>)

    fun showStartLocation(location: String?)

    fun getRouteName(): String?
    fun showName(name: String?)
    /**
     * The title may be null, so implementations must handle an absent value.
     */
    fun showActionBarTitle(title: String?)
    fun setEditVisible(isVisible: Boolean)
    fun showCalorieBurn(calories: Int)
    /**
     * The parameter is a plain Int, and no unit is fixed by this signature.
     */
    fun showEstimatedTime(progress: Int)
    fun drawSegmentPolylines(segments: List<Segment>)

    fun showSegment(segment: Segment)
    fun showElevationChart()
    fun openNavigation()
    fun clearSegmentPolylines()
    fun showUpdateFailed()
    /**
     * Calorie burn and estimated time each have a separate unavailable call, so the screen can
     * mark them as missing rather than showing a number.
     */
    fun showCalorieBurnUnavailable()
    fun showEstimatedTimeUnavailable()
    /**
     * The uri is nullable, so implementations must handle an absent file.
     */
    fun shareGpx(uri: Uri?)
    fun dismissPreparingNavigationDialog()
    fun fitCameraToPoints(points: List<Point>)
    fun closeScreen()
    fun showPreparingNavigationDialog()
    /**
     * Both parameters are lists of Segment, and each list is passed separately.
     */
    fun drawSegments(routePoints: List<Segment>, pathSegments: List<Segment>)
    fun showWarning(message:String)
    fun fetchNavigationRoute(coords: List<Point>, activity: CalorieCalculator.ActivityType)
    /**
     * Only distances are passed here; no elevation values are in this signature.
     */
    fun setElevationData(distances: List<Double>)
}
