/*
 * Declares the resource lookups, keyed by integer resource id, that ActivityFormatter and
 * RoadTypes use to build display text.
 */
package com.belrenor.fitness.findarun.activity.resource

import android.graphics.drawable.Drawable

/**
 * An interface for accessing resources.
 */
interface ResourceProvider {
  fun getString(id: Int): String

  fun getColor(id: Int): Int

  fun getFormattedString(id: Int, vararg args: Any): String

  fun getDrawable(id: Int): Drawable?
}
