/*
 * Summarises elevation profiles and thins route point lists.
 */
package com.belrenor.fitness.findarun.activity

import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import kotlin.math.abs
import timber.log.Timber

object RouteUtil {
    /**
     * Returns [gain, loss] as sums of rises and drops between neighbours; [100, 110, 105, 120]
     * gives [25, 5], and fewer than two values give [0, 0].
     */
    fun calculateElevationGain(elevs: ArrayList<Double?>): ArrayList<Double> {
        if (elevs.any { it == null }) {
            throw Exception("Can't calculate elevation gain/loss with null values")
        }
        var elevanceGain = 0.0
        var elevanceLoss = 0.0
        var lastPoint: Double? = null
        for (elev in elevs) {
            if (lastPoint != null) {
                val diff = elev!! - lastPoint
                if (diff > 0) {
                    elevanceGain += diff
                } else if (diff < 0) {
                    elevanceLoss += abs(diff)
                }
            }
            lastPoint = elev
        }
        return arrayListOf(elevanceGain, elevanceLoss)
    }

    fun reducePoints(points: List<PointForRoute>, points_maximum: Int): ArrayList<PointForRoute> {
        Timber.d("Originally had ${points.size} points")
        var goalPointArray = arrayListOf<PointForRoute>()
        if (points.size > points_maximum) {
            // Candidates run from index 20 to size - 20, so the first 20 and last 19 points are
            // always kept, and the last size - maximum candidates are dropped: 100 points with
            // maximum 70 lose indices 51 to 80, leaving 70. If more must go than there are
            // candidates, all go and the count stays above the maximum.
            val pointsWeWantToRemove = (20..(points.size - 20)).toList()
                .takeLast(points.size - points_maximum)
            goalPointArray = arrayListOf<PointForRoute>()
            points.forEachIndexed { index, value ->
                if (!pointsWeWantToRemove.contains(index)) {
                    goalPointArray.add(value)
                }
            }
        } else {
            goalPointArray = arrayListOf<PointForRoute>()
            goalPointArray.addAll(points)
        }

        Timber.d("Reduced to ${goalPointArray.size} points")

        return goalPointArray
    }

}
