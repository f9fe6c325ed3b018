package com.belrenor.fitness.findarun.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF

object BitmapStacker {
    /**
     * CENTER fits the source into a rect of width*scale by height*scale, which keeps the aspect
     * ratio; for example, 400x300 at 0.5 becomes 200x150.
     */
    private fun scaleBitmap(bitmap: Bitmap, scale: Double): Bitmap {
        val newHeight = (bitmap.height * scale)
        val newWidth = (bitmap.width * scale)

        val scaleMatrix = Matrix()
        scaleMatrix.setRectToRect(
            /* src = */
            RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
            /* dst = */
            RectF(0f, 0f, newWidth.toFloat(), newHeight.toFloat()),
            /* stf = */
            Matrix.ScaleToFit.CENTER
        )

        return Bitmap.createBitmap(
            bitmap,
            0, 0, bitmap.width, bitmap.height,
            scaleMatrix, true
        )
    }

    fun stackBitmaps(top: Bitmap, bottom: Bitmap, scale: Double): Bitmap {
        // The output takes its width from top, so a wider bottom would be clipped and a narrower
        // one would leave a blank strip.
        require(top.width == bottom.width) { "Top and bottom must have same width" }

        // step 1: create a bitmap which fits both
        val output = Bitmap.createBitmap(
            /* width = */
            top.width,
            /* height = */
            top.height + bottom.height,
            /* config = */
            top.config
        )

        // step 2: stack the two bitmaps on the upper and lower part of the new bitmap
        // step 2.a : prepare a canvas to draw
        val canvas = Canvas(output)
        // step 2.b : draw the two bitmaps on the canvas
        canvas.drawBitmap(/* bitmap = */ top, /* left = */0f, /* top = */0f, /* paint = */null)
        // Starting at top.height places bottom directly under top with no overlap or gap.
        canvas.drawBitmap(
            /* bitmap = */ bottom,
            /* left = */
            0f,
            /* top = */
            top.height.toFloat(),
            /* paint = */
            null
        )

        // bonus : scale the bitmap
        return scaleBitmap(output, scale)
    }
}
