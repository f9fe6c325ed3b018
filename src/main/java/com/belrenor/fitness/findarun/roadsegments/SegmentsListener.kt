/*
 * Callback that receives every segment of a group when its row is opened.
 */
package com.belrenor.fitness.findarun.roadsegments

interface SegmentsListener {
    fun onSegments(segments: List<Segment>)
}
