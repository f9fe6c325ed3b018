// Stand-in for the Mapbox Maps SDK's BitmapUtils: draws a drawable into a new mutable bitmap.
package com.mapbox.mapboxsdk.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable

object BitmapUtils {
    @JvmStatic
    fun getBitmapFromDrawable(drawable: Drawable?): Bitmap? {
        drawable ?: return null
        // BitmapDrawables get a copy here; the SDK returns their bitmap.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
