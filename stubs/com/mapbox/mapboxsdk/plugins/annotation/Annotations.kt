// Stand-in for the Mapbox annotation plugin (part of the renderer, which can't run here): managers
// keep their symbols and lines with ids and properties, hit-test map clicks against them on screen
// and tell their click listeners, and the map view draws them as plain shapes.
package com.mapbox.mapboxsdk.plugins.annotation

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Projection
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions
import kotlin.math.hypot

class SymbolOptions {
    var latLng: LatLng? = null
        private set
    private var iconImage: String? = null
    private var iconSize = 1f
    private var iconRotate = 0f

    fun withLatLng(latLng: LatLng) = apply { this.latLng = latLng }
    fun withIconImage(iconImage: String) = apply { this.iconImage = iconImage }
    fun withIconSize(iconSize: Float) = apply { this.iconSize = iconSize }
    fun withIconRotate(iconRotate: Float) = apply { this.iconRotate = iconRotate }

    internal fun build(id: Long) = Symbol(id, requireNotNull(latLng) { "latLng is required" }, iconImage, iconSize, iconRotate)
}

class LineOptions {
    var latLngs: List<LatLng> = emptyList()
        private set
    private var lineColor: String? = null
    private var lineWidth = 1f
    private var lineJoin: String? = null
    private var lineOpacity = 1f

    fun withLatLngs(latLngs: List<LatLng>) = apply { this.latLngs = latLngs.toList() }
    fun withLineColor(lineColor: String?) = apply { this.lineColor = lineColor }
    fun withLineWidth(lineWidth: Float) = apply { this.lineWidth = lineWidth }
    fun withLineJoin(lineJoin: String?) = apply { this.lineJoin = lineJoin }
    fun withLineOpacity(lineOpacity: Float) = apply { this.lineOpacity = lineOpacity }

    internal fun build(id: Long) = Line(id, latLngs, lineColor, lineWidth, lineJoin, lineOpacity)
}

fun interface OnSymbolClickListener {
    fun onAnnotationClick(symbol: Symbol)
}

fun interface OnLineClickListener {
    fun onAnnotationClick(line: Line)
}

abstract class AnnotationManager<T : Annotation, O> internal constructor(
    private val mapView: MapView,
    private val mapboxMap: MapboxMap,
    style: Style,
    val belowLayerId: String?
) {
    val annotations = linkedMapOf<Long, T>()
    val layerId = "${javaClass.simpleName.lowercase()}-layer-${nextLayer++}"
    private var nextId = 0L

    init {
        mapView.annotationManagers.add(this)
        mapboxMap.addOnMapClickListener { latLng -> onMapClick(mapboxMap.projection.toScreenLocation(latLng)) }
    }

    protected abstract fun build(options: O, id: Long): T
    protected val clickListeners = mutableListOf<(T) -> Unit>()

    protected abstract fun hit(annotation: T, projection: Projection, point: PointF, density: Float): Boolean
    internal abstract fun draw(canvas: Canvas, paint: Paint, projection: Projection)

    fun create(options: O): T = build(options, nextId++).also {
        annotations[it.id] = it
        mapView.invalidate()
    }

    fun update(annotation: T?) {
        if (annotation != null && annotation.id in annotations) annotations[annotation.id] = annotation
        mapView.invalidate()
    }

    fun delete(annotation: T) {
        annotations.remove(annotation.id)
        mapView.invalidate()
    }

    fun deleteAll() {
        annotations.clear()
        mapView.invalidate()
    }

    /** The top-most annotation under the tap gets the click. */
    private fun onMapClick(point: PointF): Boolean {
        val density = mapView.resources.displayMetrics.density
        val hit = annotations.values.reversed().firstOrNull { hit(it, mapboxMap.projection, point, density) } ?: return false
        // A click on an annotation is consumed when someone listens for it.
        clickListeners.forEach { it(hit) }
        return clickListeners.isNotEmpty()
    }

    /**
     * Only hex colours are read, with or without the #, and opacity replaces their alpha; a CSS
     * colour such as rgba(...) throws here, though map styles accept it.
     */
    protected fun color(value: String?, opacity: Float) =
        (value?.let { Color.parseColor(if (it.startsWith("#")) it else "#$it") } ?: Color.BLACK)
            .let { Color.argb((opacity * 255).toInt(), Color.red(it), Color.green(it), Color.blue(it)) }

    private companion object {
        var nextLayer = 0
    }
}

