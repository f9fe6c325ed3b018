// Stand-in for the Mapbox Maps SDK's LatLng (the Maps SDK is a renderer and isn't served here):
// a parcelable latitude/longitude pair with the members the app calls.
package com.mapbox.mapboxsdk.geometry

import android.os.Parcel
import android.os.Parcelable

/**
 * No range checks here, where the SDK's LatLng throws for a latitude outside -90..90 or a NaN
 * coordinate.
 */
class LatLng(var latitude: Double = 0.0, var longitude: Double = 0.0) : Parcelable {

    constructor(other: LatLng) : this(other.latitude, other.longitude)

    /** The same point with its longitude brought into -180..180. */
    fun wrap() = LatLng(latitude, ((longitude + 180) % 360 + 360) % 360 - 180)

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(latitude)
        out.writeDouble(longitude)
    }

    override fun equals(other: Any?) =
        other is LatLng && other.latitude == latitude && other.longitude == longitude

    override fun hashCode() = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString() = "LatLng [latitude=$latitude, longitude=$longitude]"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LatLng> {
            override fun createFromParcel(source: Parcel) = LatLng(source.readDouble(), source.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<LatLng>(size)
        }
    }
}
