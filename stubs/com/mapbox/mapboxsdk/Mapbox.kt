// Stand-in for the Mapbox Maps SDK (a renderer, which can't run here): the SDK's entry point keeps
// the context and access token.
package com.mapbox.mapboxsdk

import android.content.Context

class Mapbox private constructor(val context: Context, val accessToken: String?) {
    companion object {
        @JvmStatic
        fun getInstance(context: Context, accessToken: String?) = Mapbox(context.applicationContext, accessToken)
    }
}
