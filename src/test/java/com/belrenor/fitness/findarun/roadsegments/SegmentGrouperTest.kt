/*
 * Unit tests of SegmentGrouper.groupSegments over points built by point(). All points sit at
 * latitude 0, spaced 0.01° of longitude apart, and each carries an elevation, a surface type and a
 * road type.
 */
package com.belrenor.fitness.findarun.roadsegments

import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.belrenor.fitness.findarun.roadinfo.RoadTypes.RoadInfoType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SegmentGrouperTest {
    private fun point(lng: Double, surface: String, road: String) = PointForRoute(0.0, lng).apply {
        elevation = 10.0
        surfaceType = surface
        roadType = road
    }

    @Test
    fun groupsRunsSharingTheBoundaryPoint() {
        val points = listOf(
            point(0.0, "paved", "street"), point(0.01, "paved", "path"),
            point(0.02, "unpaved", "path"), point(0.03, "unpaved", "path")
        )
        val surfaces = SegmentGrouper.groupSegments(RoadInfoType.SURFACE_TYPE, points)
        assertEquals(listOf("paved", "unpaved"), surfaces.map { it.name })
        assertTrue(surfaces.all { it is SurfaceSegment })
        // The first unpaved point, at index 2, also closes the paved run, so the two runs hold 3
        // and 2 points.
        assertEquals(3, surfaces[0].points.size)
        assertEquals(2, surfaces[1].points.size)
        // 0.01° of longitude at the equator is about 1111.95 m, so the three gaps sum to 3335.85
        // m, each gap counted once.
        assertEquals(surfaces.sumOf { it.length }, 3 * 1111.95, 0.1)

        val roads = SegmentGrouper.groupSegments(RoadInfoType.WAY_TYPE, points)
        assertEquals(listOf("street", "path"), roads.map { it.name })
        assertTrue(roads.all { it is RoadTypeSegment })
    }

    @Test
    fun pointsWithoutDetailsGiveNoSegments() {
        // The second point carries no details.
        val points = listOf(point(0.0, "paved", "street"), PointForRoute(0.0, 0.01))
        assertTrue(SegmentGrouper.groupSegments(RoadInfoType.SURFACE_TYPE, points).isEmpty())
        // A single point gives no segments, even when it has details.
        assertTrue(SegmentGrouper.groupSegments(RoadInfoType.SURFACE_TYPE, points.take(1)).isEmpty())
    }
}
