/*
 * Stores routes in Room through the DAO. Writes are queued on the given executor, so they leave
 * the calling thread and, on a single-thread executor, run in order; reads are Room LiveData
 * queries.
 */
package com.belrenor.fitness.findarun.data.database.repository

import androidx.lifecycle.LiveData
import com.belrenor.fitness.findarun.data.database.RouteRepository
import com.belrenor.fitness.findarun.data.database.dao.RouteDao
import com.belrenor.fitness.findarun.data.database.entity.Route
import java.util.concurrent.ExecutorService

class RoomRouteRepository(private val routeDao: RouteDao, private val executor: ExecutorService)
    : RouteRepository {

    /**
     * Room rows are not scoped per user, so the id is ignored.
     */
    override fun setUserId(uid: String) = Unit

    override fun addRoute(route: Route) {
        executor.execute { routeDao.insertRoute(route) }
    }

    override fun getRoute(id: String): LiveData<Route> {
        // A non-numeric id throws NumberFormatException here.
        return routeDao.getRoute(id.toLong())
    }

    override fun getRoutes(): LiveData<List<Route>> = routeDao.getRoutes()

    override fun deleteRoute(route: Route){
        executor.execute { routeDao.deleteRoute(route) }
    }

    override fun updateRoute(route: Route) {
        executor.execute { routeDao.updateRoute(route) }
    }

}
