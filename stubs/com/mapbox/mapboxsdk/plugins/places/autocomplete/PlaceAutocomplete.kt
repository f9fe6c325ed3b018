// Stand-in for the Mapbox places plugin (its search screen asks Mapbox's geocoding servers, which
// can't be had here): it builds the intent that opens the search screen and reads the chosen place,
// a CarmenFeature in JSON, back from the screen's result.
package com.mapbox.mapboxsdk.plugins.places.autocomplete

import android.app.Activity
import android.content.Intent
import com.mapbox.api.geocoding.v5.models.CarmenFeature
import com.mapbox.mapboxsdk.plugins.places.autocomplete.model.PlaceOptions

object PlaceAutocomplete {
    const val SEARCH_ACTIVITY = "com.mapbox.mapboxsdk.plugins.places.autocomplete.ui.PlaceAutocompleteActivity"
    const val EXTRA_ACCESS_TOKEN = "com.mapbox.mapboxsdk.plugins.places.accessToken"
    const val EXTRA_PLACE_OPTIONS = "com.mapbox.mapboxsdk.plugins.places.placeOptions"
    const val EXTRA_CARMEN_FEATURE = "com.mapbox.mapboxsdk.plugins.places.carmen_feature"

    @JvmStatic
    fun getPlace(data: Intent): CarmenFeature = CarmenFeature.fromJson(data.getStringExtra(EXTRA_CARMEN_FEATURE)!!)

    class IntentBuilder {
        private val intent = Intent()

        fun accessToken(accessToken: String) = apply { intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken) }

        fun placeOptions(options: PlaceOptions) = apply { intent.putExtra(EXTRA_PLACE_OPTIONS, options) }

        fun build(activity: Activity): Intent = intent.setClassName(activity, SEARCH_ACTIVITY)
    }
}
