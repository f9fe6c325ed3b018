/*
 * Presenter for a screen that shows one saved route, loaded through RoutesRepository and sent to a
 * RouteViewerView as a drawn line, distance, calories, time, elevation and road segments.
 * displayRoute builds two parallel point lists, listOfPoints as Mapbox Points and
 * listOfPointsOnRoute as LatLngs, from either the route's stored points or its JSON list of
 * encoded polylines. Those lists, together with route, activityType and routeLoaded, are the
 * shared state that the export, share, navigation and snap-to-road handlers read. A route must
 * arrive through onRouteLoaded before any handler that reads the lateinit fields. Snapping starts
 * when routeLiveData is read, and setRoutePoints saves the returned points.
 */
package com.belrenor.fitness.findarun.presentation.routeviewer

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.network.api.Resource
import com.belrenor.fitness.findarun.network.api.ResourceStatus
import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.belrenor.fitness.findarun.roadsegments.Segment
import com.belrenor.fitness.findarun.roadsegments.SegmentGrouper
import com.belrenor.fitness.findarun.logging.debug.DebugLog
import com.belrenor.fitness.findarun.presentation.routemaker.SnappedRouteLoader
import com.belrenor.fitness.findarun.activity.CalorieCalculator
import com.belrenor.fitness.findarun.activity.GpxUtil
import com.belrenor.fitness.findarun.activity.RouteUtil
import com.belrenor.fitness.findarun.roadinfo.ActivityFormatter
import com.belrenor.fitness.findarun.roadinfo.RoadTypes
import com.belrenor.fitness.findarun.domain.pathutil.PolylineCodec
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng

