// Stand-in for the Mapbox Maps SDK's style sources (see maps/Style.kt): GeoJSON sources keep the
// data they are given; raster sources are named only, as no tiles are fetched.
package com.mapbox.mapboxsdk.style.sources

import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Geometry

open class Source internal constructor(val id: String)

class GeoJsonOptions : HashMap<String, Any>() {
    fun withTolerance(tolerance: Float) = apply { put("tolerance", tolerance) }
}

/**
 * options is ignored here; the SDK applies settings such as tolerance to the source.
 */
class GeoJsonSource @JvmOverloads constructor(id: String, options: GeoJsonOptions? = null) : Source(id) {
    /** The GeoJSON text last set. */
    var json: String? = null
        private set

    fun setGeoJson(features: FeatureCollection) {
        json = features.toJson()
    }

    fun setGeoJson(geometry: Geometry) {
        json = geometry.toJson()
    }
}

class TileSet(tilejson: String, vararg tiles: String)

class RasterSource(id: String, tileSet: TileSet, tileSize: Int) : Source(id)
