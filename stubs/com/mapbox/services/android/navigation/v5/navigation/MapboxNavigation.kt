// Stand-in for the Mapbox Navigation SDK's navigation session (device navigation can't run here):
// a session that is made and destroyed, and does nothing in between.
package com.mapbox.services.android.navigation.v5.navigation

import android.content.Context

class MapboxNavigation(context: Context, accessToken: String) {
    fun onDestroy() = Unit
}
