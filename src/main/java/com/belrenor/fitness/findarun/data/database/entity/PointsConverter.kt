/*
 * Converts lists of PointForRoute to and from JSON text with one shared Gson instance, and reads a
 * null string back as an empty list.
 */
package com.belrenor.fitness.findarun.data.database.entity

import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object PointsConverter {
    private val gson = Gson()

    @JvmStatic
    fun toJson(someObjects: List<PointForRoute>?): String {
        return gson.toJson(someObjects)
    }

    @JvmStatic
    fun fromJson(someObjectListString: String?): List<PointForRoute> {
        if (someObjectListString == null) {
            return emptyList()
        }
        // The anonymous TypeToken keeps the generic element type, so Gson builds PointForRoute
        // objects for the list.
        val someObjectType = object : TypeToken<List<PointForRoute>>() {

        }.type
        return gson.fromJson<List<PointForRoute>>(someObjectListString, someObjectType)
    }
}
