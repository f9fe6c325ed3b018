/*
 * Holds route point lists, empty by default, and an optional numeric error field.
 */
package com.belrenor.fitness.findarun.data.network.webservice.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose

class PointsForRoute {
    @Expose
    @Keep
    val routes: List<List<PointForRoute>> = emptyList()

    @Expose
    @Keep
    val error: Int? = null
}
