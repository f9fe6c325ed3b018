/*
 * Contract for snapping route points to roads for an activity type, delivering the snapped list or
 * an error through the supplied LiveData instead of a return value.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import androidx.lifecycle.MutableLiveData
import com.belrenor.fitness.findarun.activity.CalorieCalculator
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.belrenor.fitness.findarun.network.api.Resource

interface SnappedRouteLoader {
    fun fetchSnappedRoutes(liveData: MutableLiveData<Resource<List<PointForRoute>>>,
                           coordinatesList: List<PointForRoute>,
                           activity: CalorieCalculator.ActivityType)
}
