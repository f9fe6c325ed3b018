/*
 * Runs guided navigation along a route made by map matching a list of points passed in the
 * launching intent. onCreate reads the points and profile from the intent extras and initializes
 * the NavigationView, whose ready callback sends the map matching request. A successful match
 * becomes a directions route that starts navigation, with this activity as navigation, progress
 * and route listener. Cancelling stops navigation and closes the activity, and each lifecycle
 * callback is forwarded to the NavigationView.
 */
package com.belrenor.fitness.findarun.presentation.navigation

import android.location.Location
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.api.matching.v5.MapboxMapMatching
import com.mapbox.api.matching.v5.models.MapMatchingResponse
import com.belrenor.fitness.findarun.R
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mapbox.geojson.Point
import com.mapbox.services.android.navigation.ui.v5.NavigationView
import com.mapbox.services.android.navigation.ui.v5.NavigationViewOptions
import com.mapbox.services.android.navigation.ui.v5.OnNavigationReadyCallback
import com.mapbox.services.android.navigation.ui.v5.listeners.NavigationListener
import com.mapbox.services.android.navigation.ui.v5.listeners.RouteListener
import com.mapbox.services.android.navigation.v5.routeprogress.ProgressChangeListener
import com.mapbox.services.android.navigation.v5.routeprogress.RouteProgress
import timber.log.Timber
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NavigationActivity : AppCompatActivity(), OnNavigationReadyCallback,
    NavigationListener, ProgressChangeListener, RouteListener {

    /**
     * Looked up on every access, so it only resolves once setContentView in onCreate has set the
     * layout.
     */
    private val navigationView get() = findViewById<NavigationView>(R.id.navigationView)

    /**
     * Named subclass that keeps List<Point> as a full generic type, so Gson can rebuild Point
     * objects instead of losing the element type.
     */
    private class PointListTypeToken : TypeToken<List<Point>>()

    /**
     * Both are set in onCreate before navigationView.initialize; reading them earlier throws, and
     * the route request that reads them runs only from onNavigationReady.
     */
    lateinit var originalPoints: List<Point>
    lateinit var profile: String

    // Requests a route through the original points and starts navigation along it.
    private fun requestNavigationRoute() {
        val points = originalPoints
        val accessToken = getString(R.string.mapbox_access_token)
        val builder = MapboxMapMatching.builder()
        builder.baseUrl(matchingBaseUrl)
        builder.accessToken(accessToken)
        // Marks only the first and last points as waypoints, so the points in between only guide
        // the match; with five points this passes 0 and 4.
        builder.waypointIndices(0, points.size - 1)
        builder.coordinates(points)
        builder.steps(true)
        builder.voiceInstructions(true)
        builder.bannerInstructions(true)
        builder.profile(profile)
        builder.build().enqueueCall(object : Callback<MapMatchingResponse> {
            // A failed request is only reported to Crashlytics; navigation stays unstarted and
            // nothing retries.
            override fun onFailure(call: Call<MapMatchingResponse>, throwable: Throwable) {
                Crashlytics.logException(throwable)
            }

            override fun onResponse(call: Call<MapMatchingResponse>, response: Response<MapMatchingResponse>) {
                // A successful answer can still hold no matching, which leaves navigation unstarted
                // too.
                if (response.isSuccessful && !response.body()?.matchings().isNullOrEmpty()) {
                    // Only the first matching is used; the non-null assertions hold because the
                    // condition above checked the body and its matchings list.
                    val route = response.body()!!.matchings()!![0].toDirectionRoute()
                    val optionsBuilder = NavigationViewOptions.builder()
                    optionsBuilder.directionsRoute(route)
                    // Navigation follows a simulated position along the route rather than the
                    // device's own location.
                    optionsBuilder.shouldSimulateRoute(true)
                    optionsBuilder.navigationListener(this@NavigationActivity)
                    optionsBuilder.progressChangeListener(this@NavigationActivity)
                    optionsBuilder.routeListener(this@NavigationActivity)
                    val options = optionsBuilder.build()
                    navigationView.startNavigation(options)
                } else {
                    Timber.d(response.errorBody().toString())
                }
            }
        })
    }

    /**
     * Reached after initialize in onCreate; the isRunning flag is ignored and a new route request
     * goes out on each call.
     */
    override fun onNavigationReady(isRunning: Boolean) {
        requestNavigationRoute()
    }

    /**
     * Cancelling ends the session entirely: navigation stops and the activity finishes, returning
     * to whatever launched it.
     */
    override fun onCancelNavigation() {
        navigationView.stopNavigation()
        afterNavigationStopped()
    }

    /**
     * Progress is only logged, as the fraction of the route travelled from 0 to 1, or null when no
     * progress is given.
     */
    override fun onProgressChange(location: Location?, routeProgress: RouteProgress?) {
        Timber.d("Current progress: ${routeProgress?.fractionTraveled()}")
        routeProgress?.fractionTraveled()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.navigation_view_fragment_layout)
        // All three extras must be present for navigation to start; "points" holds the JSON point
        // list and "profile" the matching profile, while "route" is only checked for presence.
        val route = intent.extras?.getString("route")
        val points = intent.extras?.getString("points")
        val profile = intent.extras?.getString("profile")
        if (route != null && points != null && profile != null) {
            this.profile = profile
            val listType = PointListTypeToken().type
            originalPoints = Gson().fromJson<List<Point>>(
                points,
                listType
            )
            // The view gets onCreate before initialize, and initialize(this) registers this
            // activity as the ready callback that later requests the route.
            navigationView.onCreate(savedInstanceState)
            navigationView.initialize(this)
            return
        }
        // Reached when any extra is missing, so the activity closes without showing navigation.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        navigationView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        navigationView.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        navigationView.onPause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        navigationView.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        navigationView.onResume()
    }

    /**
     * The view writes its state into the bundle before the superclass saves the activity's own
     * state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        navigationView.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        navigationView.onStart()
    }

    override fun onStop() {
        super.onStop()
        navigationView.onStop()
    }

    private fun afterNavigationStopped() {
        finish()
    }

    override fun onFailedReroute(message: String?) {}

    override fun onRerouteAlong(route: DirectionsRoute?) {}

    override fun onNavigationFinished() {}

    override fun onNavigationRunning() {}

    override fun onArrival() {}

    override fun allowRerouteFrom(point: Point?): Boolean {
        return true
    }

    override fun onOffRoute(point: Point?) {}

    companion object {
        /** The setting that points map matching at another server, such as a local one. */
        const val MATCHING_URL_PROPERTY = "findarun.matching.url"

        /**
         * Read on each access from the system property, falling back to the public Mapbox API host
         * when it is unset.
         */
        val matchingBaseUrl: String get() = System.getProperty(MATCHING_URL_PROPERTY, "https://api.mapbox.com")!!
    }
}
