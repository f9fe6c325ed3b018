/*
 * Calls the remote route and snap loaders against a local map-matching server and checks the
 * Resource each one posts to its LiveData. The API object is built through the same NetworkModule
 * provider chain the app uses. The routing address is set first so the Retrofit instance points at
 * the test server. Each test creates a MutableLiveData, starts a fetch and blocks in await until a
 * value arrives. The last test checks the calorie calculator against the stored user profile.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.belrenor.fitness.findarun.activity.CalorieCalculator.ActivityType
import com.belrenor.fitness.findarun.await
import com.belrenor.fitness.findarun.data.network.webservice.error.APIException
import com.belrenor.fitness.findarun.data.network.webservice.error.FailedSnapToRoadException
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.belrenor.fitness.findarun.di.NetworkModule
import com.belrenor.fitness.findarun.network.api.Resource
import com.belrenor.fitness.findarun.network.api.ResourceStatus
import com.belrenor.fitness.findarun.prefs.SharedPrefsStore
import com.mapbox.geojson.Point
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import server.MapMatchingServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteLoadersTest {
    private val server = MapMatchingServer.start()
    private val api = NetworkModule().run {
        // Must be set before the providers below run.
        System.setProperty(NetworkModule.ROUTING_URL_PROPERTY, server.url)
        provideRemoteAPI(provideRetrofit(provideOkHttpClient(provideLoggingInterceptor(), RuntimeEnvironment.getApplication())))
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Waits for the loader to post a value and asserts that one arrived.
     */
    private fun <T> MutableLiveData<Resource<T>>.result() = await()!!

    @Test
    fun routesBetweenPointsFollowTheNetwork() {
        val routes = MutableLiveData<Resource<List<List<PointForRoute>>>>()
        RemoteRouteLoader(api).fetchRoutes(
            routes, listOf(Point.fromLngLat(-0.1301, 51.5001), Point.fromLngLat(-0.1199, 51.5101)), ActivityType.RUNNING)
        val result = routes.result()
        assertEquals(ResourceStatus.SUCCESS, result.status)
        val first = result.data!!.first()
        // The requested points lie slightly off the network, yet the route is expected to start
        // and end at 51.5 and 51.51, so the ends are snapped rather than copied.
        assertEquals(51.5, first.first().lat, 1e-9)
        assertEquals(51.51, first.last().lat, 1e-9)
        assertTrue(first.all { it.elevation != null && it.roadType != null && it.surfaceType != null })
        // Either one or two routes may come back.
        assertTrue(result.data!!.size in 1..2)
    }

    @Test
    fun routeOffTheNetworkFails() {
        val routes = MutableLiveData<Resource<List<List<PointForRoute>>>>()
        // Points the test server has no network for must yield an ERROR whose cause is
        // FailedSnapToRoadException.
        RemoteRouteLoader(api).fetchRoutes(
            routes, listOf(Point.fromLngLat(2.35, 48.85), Point.fromLngLat(2.36, 48.86)), ActivityType.WALKING)
        val result = routes.result()
        assertEquals(ResourceStatus.ERROR, result.status)
        assertTrue(result.error is FailedSnapToRoadException)
    }

    @Test
    fun snappingGivesDetailedPoints() {
        val snapped = MutableLiveData<Resource<List<PointForRoute>>>()
        val drawn = listOf(PointForRoute(51.5001, -0.1301), PointForRoute(51.5039, -0.1259))
        RemoteSnappedRouteLoader(api).fetchSnappedRoutes(snapped, drawn, ActivityType.ROAD_CYCLING)
        val points = snapped.result().data!!
        // Snapping fills in intermediate points, so the result is longer than the two drawn
        // points. The drawn end at 51.5039 is expected to land on 51.504.
        assertTrue(points.size > drawn.size)
        assertEquals(51.504, points.last().lat, 1e-9)
        assertTrue(points.none { it.missingExtraDetails() })
    }

    @Test
    fun tooManyPointsAreRefusedWithAnHttpError() {
        val refused = MutableLiveData<Resource<List<List<PointForRoute>>>>()
        // Thirty-one stops, 0.0003 degrees of longitude apart. The server refuses a request this
        // large with an HTTP error, which reaches the LiveData as APIException.
        val stops = (0..30).map { Point.fromLngLat(-0.13 + it * 0.0003, 51.5) }
        RemoteRouteLoader(api).fetchRoutes(refused, stops, ActivityType.RUNNING)
        assertTrue(refused.result().error is APIException)
    }

    @Test
    fun calorieBurnUsesTheStoredProfile() {
        val prefs = SharedPrefsStore(RuntimeEnvironment.getApplication())
        val calculator = CalorieBurnCalculatorImpl(prefs)
        // With the default profile these inputs give 351.
        assertEquals(351, calculator.calculateBurn(6.5, 1800, ActivityType.RUNNING))
        // The weight is written straight into the default shared preferences. The lower burn
        // afterwards shows the calculator reads the profile at each call rather than at
        // construction.
        prefs.run { android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()) }
            .edit().putString("pref_weight", "140lb").commit()
        assertTrue(calculator.calculateBurn(6.5, 1800, ActivityType.RUNNING) < 351)
    }
}
