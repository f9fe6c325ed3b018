// Stand-in for the Mapbox Navigation SDK's UI (device navigation can't run here): a plain view that
// follows its host's lifecycle, reports ready, and starts and stops navigation with the options and
// route it is given. It draws no map and follows no location.
package com.mapbox.services.android.navigation.ui.v5

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.services.android.navigation.ui.v5.listeners.NavigationListener
import com.mapbox.services.android.navigation.ui.v5.listeners.RouteListener
import com.mapbox.services.android.navigation.v5.routeprogress.ProgressChangeListener

interface OnNavigationReadyCallback {
    fun onNavigationReady(isRunning: Boolean)
}

class NavigationViewOptions private constructor(builder: Builder) {
    val directionsRoute: DirectionsRoute? = builder.directionsRoute
    val shouldSimulateRoute = builder.shouldSimulateRoute
    val navigationListener: NavigationListener? = builder.navigationListener
    val progressChangeListener: ProgressChangeListener? = builder.progressChangeListener
    val routeListener: RouteListener? = builder.routeListener

    class Builder internal constructor() {
        internal var directionsRoute: DirectionsRoute? = null
        internal var shouldSimulateRoute = false
        internal var navigationListener: NavigationListener? = null
        internal var progressChangeListener: ProgressChangeListener? = null
        internal var routeListener: RouteListener? = null

        fun directionsRoute(route: DirectionsRoute) = apply { directionsRoute = route }
        fun shouldSimulateRoute(simulate: Boolean) = apply { shouldSimulateRoute = simulate }
        fun navigationListener(listener: NavigationListener) = apply { navigationListener = listener }
        fun progressChangeListener(listener: ProgressChangeListener) = apply { progressChangeListener = listener }
        fun routeListener(listener: RouteListener) = apply { routeListener = listener }
        fun build() = NavigationViewOptions(this)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class NavigationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var options: NavigationViewOptions? = null
        private set
    var isRunning = false
        private set

    fun onCreate(savedInstanceState: Bundle?) = Unit
    fun onStart() = Unit
    fun onResume() = Unit
    fun onPause() = Unit
    fun onStop() = Unit
    fun onLowMemory() = Unit
    fun onDestroy() = stopNavigation()
    fun onSaveInstanceState(outState: Bundle) = outState.putBoolean(KEY_RUNNING, isRunning)
    fun onRestoreInstanceState(savedInstanceState: Bundle) {
        isRunning = savedInstanceState.getBoolean(KEY_RUNNING)
    }

    /**
     * The callback runs at once, inside this call, where the SDK calls it only after its map has
     * loaded.
     */
    fun initialize(callback: OnNavigationReadyCallback) = callback.onNavigationReady(isRunning)

    /**
     * progressChangeListener and routeListener are never called and shouldSimulateRoute has no
     * effect; only navigationListener hears onNavigationRunning, where the SDK reports progress,
     * reroutes and arrival through them.
     */
    fun startNavigation(options: NavigationViewOptions) {
        requireNotNull(options.directionsRoute) { "A route is needed to navigate" }
        this.options = options
        isRunning = true
        options.navigationListener?.onNavigationRunning()
    }

    fun stopNavigation() {
        isRunning = false
    }

    private companion object {
        const val KEY_RUNNING = "navigation_running"
    }
}
