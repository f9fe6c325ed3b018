/*
 * Defines the route viewer presenter, which receives screen events such as menu choices, edit,
 * share, export, navigation, segment focus and elevation point selection. It extends
 * SelectionListener typed with RouteViewerView. Asynchronous work reports back through paired
 * callbacks: onNavigationRouteReady or onNavigationRouteFailed, and onScreenshotFinished or
 * onScreenshotFailed.
 */
package com.belrenor.fitness.findarun.presentation.routeviewer

import androidx.lifecycle.MutableLiveData
import com.belrenor.fitness.findarun.ui.SelectionListener
import com.belrenor.fitness.findarun.roadsegments.Segment
import com.belrenor.fitness.findarun.network.api.Resource
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute

interface RouteViewerPresenter : SelectionListener<RouteViewerView> {

    fun onNavigationRouteReady()

    fun onDeleteConfirmed()

    fun onStop()

    fun onSegmentFocused(segment: Segment)

    /**
     * The holder is nullable, so callers must handle it being absent; when present, it carries the
     * route points wrapped in a Resource.
     */
    val routeLiveData: MutableLiveData<Resource<List<PointForRoute>>>?

    fun setRoutePoints(points: Resource<List<PointForRoute>>)
    fun onEditClicked()

    fun startNavigation()
    fun onExportClicked()
    fun onScreenshotFinished()
    fun onBottomSheetExpanded()
    fun onViewSegments(segments: List<Segment>)
    fun onElevationPointSelected(index: Int)

    /**
     * Returns a Boolean, so the caller learns whether this presenter acted on the given item id.
     */
    fun onMenuItemSelected(itemId: Int): Boolean
    fun onNavigateClicked()
    fun onShowExplanation(explanation: String)
    fun onRouteLoaded(route: Route)
    fun onCloseSegmentsClicked()
    fun onShareClicked()
    fun onSegmentsTabClicked()
    fun loadRoute()
    fun onScreenshotFailed()
    fun onNavigationRouteFailed()
}
