/*
 * Base for a named run of points together with its summed length.
 */
package com.belrenor.fitness.findarun.roadsegments

import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute

abstract class Segment(
    val name: String,
    val points: List<PointForRoute>,
    val length: Double
)
