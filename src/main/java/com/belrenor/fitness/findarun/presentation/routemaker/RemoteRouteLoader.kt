/*
 * Fetches road-snapped routes between a list of points off the main thread and publishes the
 * outcome into a MutableLiveData supplied by the caller. fetchRoutes starts a RouteLoadTask. Its
 * doInBackground calls RoadSnapper.snapRoutesBetween and records any exception instead of throwing
 * it. Its onPostExecute then runs on the main thread and turns the outcome into Resource.success
 * or Resource.error. A failure to create or start the task is reported through the same LiveData.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import android.os.AsyncTask
import androidx.lifecycle.MutableLiveData
import com.belrenor.fitness.findarun.activity.CalorieCalculator
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.belrenor.fitness.findarun.network.api.Resource
import com.belrenor.fitness.findarun.network.api.RouteService
import com.mapbox.geojson.Point

class RemoteRouteLoader(private val remoteAPI: RouteService) : RouteLoader {
    class RouteLoadTask(
        private val liveData: MutableLiveData<Resource<List<List<PointForRoute>>>>,
        private val coordinatesList: List<Point>,
        private val api: RouteService,
        private val activity: CalorieCalculator.ActivityType) : AsyncTask<Void, Void, List<List<PointForRoute>>>() {
        /**
         * Set on the worker thread and read in onPostExecute; when it is non-null, the empty list
         * returned from doInBackground means failure, not an empty set of routes.
         */
        private var error : Exception? = null

        override fun doInBackground(vararg params: Void?): List<List<PointForRoute>> {

            return try {
                RoadSnapper.snapRoutesBetween(coordinatesList, api, activity)
            } catch (e: Exception) {
                this.error = e
                emptyList()
            }
        }

        /**
         * Runs on the main thread, so assigning liveData.value directly is allowed here.
         */
        override fun onPostExecute(result: List<List<PointForRoute>>) {

            if (this.error == null) {
                liveData.value = Resource.success(result)
            } else {
                liveData.value = Resource.error(this.error as Exception)
                (this.error as Exception).printStackTrace()
            }
            super.onPostExecute(result)
        }
    }

    override fun fetchRoutes(
        liveData: MutableLiveData<Resource<List<List<PointForRoute>>>>,
        coordinatesList: List<Point>,
        activity: CalorieCalculator.ActivityType) {

        try {
            // An exception while creating or starting the task is reported the same way as a
            // failure inside it.
            RouteLoadTask(liveData, coordinatesList, remoteAPI, activity).execute()
        } catch (e: Exception) {
            liveData.value = Resource.error(e)
            e.printStackTrace()
        }
    }
}
