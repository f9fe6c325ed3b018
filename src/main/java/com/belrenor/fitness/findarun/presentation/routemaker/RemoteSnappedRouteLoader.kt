/*
 * Snaps a list of route points to roads on a background AsyncTask and delivers the snapped points,
 * or the error, into a MutableLiveData supplied by the caller. fetchSnappedRoutes builds a
 * SnapToRoadsTask around RoadSnapper.snapPointsToRoad. The task catches any exception in
 * doInBackground and keeps it in a field. onPostExecute, on the main thread, then posts
 * Resource.error if that field is set and Resource.success otherwise.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import android.os.AsyncTask
import androidx.lifecycle.MutableLiveData
import com.belrenor.fitness.findarun.activity.CalorieCalculator
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.belrenor.fitness.findarun.network.api.Resource
import com.belrenor.fitness.findarun.network.api.RouteService
import timber.log.Timber

class RemoteSnappedRouteLoader(private val remoteAPI: RouteService) : SnappedRouteLoader {
    class SnapToRoadsTask(private val liveData: MutableLiveData<Resource<List<PointForRoute>>>,
                          private val coordinatesList: List<PointForRoute>,
                          private val snapToRoadsAPI: RouteService,
                          private val activity: CalorieCalculator.ActivityType) : AsyncTask<Void, Void, List<PointForRoute>>() {
        /**
         * Non-null only when snapping threw; the empty list returned alongside it is then not
         * delivered as a result.
         */
        private var error : Exception? = null

        override fun doInBackground(vararg params: Void?): List<PointForRoute> {
                return try {
                    Timber.d("#1")
                    RoadSnapper.snapPointsToRoad(coordinatesList, snapToRoadsAPI, activity)
                } catch (e: Exception) {
                    this.error = e
                    emptyList<PointForRoute>()
                }
        }
        override fun onPostExecute(result: List<PointForRoute>) {
            if (this.error == null) {
                Timber.d("#2")
                liveData.value = Resource.success(result)
            } else {
                Timber.d("#3")
                liveData.value = Resource.error(this.error as Exception)
                (this.error as Exception).printStackTrace()
            }
            super.onPostExecute(result)
        }
    }

    override fun fetchSnappedRoutes(liveData: MutableLiveData<Resource<List<PointForRoute>>>,
                                    coordinatesList: List<PointForRoute>,
                                    activity: CalorieCalculator.ActivityType) {
        try {
            // Numbered debug markers trace the flow: #0 here, #1 on the worker, #2 or #3 on
            // delivery, and #4 once execute has returned, which can be before the task has
            // finished.
            Timber.d("#0")
            SnapToRoadsTask(liveData, coordinatesList, remoteAPI, activity).execute()
        } catch (e: Exception) {
            liveData.value = Resource.error(e)
            e.printStackTrace()
        }
        Timber.d("#4")
    }
}
