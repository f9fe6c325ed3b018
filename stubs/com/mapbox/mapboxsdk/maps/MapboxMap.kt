// Stand-in for the Mapbox Maps SDK's MapboxMap (the SDK is a renderer, which can't run here): it
// keeps the camera, the style and the listeners, projects between the screen and LatLng in Web
// Mercator from the camera and the map view's size, and hands map clicks to its listeners. It draws
// no tiles.
package com.mapbox.mapboxsdk.maps

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponent
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.tan

fun interface OnMapReadyCallback {
    fun onMapReady(mapboxMap: MapboxMap)
}

/** The stand-in map has no rotate gesture to turn off. */
class UiSettings {
    fun setRotateGesturesEnabled(enabled: Boolean) = Unit
}

/** Web Mercator with 512-pixel tiles, as the SDK uses. */
class Projection internal constructor(private val map: MapboxMap) {
    val width get() = map.mapView.width.takeIf { it > 0 } ?: DEFAULT_SIZE
    val height get() = map.mapView.height.takeIf { it > 0 } ?: DEFAULT_SIZE

    /** World coordinates at zoom 0 are 0..512; each zoom level doubles them. */
    fun worldX(longitude: Double, zoom: Double) = (longitude + 180) / 360 * TILE * Math.pow(2.0, zoom)

    fun worldY(latitude: Double, zoom: Double): Double {
        val phi = Math.toRadians(latitude.coerceIn(-85.0511, 85.0511))
        return (1 - ln(tan(phi) + 1 / Math.cos(phi)) / PI) / 2 * TILE * Math.pow(2.0, zoom)
    }

    fun latLngAt(worldX: Double, worldY: Double, zoom: Double): LatLng {
        val size = TILE * Math.pow(2.0, zoom)
        val longitude = worldX / size * 360 - 180
        val latitude = Math.toDegrees(2 * atan(exp(PI * (1 - 2 * worldY / size))) - PI / 2)
        return LatLng(latitude, longitude)
    }

    fun toScreenLocation(latLng: LatLng): PointF {
        val camera = map.cameraPosition
        val x = worldX(latLng.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom) + width / 2.0
        val y = worldY(latLng.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom) + height / 2.0
        return PointF(x.toFloat(), y.toFloat())
    }

    /**
     * Tilt and bearing are ignored, unlike the SDK, which projects through the tilted and rotated
     * camera.
     */
    fun fromScreenLocation(point: PointF): LatLng {
        val camera = map.cameraPosition
        val x = worldX(camera.target.longitude, camera.zoom) + point.x - width / 2.0
        val y = worldY(camera.target.latitude, camera.zoom) + point.y - height / 2.0
        return latLngAt(x, y, camera.zoom)
    }

    private companion object {
        const val TILE = 512.0
        const val DEFAULT_SIZE = 512
    }
}

class MapboxMap internal constructor(internal val mapView: MapView) {
    var style: Style? = null
        private set
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0.0, 0.0, 0.0)
        private set
    val minZoomLevel = 0.0
    val maxZoomLevel = 22.0
    val uiSettings = UiSettings()
    val projection = Projection(this)
    val locationComponent by lazy { LocationComponent(mapView.context) }
    private val mapClickListeners = mutableListOf<OnMapClickListener>()

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng): Boolean
    }

    fun interface SnapshotReadyCallback {
        fun onSnapshotReady(snapshot: Bitmap)
    }

    /** Loads the style by its URI; like the SDK, the callback comes once the style is ready. */
    fun setStyle(uri: String, callback: Style.OnStyleLoaded) {
        val loaded = Style(uri)
        Handler(Looper.getMainLooper()).post {
            style = loaded
            callback.onStyleLoaded(loaded)
        }
    }

    fun moveCamera(update: CameraUpdate) {
        val position = update.getCameraPosition(this)
        // The view isn't redrawn here, where the SDK's map repaints after a camera change.
        cameraPosition = CameraPosition(position.target, position.zoom.coerceIn(minZoomLevel, maxZoomLevel), position.tilt, position.bearing)
    }

    fun addOnMapClickListener(listener: OnMapClickListener) {
        mapClickListeners.add(listener)
    }

    /** Rendered features come from tiles, and none are drawn here. */
    fun queryRenderedFeatures(point: PointF, vararg layerIds: String): List<Feature> = emptyList()

    /** A snapshot of the view's size in the map's background colour: no tiles are drawn. */
    fun snapshot(callback: SnapshotReadyCallback) {
        val bitmap = Bitmap.createBitmap(projection.width, projection.height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(BACKGROUND)
        Handler(Looper.getMainLooper()).post { callback.onSnapshotReady(bitmap) }
    }

    /** A tap on the map: the first listener that returns true consumes it. */
    internal fun click(point: PointF): Boolean {
        val latLng = projection.fromScreenLocation(point)
        return mapClickListeners.toList().any { it.onMapClick(latLng) }
    }

    private companion object {
        const val BACKGROUND = 0xFFCFE3CF.toInt()
    }
}
