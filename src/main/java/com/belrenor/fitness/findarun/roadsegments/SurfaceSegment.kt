/*
 * Segment subtype built from a road-surface string, points and length, adding no members.
 */
package com.belrenor.fitness.findarun.roadsegments

import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute

class SurfaceSegment(roadSurface: String, points: List<PointForRoute>, length: Double) : Segment(roadSurface, points, length) {
}
