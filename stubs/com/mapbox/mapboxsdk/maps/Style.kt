// Stand-in for the Mapbox Maps SDK's Style (see MapboxMap.kt): it keeps the images, sources and
// layers that are added, in order, and draws nothing.
package com.mapbox.mapboxsdk.maps

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source

class Style internal constructor(val uri: String) {
    val images = linkedMapOf<String, Any>()
    val sources = linkedMapOf<String, Source>()
    val layers = mutableListOf<Layer>()

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    fun addImage(name: String, bitmap: Bitmap) {
        images[name] = bitmap
    }

    fun addImage(name: String, drawable: Drawable) {
        images[name] = drawable
    }

    fun addSource(source: Source) {
        // A duplicate id throws IllegalStateException, where the SDK throws
        // CannotAddSourceException.
        check(source.id !in sources) { "Source ${source.id} already exists" }
        sources[source.id] = source
    }

    fun getSource(id: String): Source? = sources[id]

    fun addLayer(layer: Layer) {
        // A duplicate id throws IllegalStateException, where the SDK throws
        // CannotAddLayerException.
        check(getLayer(layer.id) == null) { "Layer ${layer.id} already exists" }
        layers.add(layer)
    }

    /** Puts the layer just below the named one, or on top when there is no such layer. */
    fun addLayerBelow(layer: Layer, below: String) {
        check(getLayer(layer.id) == null) { "Layer ${layer.id} already exists" }
        val index = layers.indexOfFirst { it.id == below }
        if (index < 0) layers.add(layer) else layers.add(index, layer)
    }

    fun getLayer(id: String): Layer? = layers.firstOrNull { it.id == id }

    fun removeLayer(id: String) = layers.removeAll { it.id == id }
}
