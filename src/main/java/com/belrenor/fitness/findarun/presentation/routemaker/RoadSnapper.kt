/*
 * Snaps points to roads through RouteService, choosing a routing profile from the activity type.
 * snapRoutesBetween sends all coordinates in one pipe-separated string and copies each returned
 * route into a PointForRoute list. snapPointsToRoad sends the coordinates in batches as encoded
 * polylines and joins the snapped results into one list. Both methods block on execute and, when
 * the response has no routes or points or carries an error, log FailedSnapToRoadException to
 * Crashlytics and throw it.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import android.util.Log
import com.belrenor.fitness.findarun.data.network.webservice.error.FailedSnapToRoadException
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.belrenor.fitness.findarun.activity.CalorieCalculator.ActivityType
import com.belrenor.fitness.findarun.domain.pathutil.PolylineCodec
import com.belrenor.fitness.findarun.network.api.RouteService
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import timber.log.Timber

object RoadSnapper {

    /**
     * Walking and running share the foot profile; the when has no else branch, so a new
     * ActivityType will not compile until it is mapped here.
     */
    private fun profileFor(activityType: ActivityType): String {
        return when (activityType) {
            ActivityType.WALKING -> "foot"
            ActivityType.RUNNING -> "foot"
            ActivityType.ROAD_CYCLING -> "racingbike"
            ActivityType.MOUNTAIN_BIKING -> "mtb"
        }
    }

    fun snapRoutesBetween(coords: List<Point>, remoteAPI: RouteService, activity: ActivityType): List<List<PointForRoute>>{
        val profile = profileFor(activity)
        val routes: MutableList<List<PointForRoute>> = mutableListOf()
        "Coords:".logDebug()
        coords.map { "(${it.latitude()},${it.longitude()}) |" }.toString().logDebug()
        // Builds one "lat,lng|" entry per point and then cuts the trailing pipe, so two points
        // become "lat1,lng1|lat2,lng2". Coords must be non-empty, since substring(0, -1) throws on
        // an empty string.
        val parameter = coords.mapIndexed { index, it ->
            it.let { "${it.latitude()},${it.longitude()}|" }
        }.fold(StringBuilder()) { acc, path ->
            acc.append(path)
        }.toString().let {
            it.substring(0,it.length -1)
        }
        // execute() waits for the response, so this method blocks its caller.
        val resp=remoteAPI.getRoutesBetween(parameter,profile).execute()
        val routessnapped = resp.body()
        // A null body also fails this check, because routessnapped?.routes is then null.
        if(routessnapped?.routes == null || routessnapped.error != null ) {
            val e = FailedSnapToRoadException()
            Crashlytics.logException(e)
            "Throwing exception".logDebug()
            throw e }
        "Not throwing exception".logDebug()
        routessnapped.routes.forEach {
            routes.add(it.map { point -> PointForRoute().apply {
                elevation = point.elevation
                lat = point.lat
                lng = point.lng
                roadType = point.roadType
                surfaceType = point.surfaceType
            } })
        }
        return routes
    }

    /**
     * Each debug line goes to Crashlytics at DEBUG level and to Timber.
     */
    private fun String.logDebug(){
        Crashlytics.log(Log.DEBUG, "snap debug", this)
        Timber.d(this)
    }

    fun snapPointsToRoad(coords: List<PointForRoute>, remoteAPI: RouteService, activity: ActivityType): MutableList<PointForRoute> {
        val profile = profileFor(activity)
        val result: MutableList<PointForRoute> = mutableListOf()
        "Coords:".logDebug()
        coords.map { "(${it.lat},${it.lng}) |" }.toString().logDebug()
        // Each batch leaves one slot for the last point snapped in the previous batch
        val batches = coords.chunked(29)
        // Holds the last point returned by the previous batch and is prepended to the next batch
        // so that consecutive snapped segments join. For example, 60 coords form batches of 29, 29
        // and 2, which are sent as 29, 30 and 3 points.
        var lastSnappedPoint: PointForRoute? = null
        var allPoints: MutableList<PointForRoute> = mutableListOf()
        Timber.i("Val allPoints = $allPoints")
        for (batch in batches) {
            val ptsToSnap = batch.map{ LatLng(it.lat,it.lng)}.toMutableList()
            Timber.i("Val ptsToSnap = $ptsToSnap")
            lastSnappedPoint?.let { point ->
                ptsToSnap.add(0, LatLng(point.lat, point.lng))
            }
            val param = PolylineCodec.encode(ptsToSnap)
            val resp = remoteAPI.snapToRoad(param, profile).execute()
            val body = resp.body()
            Timber.i("HA DEVUELTO body $body")
            "Body:${Gson().toJson(body)}".logDebug()
            "body.error:${body?.error}".logDebug()
            "body.error != null:${body?.error != null}".logDebug()
            if(body?.points == null || body.error != null ) {
                val e = FailedSnapToRoadException()
                Crashlytics.logException(e)
                "Throwing exception".logDebug()
                throw e
            }
            // An empty points list keeps the previously carried point, so the next batch still
            // links to the last known snapped position.
            lastSnappedPoint = body.points.let {
                if (it.isNotEmpty())
                    body.points.last()
                else lastSnappedPoint
            }
            "Not throwing exception".logDebug()
            // A later batch starts with the carried point, which allPoints already ends with.
            allPoints.addAll(if (allPoints.isEmpty()) body.points else body.points.drop(1))
        }
        // With empty coords no batch runs, no request is made and an empty list is returned.
        return allPoints
    }

}
