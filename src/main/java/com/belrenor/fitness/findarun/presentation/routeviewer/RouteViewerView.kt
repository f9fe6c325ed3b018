package com.belrenor.fitness.findarun.presentation.routeviewer

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.l
import com.belrenor.fitness.findarun.ui.SelectableItem
import com.belrenor.fitness.findarun.roadsegments.Segment
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.activity.CalorieCalculator
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng

interface RouteViewerView : SelectableItem, l {
    fun enableLocation()

    fun dismissDialog()
    fun showDialog(title: String, message: String)

    fun requestLocationPermission()

    fun disableLocation()

    fun setMapVisible(isVisible: Boolean)

    fun enableBackgroundLocation()

    fun showError(message: String)

    /**
     * drawRoute, addMarker and showPath take GeoJSON Point, which stores longitude first.
     * moveCamera and drawPolyline take LatLng, which stores latitude first. Coordinates must be
     * converted, not copied in order, between the two.
     */
    fun drawRoute(routePoints: List<Point>)

    fun moveCamera(location: LatLng)

    fun addMarker(position: Point, markerTitle: String)

    fun onBackClicked()
    fun drawPolyline(routePoints: List<LatLng>)

    fun getContext(): Context

    fun hideControls()
    fun removeMarkers()
    fun clearMap()

    fun refreshMap()

    /**
     * This may be null, so callers must handle the missing case before using it to look up a
     * route.
     */
    val routeId:Long?
    fun showRetry()

    fun bindRoute(route: Route)

    fun observeRoute(routeLiveData: LiveData<Route>)

    fun showToast(message: String)

    val routeName: String
    fun showName(name: String)
    /**
     * The description may be null, unlike showName's argument, so implementations must handle an
     * absent value.
     */
    fun showDescription(description: String?)
    fun setFavorite(isFavorite: Boolean)
    fun scrollToPosition(position: Int)
    fun setProgress(progress:Int)
    fun showSegmentList(segments: List<Segment>)

    fun showSegment(segment: Segment)
    fun hideContent()
    fun showEmptyView()
    fun hideEmptyView()
    fun openSettings()
    fun showInfoPanel()
    fun openLink(uri: Uri)
    fun finishScreen()
    fun showPath(path:List<Point>)
    fun showProgress()
    fun hideProgress()
    fun hideSpinner()
    fun drawSegments(routePoints: List<Segment>, pathSegments: List<Segment>)
    fun showWarning(message:String)
    fun setRouteStyle(coordinates: List<Point>, activityType: CalorieCalculator.ActivityType)
    fun setElevationData(distances: List<Double>)
}
