/*
 * Implements ResourceProvider on top of an Android Context, so formatting code reads strings,
 * colours and drawables through an interface instead of calling Android resources directly.
 */
package com.belrenor.fitness.findarun.activity.resource

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

class AndroidResourceProvider(private val context: Context) : ResourceProvider {
  private val resources = context.resources

  override fun getString(id: Int) = resources.getString(id)

  override fun getColor(id: Int) = ContextCompat.getColor(context, id)

  override fun getFormattedString(id: Int, vararg args: Any): String =
      resources.getString(id, *args)

  override fun getDrawable(id: Int): Drawable? {
    // Passes a null theme, so the drawable is loaded without resolving attributes against any
    // theme.
    return ResourcesCompat.getDrawable(context.resources, id, null)
  }
}
