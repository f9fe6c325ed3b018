// Stand-in for the Mapbox Maps SDK's style layers (see maps/Style.kt): layers keep their source and
// the properties they are given.
package com.mapbox.mapboxsdk.style.layers

open class Layer internal constructor(val id: String, val sourceId: String) {
    val properties = linkedMapOf<String, Any?>()

    /**
     * Values are only recorded by name; the SDK would restyle the drawn layer.
     */
    fun setProperties(vararg values: PropertyValue<*>) {
        values.forEach { properties[it.name] = it.value }
    }
}

class LineLayer(id: String, sourceId: String) : Layer(id, sourceId)

class RasterLayer(id: String, sourceId: String) : Layer(id, sourceId)

class PropertyValue<T>(val name: String, val value: T)

object Property {
    const val LINE_JOIN_ROUND = "round"
}

object PropertyFactory {
    @JvmStatic
    fun lineCap(value: String) = PropertyValue("line-cap", value)

    @JvmStatic
    fun lineJoin(value: String) = PropertyValue("line-join", value)

    @JvmStatic
    fun lineWidth(value: Float) = PropertyValue("line-width", value)

    @JvmStatic
    fun lineOpacity(value: Float) = PropertyValue("line-opacity", value)

    @JvmStatic
    fun lineColor(value: Int) = PropertyValue("line-color", value)
}
