// Stand-in for the Mapbox Navigation SDK's navigation session (device navigation can't run here):
// it holds the access token until it is destroyed.
package com.mapbox.services.android.navigation.v5.navigation

import android.content.Context

class MapboxNavigation(context: Context, accessToken: String) {
    var accessToken: String? = accessToken
        private set

    fun onDestroy() {
        accessToken = null
    }
}