class RouteViewerPresenterImpl(
    private val routesRepositoryHandler: RoutesRepository,
    private val appPreferencesStore: AppPreferences,
    private val resourceProvider: ResourceProvider,
    private val snapToRoadUseCase: SnappedRouteLoader
) : RouteViewerPresenter {
    /**
     * onItemSelected must be called before any other method, since nearly all of them use mView.
     */
    private lateinit var mView: RouteViewerView
    /**
     * Stays null until onRouteLoaded stores a route, so the handlers that read it either skip the
     * work or fall back to a default name.
     */
    private var route: Route? = null
    /**
     * Set only in displayRoute, so onNavigateClicked throws UninitializedPropertyAccessException
     * if no route has been displayed.
     */
    lateinit var activityType: CalorieCalculator.ActivityType
    /**
     * Becomes true at the end of displayRoute and gates the export menu action.
     */
    private var routeLoaded: Boolean = false

    /**
     * Holds the same coordinates as listOfPointsOnRoute in Mapbox Point form, and each
     * displayRoute call replaces it.
     */
    lateinit var listOfPoints: MutableList<Point>
    /**
     * Holds the shown route's points only: each displayRoute call clears it before filling it.
     */
    private val listOfPointsOnRoute: MutableList<LatLng> = mutableListOf()

    /**
     * Json parser
     */
    private fun parseJsonStringList(jsonString: String): ArrayList<String> {
        // Gson builds an ArrayList for a List type token, which is what the cast relies on, and
        // malformed JSON makes fromJson throw.
        return Gson().fromJson<Any>(
            jsonString,
            object : TypeToken<List<String>>() {}.type
        ) as ArrayList<String>
    }

    private fun LatLng.toMapboxPoint(): Point {
        // Point.fromLngLat takes longitude first, unlike the LatLng constructor.
        return Point.fromLngLat(this.longitude, this.latitude)
    }

    /**
     * Removes even-indexed waypoints until no more than maxSize remain, and recurses when one pass
     * cannot drop enough, keeping the last points. For example, 250 points with maxSize 100 drop
     * indices 0 to 248, leaving 125. The second pass drops indices 0 to 48, and 25 removals leave
     * exactly 100.
     */
    private fun <T> thinWaypoints(waypoints: List<T>, maxSize: Int): List<T> {
        val newList = mutableListOf<Int>()
        DebugLog.log("Waypoints size: ${waypoints.size}")
        // The range includes waypoints.size, so the check below is what ends the loop on the last
        // step.
        for (i in 0..waypoints.size step 2) {
            if (i >= waypoints.size) {
                DebugLog.log("Break at $i")
                break
            }

            // Counts the points that would remain after the removals chosen so far, and removal
            // stops once that count is within maxSize.
            val newSize = waypoints.size - newList.size
            if (newSize <= maxSize) {
                break
            }

            newList.add(i)
        }

        val influentialWaypoints = waypoints.filterIndexed { index, t ->
            if (newList.contains(index)) {
                false
            } else {
                true
            }
        }

        val influentialWaypointsList = influentialWaypoints.toMutableList()
        return if (influentialWaypointsList.size > maxSize) {
            thinWaypoints(influentialWaypointsList, maxSize)
        } else influentialWaypointsList
    }

    /**
     * Display route
     */
    private fun displayRoute(route: Route?) {
        if (route == null) {
            return
        }

        val distanceString = ActivityFormatter.formatDistance(
            appPreferencesStore, resourceProvider, route.distance
        )

        // Needs a fresh list even when the points branch replaces it, because the polyline branch
        // appends to it.
        listOfPoints = mutableListOf()
        listOfPointsOnRoute.clear()
        if (route.points != null && route.points.isNotEmpty()) {
            listOfPoints = route.points.map { it.asMapboxPoint() }.toMutableList()
            listOfPointsOnRoute.addAll(route.points.map { LatLng(it.lat, it.lng) })
            // Crashlytics.log lines are breadcrumbs attached to a later crash report, recording
            // which source filled the lists and their sizes.
            Crashlytics.log("route.points != null")
            Crashlytics.log("listOfPoints.size=${listOfPoints.size}")
            Crashlytics.log("listOfPointsOnRoute.size=${listOfPointsOnRoute.size}")
        } else {
            // Each string in the JSON array is a separately encoded polyline, and their decoded
            // points are appended in order to both lists.
            val decodedPolyline = parseJsonStringList(route.polyline)
            for (pl in decodedPolyline) {
                val decodedPoints = PolylineCodec.decode(pl)
                for (point in decodedPoints) {
                    listOfPointsOnRoute.add(point)
                    listOfPoints.add(
                        Point.fromLngLat(
                        point.longitude,
                        point.latitude
                    )
                    )
                }
            }

            Crashlytics.log("route.points == null")
            Crashlytics.log("route.polyline == ${route.polyline}")
            Crashlytics.log("listOfPoints.size=${listOfPoints.size}")
            Crashlytics.log("listOfPointsOnRoute.size=${listOfPointsOnRoute.size}")
        }
        mView.drawRoute(listOfPoints)

        var startAddress = route.startAddress
        // isBlank also treats whitespace-only addresses as missing.
        if (startAddress.isBlank()) {
            startAddress = resourceProvider.getString(R.string.not_available)
        }

        // Stored here because onNavigateClicked passes it on for the navigation route.
        activityType = CalorieCalculator.activityFromIndex(route.activity)
        Crashlytics.log("About to add initial marker")
        // first() needs at least one point, and an empty points list with an empty polyline array
        // makes it throw NoSuchElementException.
        mView.moveCamera(listOfPointsOnRoute.first())
        Crashlytics.log("Added initial marker")
        mView.drawPolyline(listOfPointsOnRoute)
        mView.showName(route.name)
        mView.showTotalDistance(distanceString)
        mView.showStartLocation(startAddress)

        // Holds the route's calorieBurn value, and only a positive value is shown.
        val currentScrollPosition = route.calorieBurn
        // Non-pro users always get the info panel. Pro users scroll only when calorieBurn is
        // positive, and otherwise get the info panel too.
        if (!appPreferencesStore.isUserPro()) {
            mView.showCalorieBurnUnavailable()
        } else if (currentScrollPosition > 0) {
            mView.showCalorieBurn(currentScrollPosition)
        } else {
            mView.showCalorieBurnUnavailable()
        }

        val progressTime = route.duration
        // A duration of zero or less counts as unknown.
        if (progressTime > 0) {
            mView.showEstimatedTime(progressTime)
        } else {
            mView.showEstimatedTimeUnavailable()
        }

        // Check if elevation exists
        val routePoints = this.route?.points
        // Both flags are false for a null or empty point list, so such routes get no elevation
        // chart and show the edit action.
        val haveExtraDetails =
            (routePoints != null) && routePoints.isNotEmpty() && routePoints.none { it.missingExtraDetails() }
        val haveElevationOldFormat =
            (routePoints != null) && routePoints.isNotEmpty() && routePoints.all {
                it.hasElevationWithOldRoadInfo()
            }
        if (haveExtraDetails) {
            val elevationData = routePoints!!.map { it.elevation!! }
            val elevationGain = RouteUtil.calculateElevationGain(ArrayList(elevationData))
            // The calculator's result is read by position: index 0 as gain and index 1 as loss.
            val elevationGAin = elevationGain[0]
            val elevationLoss = elevationGain[1]
            val elevationGainFormatted = ActivityFormatter.formatElevation(
                appPreferencesStore,
                resourceProvider,
                elevationGAin
            )
            val elevationLossFormatted = ActivityFormatter.formatElevation(
                appPreferencesStore, resourceProvider, elevationLoss
            )

            mView.showElevationChart()
            mView.showElevationChange(elevationGainFormatted, elevationLossFormatted)
            mView.setElevationData(elevationData)
            // The same points are grouped twice, once by way type and once by surface type, and
            // both groupings go to the view together.
            val segments =
                SegmentGrouper.groupSegments(RoadTypes.RoadInfoType.WAY_TYPE, routePoints)

            val surfaceSegments =
                SegmentGrouper.groupSegments(RoadTypes.RoadInfoType.SURFACE_TYPE, routePoints)
            mView.drawSegments(segments, surfaceSegments)
        }

        // The map is shown and edit is hidden only when every point passes
        // hasElevationWithOldRoadInfo; one failing point flips both.
        if (haveElevationOldFormat) {
            mView.setMapVisible(true)
            mView.setEditVisible(false)
        } else {
            mView.setMapVisible(false)
            mView.setEditVisible(true)
        }

        routeLoaded = true
    }

    private fun updateViewRoutePoints() {
        // Does nothing when no route or no stored points exist, even if listOfPoints came from the
        // polyline.
        route?.points?.let { points ->
            mView.fitCameraToPoints(points.map {
                it.asMapboxPoint()
            })
        }
    }

    override fun onScreenshotFailed() {
        mView.showShareFailed()
    }

    override fun onReset() {}

    /**
     * Listeners for buttons on screen
     */
    override fun onExportClicked() {
        // Uses "N/A" as the fallback name here, while the menu export uses "Route".
        val name = route?.name ?: "N/A"
        exportToFile(name)
    }

    override fun onScreenshotFinished() {
        mView.shareRouteScreenshot()
    }

    override fun onViewSegments(segments: List<Segment>) {
        if (segments.isEmpty()) {
            return
        }
        mView.expandRoadSegmentsChart()
        mView.drawSegmentPolylines(segments)
        updateViewRoutePoints()
    }

    override fun onBottomSheetExpanded() {
        // Uses listOfPoints, so it also works for routes built from the polyline.
        mView.fitCameraToPoints(listOfPoints)
    }

    override fun onCloseSegmentsClicked() {
        updateViewRoutePoints()
        mView.collapseRoadSegmentsChart()
    }

    override fun onNavigationRouteFailed() {
        mView.dismissPreparingNavigationDialog()
        mView.showNavigationStartError()
    }

    override fun onShareClicked() {
        // Redraws the whole route before the screenshot capture is requested.
        mView.drawPolyline(listOfPointsOnRoute)
        mView.captureRouteScreenshotDelayed()
    }

    override fun startNavigation() {
        // Hide panel
        mView.showEstimatedTimeUnavailable()
    }

    /**
     * Reading this property has side effects: each read shows the updating dialog and starts a new
     * snap fetch into a new LiveData. It returns null before a route is loaded, and it needs
     * listOfPoints to have been filled by displayRoute.
     */
    override val routeLiveData: MutableLiveData<Resource<List<PointForRoute>>>? get() {
        if (route == null) {
            return null
        }

        mView.showUpdatingRouteDialog()
        val snappedResults = MutableLiveData<Resource<List<PointForRoute>>>()
        val pointsForRoute = listOfPoints.map {
            PointForRoute.createJustWithLatLng(it.latitude(), it.longitude())
        }

        snapToRoadUseCase.fetchSnappedRoutes(
            snappedResults, pointsForRoute, CalorieCalculator.activityFromIndex(route!!.activity)
        )
        return snappedResults
    }

    override fun onEditClicked() {
        mView.openRouteEditor(route)
    }

    override fun setRoutePoints(response: Resource<List<PointForRoute>>) {
        // Intermediate loading states are ignored, so the dialog stays up until a final status
        // arrives.
        if (response.status == ResourceStatus.LOADING) {
            return
        }
        // When no route is loaded, nothing happens and the updating dialog is not dismissed.
        if (route != null) {
            if (response.status == ResourceStatus.ERROR) {
                mView.dismissUpdatingRouteDialog()
                mView.showUpdateFailed()
            }

            if (response.status == ResourceStatus.SUCCESS) {
                val points = response.data
                if (points == null) {
                    mView.dismissUpdatingRouteDialog()
                    mView.showUpdateFailed()
                } else {
                    // This is the same object as route, so the points are changed in place and the
                    // route is then saved. The displayed lines are not redrawn.
                    val updatedRoute = route!!
                    // Caps the snapped result at 5000 points before saving.
                    val hundredPoints = RouteUtil.reducePoints(
                        points,
                        5000
                    )
                    updatedRoute.points = hundredPoints
                    routesRepositoryHandler.updateRoute(route!!)
                    mView.dismissUpdatingRouteDialog()
                }
            }
        }
    }

    override fun onNavigateClicked() {
        if (appPreferencesStore.isUserPro()) {
            mView.showPreparingNavigationDialog()
            // Navigation receives at most 100 waypoints, thinned by thinWaypoints, and the
            // presenter waits for onNavigationRouteReady or onNavigationRouteFailed.
            val listOfWaypoints = thinWaypoints(listOfPointsOnRoute, 100)
            mView.fetchNavigationRoute(listOfWaypoints.map { it.toMapboxPoint() }, activityType)
        } else {
            mView.openUpgradeScreen()
        }
    }

    /**
     * Export item listeners
     */
    override fun onMenuItemSelected(itemId: Int): Boolean {
        // Returns true only when export actually ran, so the menu event counts as consumed only
        // then.
        return when (itemId) {
            R.id.action_export -> {
                if (routeLoaded) {
                    val name = route?.name ?: "Route"
                    exportToFile(name)
                    true
                } else {
                    false
                }
            }

            else -> false
        }
    }

    /**
     * Exports the route points and passes the resulting uri to the view.
     */
    private fun exportToFile(name: String) {
        // The uri may be null, and it is passed to the view unchecked.
        val uri: Uri? = GpxUtil.exportGpx(listOfPointsOnRoute, name, mView.context)
        mView.shareGpx(uri)
    }

    override fun onDeleteConfirmed() {
        // Throws if no route was loaded.
        routesRepositoryHandler.deleteRoute(route!!)
        mView.collapseRoadSegmentsChart()
        mView.closeScreen()
    }

    override fun onStop() {
        updateViewRoutePoints()
    }

    override fun onItemSelected(view: RouteViewerView) {
        mView = view
    }

    /**
     * Elevation actions
     */
    override fun onElevationPointSelected(index: Int) {
        // An out-of-range index throws, while null points or points without elevation add no
        // marker.
        route?.points?.let { routes ->
            routes[index]?.let { location ->
                location.elevation?.let { elevation ->
                    val prettyElevation =
                        ActivityFormatter.formatElevation(
                            appPreferencesStore,
                            resourceProvider,
                            elevation
                        )
                    val pointForRoute = location.asMapboxPoint()
                    mView.addMarker(pointForRoute, prettyElevation)
                }
            }
        }
    }

    override fun onSegmentFocused(roadSegment: Segment) {
        mView.expandRoadSegmentsChart()
        mView.showSegment(roadSegment)
    }

    override fun onNavigationRouteReady() {
        // Close the view
        mView.dismissPreparingNavigationDialog()
        mView.openNavigation()
    }

    override fun onShowExplanation(explanation: String) {
        mView.showWarning(explanation)
    }

    override fun onRouteLoaded(route: Route) {
        // Stored before displayRoute because that method reads the field for its elevation checks.
        this.route = route
        mView.showActionBarTitle(route.name)
        displayRoute(this.route)
    }

    override fun onSegmentsTabClicked() {
        updateViewRoutePoints()
        mView.clearSegmentPolylines()
    }

    override fun loadRoute() {
        val routeId = mView.getRouteId()
        val routeName = mView.getRouteName()

        // With neither an id nor a name, nothing is loaded and only the segments chart is
        // collapsed.
        if (routeId == null && routeName == null) {
            mView.collapseRoadSegmentsChart()
        } else {
            // The repository's result goes to the view to observe, and the route then comes back
            // through onRouteLoaded.
            val routeResult = routesRepositoryHandler.getRoute(routeName, routeId)
            mView.observeRoute(routeResult)
        }
    }
}
