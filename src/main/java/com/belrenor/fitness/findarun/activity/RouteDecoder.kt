/*
 * Merges several encoded polylines into one encoded polyline.
 */
package com.belrenor.fitness.findarun.activity

import com.belrenor.fitness.findarun.domain.pathutil.PolylineCodec
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mapbox.mapboxsdk.geometry.LatLng

object RouteDecoder {
    private fun parseStringList(value: String): java.util.ArrayList<String> {
        val listType = object : TypeToken<List<String>>() {}.type
        return Gson().fromJson(value, listType)
    }

    /**
     * Expects a JSON array of encoded strings, which Gson rejects by throwing if malformed;
     * decoded points are joined in order and re-encoded, and null, empty input or no points give
     * null.
     */
    fun decodeRoute(encodedRoute: String?): String? {
        if (encodedRoute == null || encodedRoute.isEmpty()) {
            return null
        }

        val points = arrayListOf<LatLng>()
        parseStringList(encodedRoute).forEach {
            points.addAll(PolylineCodec.decode(it))
        }
        if (points.isEmpty()) {
            return null
        }
        return PolylineCodec.encode(points)
    }
}
