/*
 * Route storage contract with Room and Firebase implementations; only the Firebase one uses
 * setUserId, to pick the user's node.
 */
package com.belrenor.fitness.findarun.data.database

import androidx.lifecycle.LiveData
import com.belrenor.fitness.findarun.data.database.entity.Route

interface RouteRepository {

    fun addRoute(route: Route)
    fun getRoute(id: String): LiveData<Route>
    fun getRoutes(): LiveData<List<Route>>
    fun deleteRoute(route: Route)
    fun updateRoute(route: Route)
    fun setUserId(value: String)
}
