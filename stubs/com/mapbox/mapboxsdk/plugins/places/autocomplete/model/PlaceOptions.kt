// Stand-in for the Mapbox places plugin's search options (see PlaceAutocomplete.kt).
package com.mapbox.mapboxsdk.plugins.places.autocomplete.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.mapbox.geojson.Point

/**
 * None of the Builder's options can be read back here, unlike the plugin's PlaceOptions; only
 * viewMode is exposed.
 */
class PlaceOptions private constructor(private val values: Bundle, val viewMode: Int) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBundle(values)
        dest.writeInt(viewMode)
    }

    class Builder internal constructor() {
        private val values = Bundle()

        fun backgroundColor(color: Int) = apply { values.putInt("backgroundColor", color) }
        fun toolbarColor(color: Int) = apply { values.putInt("toolbarColor", color) }
        fun statusbarColor(color: Int) = apply { values.putInt("statusbarColor", color) }
        fun historyCount(count: Int) = apply { values.putInt("historyCount", count) }
        fun limit(limit: Int) = apply { values.putInt("limit", limit) }
        fun proximity(point: Point) = apply { values.putString("proximity", point.toJson()) }
        fun build(viewMode: Int) = PlaceOptions(values, viewMode)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()

        @JvmField
        val CREATOR = object : Parcelable.Creator<PlaceOptions> {
            override fun createFromParcel(source: Parcel) =
                PlaceOptions(source.readBundle(PlaceOptions::class.java.classLoader)!!, source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<PlaceOptions>(size)
        }
    }
}
