/*
 * Turns coordinates into a short place name using the platform Geocoder, falling back to the given
 * name or to the coordinates themselves.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import android.content.Context
import android.location.Address
import android.location.Geocoder
import java.io.IOException
import java.util.Locale

class GeocoderLocationNameProvider(private val context: Context) : AddressResolver {

    /**
     * Truncates, not rounds, to at most five decimal places: "51.5074123" has its point at index
     * 2, so substring(0, 8) gives "51.50741".
     */
    private fun formatCoordinate(coordinate: Double): String {
        val coordinateString = coordinate.toString()
        val indexOfDecimalPoint = coordinateString.indexOf('.')
        return if (indexOfDecimalPoint == -1) {
            coordinateString
        } else {
            val lastIndexOfDecimalPlaces = indexOfDecimalPoint + 6
            if (lastIndexOfDecimalPlaces < coordinateString.length) {
                coordinateString.substring(0, lastIndexOfDecimalPlaces)
            } else {
                // Shorter strings, including scientific forms such as "1.0E-5", are returned
                // whole.
                coordinateString
            }
        }
    }

    override fun getAddress(latitude: Double, longitude: Double, name: String?): String {
        var addressName = name ?: "${formatCoordinate(latitude)}, ${formatCoordinate(longitude)}"
        val geocoder = Geocoder(context, Locale.getDefault())
        val options: List<Address>

        // Geocoder errors, from network failure or coordinates out of range, return the fallback
        // name unchanged.
        options = try {
            geocoder.getFromLocation(latitude, longitude, 1)
        } catch (e: IOException) {
            return addressName
        } catch (e: IllegalArgumentException) {
            return addressName
        }
        if (options.isNotEmpty()) {
            val address = options[0]
            // With a result, the street is preferred, then the locality, then the sub-admin area;
            // if none is set the answer is an empty string, replacing the fallback.
            addressName = if (!address.thoroughfare.isNullOrEmpty()) {
                address.thoroughfare
            } else if (!address.locality.isNullOrEmpty()) {
                address.locality
            } else if (!address.subAdminArea.isNullOrEmpty()) {
                address.subAdminArea
            } else {
                ""
            }
        }
        return addressName
    }
}
