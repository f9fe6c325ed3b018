package com.belrenor.fitness.findarun.presentation.routeviewer

import androidx.lifecycle.r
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

    fun showError()

    fun onStart()

    fun onStop()

    fun selectLocation(segment: Segment)

    /**
     * This uses the same Resource<List<PointForRoute>> type that setRoutePoints accepts, so values
     * can pass between them unchanged.
     */
    val routeLiveData: r<Resource<List<PointForRoute>>>

    fun setRoutePoints(points: Resource<List<PointForRoute>>)
    fun clearRoutePoints()

    fun startNavigation()
    fun showLoading()
    fun hideLoading()
    fun showEmptyState()
    fun showSegments(segments: List<Segment>)
    fun selectSegment(position: Int)

    fun isSegmentSelected(position: Int): Boolean
    fun stopTracking()
    fun showTitle(title:String?)
    fun showRoute(route: Route)
    fun closeScreen()
    fun refreshRoute()
    fun zoomToRoute()
    fun onBackPressed()
    fun loadRoute()
    fun showMap()
}
