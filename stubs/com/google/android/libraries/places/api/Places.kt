// Stand-in for the Google Places SDK's initialisation (its servers can't be had here).
package com.google.android.libraries.places.api

import android.content.Context

object Places {
    @JvmStatic
    fun initialize(context: Context, apiKey: String) = Unit
}
