/*
 * Holds a point list, empty by default, and an optional numeric error field.
 */
package com.belrenor.fitness.findarun.data.network.webservice.model

import androidx.annotation.Keep

class SnappedPoints {
    @Keep
    val points: List<PointForRoute> = emptyList()

    @Keep
    val error: Int? = null
}
