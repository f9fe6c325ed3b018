// Stand-in for the Mapbox Maps SDK's MapView (a renderer, which can't run here): it follows the
// host's lifecycle, hands out its MapboxMap once ready, turns taps into map clicks and draws a plain
// background with the annotation lines and symbols it holds, no tiles.
package com.mapbox.mapboxsdk.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.mapbox.mapboxsdk.plugins.annotation.AnnotationManager

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val mapboxMap = MapboxMap(this)
    internal val annotationManagers = mutableListOf<AnnotationManager<*, *>>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var isDestroyed = false

    init {
        setWillNotDraw(false)
        setBackgroundColor(Color.rgb(207, 227, 207))
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { if (!isDestroyed) callback.onMapReady(mapboxMap) }
    }

    fun onStart() = Unit
    fun onResume() = Unit
    fun onPause() = Unit
    fun onStop() = Unit
    fun onLowMemory() = Unit
    fun onDestroy() {
        isDestroyed = true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every lifted touch counts as a click, with none of the SDK view's pan or zoom gestures.
        if (event.action == MotionEvent.ACTION_UP) {
            val point = android.graphics.PointF(event.x, event.y)
            mapboxMap.click(point)
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        annotationManagers.forEach { it.draw(canvas, paint, mapboxMap.projection) }
    }
}
