/*
 * Converts between density-independent units and pixels for the current display.
 */
package com.belrenor.fitness.findarun.activity

import android.content.Context
import android.util.DisplayMetrics

object ScreenMetrics {
    fun dpToPx(
        dp: Float,
        context: Context
    ): Float {
        // Scales by densityDpi over the 160 dpi baseline, so 10 dp at 480 dpi is 30 px.
        return dp * (context.resources
            .displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    fun getScreenSizeDp(context: Context): Pair<Float, Float> {
        val displayMetrics = context.resources.displayMetrics
        // Width comes first in the pair, then height, both in dp.
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density
        val dpHeight = displayMetrics.heightPixels / displayMetrics.density
        return Pair(dpWidth, dpHeight)
    }
}
