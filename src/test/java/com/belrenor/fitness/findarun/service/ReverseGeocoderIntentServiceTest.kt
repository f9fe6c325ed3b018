/*
 * Robolectric tests of ReverseGeocoderIntentService, with FixedGeocoder shadowing Geocoder so that
 * every lookup returns the list geocode() last put into FixedGeocoder.found. geocode() sends the
 * service an intent holding a ResultReceiver, a LatLng and an original location key of 3. It runs
 * the intent with handleIntent and returns the code and bundle the receiver got.
 */
package com.belrenor.fitness.findarun.service

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.ResultReceiver
import com.mapbox.mapboxsdk.geometry.LatLng
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device's geocoder, answering every lookup with [found]. */
@Implements(Geocoder::class)
class FixedGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = found

    companion object {
        /**
         * Shared by every lookup; geocode() overwrites it before each run.
         */
        var found = emptyList<Address>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FixedGeocoder::class])
class ReverseGeocoderIntentServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun geocode(vararg found: Address): Pair<Int, Bundle> {
        FixedGeocoder.found = found.toList()
        var answer: Pair<Int, Bundle>? = null
        // With a null Handler, ResultReceiver.send calls onReceiveResult on the sending thread, so
        // answer is already set when handleIntent returns.
        val receiver = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                answer = resultCode to resultData
            }
        }
        val intent = Intent(app, ReverseGeocoderIntentService::class.java)
            .putExtra("com.belrenor.fitness.findarun.RECEIVER", receiver)
            .putExtra("com.belrenor.fitness.findarun.location_data_extra", LatLng(51.5, -0.13))
            .putExtra("com.belrenor.fitness.findarun.original_location_key", 3)
        Robolectric.buildIntentService(ReverseGeocoderIntentService::class.java, intent).handleIntent()
        // Throws if the service sent no result.
        return answer!!
    }

    private fun address(street: String?, locality: String?, subAdmin: String?) = Address(Locale.UK).apply {
        thoroughfare = street; this.locality = locality; subAdminArea = subAdmin
    }

    @Test
    fun answersWithTheStreetElseTheLocalityElseTheSubAdminArea() {
        val (code, data) = geocode(address("High Street", "London", "Camden"))
        assertEquals(0, code)
        assertEquals("High Street", data.getString("com.belrenor.fitness.findarun.result_data_key"))
        // The original location key of 3 comes back unchanged.
        assertEquals(3, data.getInt("com.belrenor.fitness.findarun.original_location_key"))
        // The locality is used when the street is null. In the next case, an empty street and a
        // null locality both fall through to the sub-admin area.
        assertEquals("London", geocode(address(null, "London", "Camden")).second.getString("com.belrenor.fitness.findarun.result_data_key"))
        assertEquals("Camden", geocode(address("", null, "Camden")).second.getString("com.belrenor.fitness.findarun.result_data_key"))
    }

    @Test
    fun nothingFoundAnswersCodeOneAndAnEmptyArea() {
        val (code, data) = geocode()
        // An empty address list gives code 1 and an empty string, not null.
        assertEquals(1, code)
        assertEquals("", data.getString("com.belrenor.fitness.findarun.result_data_key"))
    }
}
