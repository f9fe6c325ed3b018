/*
 * Declares a single click callback with no arguments.
 */
package com.belrenor.fitness.findarun.roadsegments

interface ViewSegmentsListener  {
    fun onClicked()

}
