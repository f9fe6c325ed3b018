/*
 * Contract for loading routes between map points for an activity type; results or errors are
 * pushed into the given LiveData rather than returned, so callers observe it.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import androidx.lifecycle.MutableLiveData
import com.belrenor.fitness.findarun.activity.CalorieCalculator
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.belrenor.fitness.findarun.network.api.Resource
import com.mapbox.geojson.Point

interface RouteLoader {
    fun fetchRoutes(
        liveData: MutableLiveData<Resource<List<List<PointForRoute>>>>,
        coordinatesList: List<Point>,
        activity: CalorieCalculator.ActivityType)
}
