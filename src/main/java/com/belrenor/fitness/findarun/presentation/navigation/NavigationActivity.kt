package com.belrenor.fitness.findarun.presentation.navigation

import android.location.Location
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import c.f.b.a.a.l.m0
import c.f.b.d.a.c_2
import c.f.b.d.a.e.m
import com.belrenor.fitness.findarun.R
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mapbox.geojson.Point
import com.mapbox.services.android.navigation.ui.v5.NavigationViewOptions
import com.mapbox.services.android.navigation.ui.v5.OnNavigationReadyCallback
import com.mapbox.services.android.navigation.ui.v5.h1.d_2
import com.mapbox.services.android.navigation.ui.v5.h1.e_2
import com.mapbox.services.android.navigation.v5.routeprogress.ProgressChangeListener
import com.mapbox.services.android.navigation.v5.routeprogress.RouteProgress
import i.a.a_2
import kotlinx.android.synthetic.main.navigation_view_fragment_layout.navigationView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hosts a navigation view for the points and profile passed as intent extras, and receives that
 * view's navigation callbacks, most of which do nothing here.
 */
class NavigationActivity : AppCompatActivity(), OnNavigationReadyCallback,
    d_2, ProgressChangeListener, e_2 {

    /**
     * A named subclass keeps the generic List<Point> type at runtime, so Gson can build Point
     * elements rather than untyped maps.
     */
    private class PointListTypeToken : TypeToken<List<Point>>()

    lateinit var originalPoints: List<Point>
    lateinit var profile: String

    // Requests a route through the original points and starts navigation along it.
    private fun requestNavigationRoute() {
        val points = originalPoints
        val accessToken = getString(R.string.mapbox_access_token)
        val builder = c_2.o()
        builder.a(accessToken)
        builder.r(0, points.size - 1)
        builder.h(points)
        builder.m(true)
        builder.p(true)
        builder.e(true)
        builder.k(profile)
        // On a failed call the exception goes to Crashlytics and navigation never starts.
        builder.f().c(object : Callback<m> {
            override fun onFailure(call: Call<m>, throwable: Throwable) {
                Crashlytics.logException(throwable)
            }

            override fun onResponse(call: Call<m>, response: Response<m>) {
                if (response.isSuccessful) {
                    // Navigation follows the first route in the response body.
                    val route = response.body()!!.b()!![0].h()
                    val optionsBuilder = NavigationViewOptions.builder()
                    optionsBuilder.b(route)
                    optionsBuilder.j(true)
                    optionsBuilder.c(this@NavigationActivity)
                    optionsBuilder.i(this@NavigationActivity)
                    optionsBuilder.h(this@NavigationActivity)
                    val options = optionsBuilder.a()
                    navigationView.startNavigation(options)
                } else {
                    // An unsuccessful response leaves navigation unstarted.
                    a_2.a(response.d().toString())
                }
            }
        })
    }

    /**
     * The route is requested only once the view reports ready, so startNavigation runs against an
     * initialised view.
     */
    override fun onNavigationReady(isRunning: Boolean) {
        requestNavigationRoute()
    }

    /**
     * Navigation in the view is stopped before the local stop hook runs.
     */
    override fun a0() {
        navigationView.stopNavigation()
        afterNavigationStopped()
    }

    override fun onProgressChange(location: Location?, routeProgress: RouteProgress?) {
        a_2.a("Current progress: ${routeProgress?.p()}")
        routeProgress?.p()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.navigation_view_fragment_layout)
        val route = intent.extras?.getString("route")
        val points = intent.extras?.getString("points")
        val profile = intent.extras?.getString("profile")
        // All three extras are required; if any is missing the activity finishes without setting
        // up the view.
        if (route != null && points != null && profile != null) {
            // Both lateinit fields must be set before initialize, because the route request reads
            // them.
            this.profile = profile
            val listType = PointListTypeToken().type
            originalPoints = Gson().fromJson<List<Point>>(
                points,
                listType
            )
            // From here the view follows the activity lifecycle; each override below forwards its
            // event to it.
            navigationView.onCreate(savedInstanceState)
            navigationView.initialize(this)
            return
        }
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

    override fun onSaveInstanceState(outState: Bundle) {
        // The view writes its state into outState before super runs.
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

    private fun afterNavigationStopped() {}

    override fun K(message: String?) {}

    override fun N(route: m0?) {}

    override fun S() {}

    override fun U0() {}

    override fun Z() {}

    override fun s0(point: Point?): Boolean {
        return true
    }

    override fun z(point: Point?) {}
}
