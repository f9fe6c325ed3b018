/*
 * Plain JUnit checks of polyline encoding, the joining of encoded route pieces, great-circle
 * distances and bearings, and angle wrapping.
 */
package com.belrenor.fitness.findarun.domain.pathutil

import com.belrenor.fitness.findarun.activity.RouteDecoder
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.mapbox.mapboxsdk.geometry.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PathUtilTest {
    private val points = listOf(LatLng(38.5, -120.2), LatLng(40.7, -120.95), LatLng(43.252, -126.453))
    private val encoded = "_p~iF~ps|U_ulLnnqC_mqNvxq`@"

    @Test
    fun polylineEncodesAndDecodes() {
        assertEquals(encoded, PolylineCodec.encode(points))
        PolylineCodec.decode(encoded).zip(points).forEach { (decoded, point) ->
            assertEquals(point.latitude, decoded.latitude, 1e-9)
            assertEquals(point.longitude, decoded.longitude, 1e-9)
        }
        assertEquals("", PolylineCodec.encode(emptyList()))
    }

    @Test
    fun routeDecodingJoinsPolylines() {
        // The route JSON is an array of encoded pieces. The joined result equals the single
        // encoding of all three points, so the second piece must be re-encoded relative to the
        // first piece's last point.
        val json = "[\"${PolylineCodec.encode(points.take(1))}\", \"${PolylineCodec.encode(points.drop(1))}\"]"
        assertEquals(encoded, RouteDecoder.decodeRoute(json))
        assertNull(RouteDecoder.decodeRoute(null))
        assertNull(RouteDecoder.decodeRoute(""))
        // No points at all, in any of these forms, gives null rather than an empty string.
        assertNull(RouteDecoder.decodeRoute("[\"\"]"))
    }

    @Test
    fun distancesAndBearing() {
        // Length of one degree along the equator on the sphere the calculator uses.
        val oneDegree = 111195.08
        assertEquals(oneDegree, DistanceCalculator.distanceMeters(LatLng(0.0, 0.0), LatLng(0.0, 1.0)), 0.01)
        val path = listOf(PointForRoute(0.0, 0.0), PointForRoute(0.0, 1.0), PointForRoute(1.0, 1.0))
        // Both legs, one along the equator and one along a meridian, measure one degree.
        assertEquals(2 * oneDegree, DistanceCalculator.totalDistance(path), 0.01)
        assertEquals(0.0, DistanceCalculator.totalDistance(path.take(1)), 0.0)

        assertEquals(0.0, DistanceCalculator.initialBearing(LatLng(0.0, 0.0), LatLng(1.0, 0.0)), 1e-9)
        assertEquals(90.0, DistanceCalculator.initialBearing(LatLng(0.0, 0.0), LatLng(0.0, 1.0)), 1e-9)
        // Bearings are degrees clockwise from north in the -180 to 180 range, so due west is -90.
        assertEquals(-90.0, DistanceCalculator.initialBearing(LatLng(0.0, 0.0), LatLng(0.0, -1.0)), 1e-9)
        // 190 is outside the range, so 360 is subtracted: 190 - 360 = -170.
        assertEquals(-170.0, GeoMath.wrapToRange(190.0, -180.0, 180.0), 1e-9)
    }
}
