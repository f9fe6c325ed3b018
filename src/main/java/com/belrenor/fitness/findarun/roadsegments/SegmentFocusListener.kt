/*
 * Callback fired when the previous/next buttons move the focus to a segment.
 */
package com.belrenor.fitness.findarun.roadsegments

interface SegmentFocusListener {

    fun onSegmentFocused(segment: Segment)
}
