/*
 * Opens the navigation screen with a list of points and a local map-matching server, then checks
 * whether turn-by-turn navigation starts. The server is started when the test instance is built.
 * Its address is published through a system property before any activity is created, because the
 * screen reads the matching address from there. Points go in as a Gson JSON extra; without them
 * the screen is expected to finish at once.
 */
package com.belrenor.fitness.findarun.presentation.navigation

import android.content.Intent
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.idleUntil
import com.google.gson.Gson
import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.services.android.navigation.ui.v5.NavigationView
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.MapMatchingServer

@RunWith(RobolectricTestRunner::class)
class NavigationScreenTest {
    private val server = MapMatchingServer.start().also {
        // The trailing slash is removed from the server address before it is stored in the
        // property.
        System.setProperty(NavigationActivity.MATCHING_URL_PROPERTY, it.url.removeSuffix("/"))
    }

    @After
    fun tearDown() = server.stop()

    private fun open(points: List<Point>?): NavigationActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), NavigationActivity::class.java)
            .putExtra("route", "{}").putExtra("profile", "walking")
        // A null list leaves the points extra out entirely, which the no-points test relies on.
        points?.let { intent.putExtra("points", Gson().toJson(it)) }
        return Robolectric.buildActivity(NavigationActivity::class.java, intent).setup().get()
    }

    @Test
    fun navigationStartsAlongTheMatchedRouteAndCancellingClosesTheScreen() {
        val points = listOf(Point.fromLngLat(-0.13, 51.5), Point.fromLngLat(-0.13, 51.502), Point.fromLngLat(-0.126, 51.504))
        val activity = open(points)
        val view = activity.findViewById<NavigationView>(R.id.navigationView)
        // Matching runs asynchronously, so the test polls until the view reports that it is
        // running.
        idleUntil { view.isRunning }
        // The route geometry is an encoded polyline decoded at precision 6, and every input point
        // must appear in it within 1e-6 degrees.
        val geometry = PolylineUtils.decode(view.options!!.directionsRoute!!.geometry()!!, 6)
        points.forEach { point ->
            assertTrue(geometry.any { Math.abs(it.latitude() - point.latitude()) < 1e-6 && Math.abs(it.longitude() - point.longitude()) < 1e-6 })
        }
        assertFalse(activity.isFinishing)
        // Cancelling is expected to stop navigation and finish the screen in a single call.
        view.options!!.navigationListener!!.onCancelNavigation()
        assertFalse(view.isRunning)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutPointsTheScreenFinishes() {
        assertTrue(open(null).isFinishing)
    }

    @Test
    fun aRefusedMatchingDoesNotStartNavigation() {
        val activity = open(listOf(Point.fromLngLat(2.35, 48.85), Point.fromLngLat(2.36, 48.86), Point.fromLngLat(2.37, 48.87)))
        // A refused match changes no state that could be polled, so the test waits a fixed half
        // second. It then drains the main looper so any pending callback runs before the check.
        Thread.sleep(500)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(activity.findViewById<NavigationView>(R.id.navigationView).isRunning)
    }
}