/**
 * style and geoJsonOptions are ignored and belowLayerId is only kept, while the plugin builds its
 * source and layer from them and places that layer below the named one.
 */
class SymbolManager @JvmOverloads constructor(
    mapView: MapView, mapboxMap: MapboxMap, style: Style, belowLayerId: String? = null, geoJsonOptions: GeoJsonOptions? = null
) : AnnotationManager<Symbol, SymbolOptions>(mapView, mapboxMap, style, belowLayerId) {
    // Every symbol is drawn, with no collision placement, so these settings change nothing here.
    fun setIconAllowOverlap(value: Boolean) = Unit

    fun setIconIgnorePlacement(value: Boolean) = Unit

    fun setIconPadding(value: Float) = Unit

    fun addClickListener(listener: OnSymbolClickListener) {
        clickListeners.add(listener::onAnnotationClick)
    }

    override fun build(options: SymbolOptions, id: Long) = options.build(id)

    /**
     * A tap hits within 16 dp times iconSize of the point whatever the icon looks like (density 2,
     * iconSize 1: 32 px), where the plugin tests the rendered icon itself.
     */
    override fun hit(annotation: Symbol, projection: Projection, point: PointF, density: Float): Boolean {
        val screen = projection.toScreenLocation(annotation.latLng)
        return hypot(screen.x - point.x, screen.y - point.y) <= SYMBOL_RADIUS_DP * annotation.iconSize * density
    }

    /**
     * Each symbol is a plain orange dot of radius 8 times iconSize in raw pixels; iconImage and
     * iconRotate, which the plugin draws, are ignored.
     */
    override fun draw(canvas: Canvas, paint: Paint, projection: Projection) {
        paint.style = Paint.Style.FILL
        paint.color = Color.rgb(230, 81, 0)
        annotations.values.forEach {
            val screen = projection.toScreenLocation(it.latLng)
            canvas.drawCircle(screen.x, screen.y, SYMBOL_RADIUS_DP / 2 * it.iconSize, paint)
        }
    }

    private companion object {
        const val SYMBOL_RADIUS_DP = 16f
    }
}

class LineManager @JvmOverloads constructor(
    mapView: MapView, mapboxMap: MapboxMap, style: Style, belowLayerId: String? = null
) : AnnotationManager<Line, LineOptions>(mapView, mapboxMap, style, belowLayerId) {
    /** Lines are drawn with round caps whatever is set. */
    fun setLineCap(value: String) = Unit

    fun addClickListener(listener: OnLineClickListener) {
        clickListeners.add(listener::onAnnotationClick)
    }

    override fun build(options: LineOptions, id: Long) = options.build(id)

    override fun hit(annotation: Line, projection: Projection, point: PointF, density: Float): Boolean {
        val reach = (annotation.lineWidth / 2 + 4) * density
        return annotation.latLngs.map { projection.toScreenLocation(it) }.zipWithNext()
            .any { (a, b) -> distanceToSegment(point, a, b) <= reach }
    }

    /**
     * lineJoin is ignored and every join is round, unlike the plugin.
     */
    override fun draw(canvas: Canvas, paint: Paint, projection: Projection) {
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        annotations.values.filter { it.latLngs.size > 1 }.forEach { line ->
            paint.color = color(line.lineColor, line.lineOpacity)
            paint.strokeWidth = line.lineWidth
            val path = Path()
            line.latLngs.map { projection.toScreenLocation(it) }.forEachIndexed { index, p ->
                if (index == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
            }
            canvas.drawPath(path, paint)
        }
    }

    private fun distanceToSegment(p: PointF, a: PointF, b: PointF): Float {
        val dx = b.x - a.x
        val dy = b.y - a.y
        val lengthSquared = dx * dx + dy * dy
        val t = if (lengthSquared == 0f) 0f else (((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared).coerceIn(0f, 1f)
        return hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy))
    }
}
