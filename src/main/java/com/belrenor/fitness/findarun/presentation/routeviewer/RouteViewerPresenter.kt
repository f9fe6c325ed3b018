package com.belrenor.fitness.findarun.presentation.routeviewer

import androidx.lifecycle.MutableLiveData
import com.belrenor.fitness.findarun.ui.SelectionListener
import com.belrenor.fitness.findarun.roadsegments.Segment
import com.belrenor.fitness.findarun.network.api.Resource
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute

/**
 * The SelectionListener type argument is RouteViewerView, so selection callbacks are typed to this
 * screen's view.
 */
interface RouteViewerPresenter : SelectionListener<RouteViewerView> {

    fun onNavigationRouteReady()

    fun onStart()

    fun onStop()

    fun selectLocation(segment: Segment)

    /**
     * This uses the same Resource<List<PointForRoute>> type that setRoutePoints accepts, so values
     * can pass between them unchanged.
     */
    val routeLiveData: MutableLiveData<Resource<List<PointForRoute>>>?

    fun setRoutePoints(points: Resource<List<PointForRoute>>)
    fun clearRoutePoints()

    fun startNavigation()
    fun showLoading()
    fun onScreenshotFinished()
    fun showEmptyState()
    fun showSegments(segments: List<Segment>)
    fun selectSegment(position: Int)

    fun isSegmentSelected(position: Int): Boolean
    fun onNavigateClicked()
    fun showTitle(title: String)
    fun onRouteLoaded(route: Route)
    fun onCloseSegmentsClicked()
    fun refreshRoute()
    fun zoomToRoute()
    fun onBackPressed()
    fun loadRoute()
    fun onNavigationRouteFailed()
}
