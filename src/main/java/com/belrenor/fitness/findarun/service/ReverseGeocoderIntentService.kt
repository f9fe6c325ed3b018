/*
 * Turns a map coordinate sent in an Intent into a short place name on the IntentService worker
 * thread, then posts it back through a ResultReceiver taken from the same Intent. onHandleIntent
 * stores that receiver in a field before sendResult runs, so each reply goes to the caller of the
 * current Intent, along with the caller's location tag.
 */
package com.belrenor.fitness.findarun.service

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.ResultReceiver
import com.mapbox.mapboxsdk.geometry.LatLng
import java.io.IOException
import java.util.Locale

class ReverseGeocoderIntentService : IntentService("ReverseGeocoderIntentService") {

    /**
     * Set for each Intent by onHandleIntent; sendResult sends nothing while it is null.
     */
    private var receiver: ResultReceiver? = null

    // code: 0 = an area was found, 1 = no address for the location
    private fun sendResult(code: Int, area: String, originalLocation: Int) {

        val bundle = Bundle()

        // The caller's tag comes back unchanged, or -1 when the Intent carried none, so a caller
        // can match each reply to its request.
        bundle.putInt("com.belrenor.fitness.findarun.original_location_key", originalLocation)
        bundle.putString("com.belrenor.fitness.findarun.result_data_key", area)

        receiver?.send(code, bundle)
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        val geocoder = Geocoder(this, Locale.getDefault())
        // Both extras are required; if either is missing, !! throws instead of a reply being sent.
        receiver = intent.getParcelableExtra<ResultReceiver>("com.belrenor.fitness.findarun.RECEIVER")!!
        val location = intent.getParcelableExtra<LatLng>("com.belrenor.fitness.findarun.location_data_extra")!!
        val originalLocation = intent.getIntExtra("com.belrenor.fitness.findarun.original_location_key", -1)
        var addresses: List<Address> = emptyList()

        try {
            // Only one result is requested. A failed lookup or out-of-range coordinates leave the
            // list empty, and that is reported as code 1.
            addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
        } catch (e: IOException) {
            // no address available, handled as an empty result
        } catch (e: IllegalArgumentException) {
            // invalid coordinates, handled as an empty result
        }

        if (addresses.isEmpty()) {

            sendResult(1, "", originalLocation)

        } else {
            val address = addresses[0]
            var area = ""

            // Takes the first non-empty value of thoroughfare, then locality, then subAdminArea.
            // An address with none of them is still reported as code 0, with an empty area.
            if (area.isEmpty()) {
                if (!address.thoroughfare.isNullOrEmpty()) {
                    area = address.thoroughfare
                }
            }

            if (area.isEmpty()) {
                if (!address.locality.isNullOrEmpty()) {
                    area = address.locality
                }
            }

            if (area.isEmpty()) {
                if (!address.subAdminArea.isNullOrEmpty()) {
                    area = address.subAdminArea
                }
            }

            sendResult(0, area, originalLocation)
        }
    }
}
