/*
 * Splits a route's points into consecutive runs that share one road-info value and wraps each run,
 * with its summed point-to-point distance, as a segment. Each run also takes the first point of
 * the next run, so adjacent segments meet.
 */
package com.belrenor.fitness.findarun.roadsegments

import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.belrenor.fitness.findarun.domain.pathutil.DistanceCalculator
import com.belrenor.fitness.findarun.roadinfo.RoadTypes.RoadInfoType

object SegmentGrouper {
    fun groupSegments(
        roadInfoType: RoadInfoType,
        points: List<PointForRoute>
    ): List<Segment> {

        // A single point without extra details makes the whole result empty.
        if (points.any { it.missingExtraDetails() }) {
            return emptyList<Segment>().toMutableList()
        }

        val segments = mutableListOf<Segment>()

        var index = 0
        // With info values A,A,B,B,B, index 0 yields p0–p2 and moves to 2, then index 2 yields
        // p2–p4 and moves to 4, which ends the loop; fewer than two points yield no segments.
        while (index < (points.size - 1)) {
            val subList = points.subList(index, points.size)

            val surface = points[index].getRoadInfo(roadInfoType)
            val sameSegment = subList.takeWhile { it.getRoadInfo(roadInfoType) == surface }.toMutableList()
            // Include the first point of the next segment so consecutive segments connect
            if (sameSegment.size != subList.size)
                sameSegment.add(subList[sameSegment.size])

            val distance = sameSegment.zipWithNext { a, b -> DistanceCalculator.distanceBetween(a, b) }.sum()

            when (roadInfoType) {
                RoadInfoType.SURFACE_TYPE -> segments.add(SurfaceSegment(surface, sameSegment, distance))
                RoadInfoType.WAY_TYPE -> segments.add(RoadTypeSegment(surface, sameSegment, distance))
            }

            index += (sameSegment.size - 1)
        }
        return segments
    }
}
