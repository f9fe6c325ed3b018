/*
 * Declares Retrofit GET endpoints for routing and road snapping. Each one takes a path string and
 * a vehicle as query parameters, and returns an unexecuted Call for the parsed model.
 */
package com.belrenor.fitness.findarun.network.api

import com.belrenor.fitness.findarun.data.network.webservice.model.PointsForRoute
import com.belrenor.fitness.findarun.data.network.webservice.model.SnappedPoints
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface RouteService {

    @GET("route_v2")
    fun getRoutesBetween(@Query("path") path: String, @Query("vehicle") vehicle: String): Call<PointsForRoute>

    @GET("snap_v2")
    fun snapToRoad(@Query("inputEncoded") path: String, @Query("vehicle") vehicle: String): Call<SnappedPoints>
}
