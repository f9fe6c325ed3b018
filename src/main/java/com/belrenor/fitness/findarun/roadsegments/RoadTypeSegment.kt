/*
 * Segment subtype built from a road-type string, points and length, adding no members.
 */
package com.belrenor.fitness.findarun.roadsegments

import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute

class RoadTypeSegment(roadType: String, points: List<PointForRoute>, length: Double) : Segment(roadType, points, length) {
}
