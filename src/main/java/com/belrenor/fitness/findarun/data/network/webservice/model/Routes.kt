/*
 * Holds optional polyline strings and an optional numeric error field.
 */
package com.belrenor.fitness.findarun.data.network.webservice.model

import androidx.annotation.Keep

class Routes {
    @Keep
    val polylines: List<String>? = null

    @Keep
    val error: Int? = null
}
