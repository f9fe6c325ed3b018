/*
 * Holds the state of a route editor screen and turns user actions into LiveData updates that the
 * screen observes. In routeMode 0 the user taps points into routeBeingBuilt, with an undo stack.
 * fetchSnappedSegments sends the unsnapped tail of that list to a snapping loader, and
 * applyRoadSegments splices a returned segment back in. In routeMode 1 the user fills the
 * locations slots, requestSnappedRoute asks a route loader for alternatives, and setSegmentGroups
 * with selectSegmentGroup picks one. getRouteInFocus decides which point list counts for the
 * current mode, and updateRouteStats recomputes every label and chart from it. submitRouteName
 * leads to saveRoute, which adds or updates a Route depending on the saveMode that loadEditRoute
 * sets.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.network.api.Resource
import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.belrenor.fitness.findarun.prefs.SpeedUnit
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository
import com.belrenor.fitness.findarun.data.network.webservice.error.ErrorMessageMapper
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.belrenor.fitness.findarun.ui.Sentinel
import com.belrenor.fitness.findarun.ui.SingleUse
import com.belrenor.fitness.findarun.roadsegments.Segment
import com.belrenor.fitness.findarun.roadsegments.SegmentGrouper
import com.belrenor.fitness.findarun.activity.CalorieCalculator
import com.belrenor.fitness.findarun.activity.PresetValues
import com.belrenor.fitness.findarun.activity.RouteUtil
import com.belrenor.fitness.findarun.activity.UnitConverter
import com.belrenor.fitness.findarun.domain.pathutil.DistanceCalculator
import com.belrenor.fitness.findarun.domain.pathutil.PolylineCodec
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.belrenor.fitness.findarun.roadinfo.ActivityFormatter
import com.belrenor.fitness.findarun.roadinfo.RoadTypes
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import java.util.Stack

/**
 * The two loaders are handed a MutableLiveData to write into rather than returning a value, so
 * their results reach observers through snappedPointsResult and snappedRoutesResult.
 */
class RouteMakerViewModel(
    private val routesRepository: RoutesRepository,
    private val appPreferences: AppPreferences,
    private val resourceProvider: ResourceProvider,
    private val getSnappedPointsUseCase: SnappedRouteLoader,
    private val getRoutesPolylinesUseCase: RouteLoader,
    private val calculateCalorieBurnUseCase: CalorieBurnCalculator,
    private val reverseGeocoder: AddressResolver
) : ViewModel() {
    /**
     * loadRoute replaces this whole object with the repository's LiveData, so an observer attached
     * before that call keeps watching the initial empty instance.
     */
    var routeLiveData: LiveData<Route> = MutableLiveData()
        private set
    /**
     * Read by saveRoute, so it must be assigned first: submitRouteName sets it just before saving,
     * and loadEditRoute sets it when it gets a route.
     */
    private lateinit var routeName: String
    /**
     * Read only when saveMode is 1 (editingRouteName, saveRoute); it is assigned by loadEditRoute
     * when that call receives a non-null route.
     */
    lateinit var routeToEdit: Route
    /**
     * Holds the last id passed to setMapStyle, except a pro style refused for a non-pro user,
     * which returns before this is assigned.
     */
    var mapStyle = "normal"
        private set

    companion object {
        private val DEFAULT_ACTIVITY =
            CalorieCalculator.ActivityType.RUNNING
    }

    /**
     * Holds 0, 1 or 2: how many already-snapped points fetchSnappedSegments put at the front of
     * its request. appendRoadPoints removes that many points before appending the returned
     * segment, so the segment takes their place.
     */
    private var trailingSegmentCount: Int = 0
    val panEnabled = MutableLiveData(true)
    val editMode = MutableLiveData<RouteDisplayMode>()
    val surfaceSegments = MutableLiveData<List<Segment>?>(null)
    val waySegments = MutableLiveData<List<Segment>?>(null)
    val selectedSegmentsEvent = MutableLiveData<SingleUse<List<Segment>>?>(null)
    val selectedSegmentEvent = MutableLiveData<SingleUse<Segment>?>(null)
    val isLoading = MutableLiveData(false)
    val routeReady = MutableLiveData(false)
    val errorMessage = MutableLiveData<String?>()
    val routeNameError = MutableLiveData<String?>()
    val showRouteError = MutableLiveData(false)
    val routeNameInput = MutableLiveData<String?>()
    val activity = MutableLiveData(DEFAULT_ACTIVITY)

    // 0: new route, 1: editing a saved route
    private val saveMode = MutableLiveData(0)

    // 0: route built point by point, 1: route calculated between locations
    var routeMode = MutableLiveData(0)
        private set


    /**
     * Defaults to 7.0, the same value setActivityType gives RUNNING, which is the default
     * activity. setPace stores km/h input converted through kmToMiles.
     */
    private val selectedPace = MutableLiveData(7.0)
    /**
     * formatPace reads selectedPace and activity, so this initializer must stay below both
     * declarations or it would read a null value.
     */
    private val paceLabel = MutableLiveData(formatPace())
    val minElevationLabel = MutableLiveData<String?>(null)
    val maxElevationLabel = MutableLiveData<String?>(null)

    val elevationData = MutableLiveData<List<Double>?>(null)
    private val surfaceTypeData = MutableLiveData<List<String>?>(null)
    private val wayTypeData = MutableLiveData<List<String>?>(null)
    /**
     * Becomes true only when updateRouteStats gets a non-empty list in which no point is missing
     * extra details.
     */
    val hasElevationData = MutableLiveData(false)

    val mapStyleEvent = MutableLiveData<SingleUse<String>?>()
    val routeSavedEvent = MutableLiveData<SingleUse<Sentinel>?>()
    val routeModeEvent = MutableLiveData<SingleUse<Int>?>()
    val calorieChartEvent =
        MutableLiveData<SingleUse<ActivitySelectionDialogContent>?>()
    val dismissEvent = MutableLiveData<SingleUse<Sentinel>?>()
    val routeNameEvent = MutableLiveData<SingleUse<String>?>()
    val cancelEvent = MutableLiveData<SingleUse<Sentinel>?>()

    val routeModeChangeEvent = MutableLiveData<SingleUse<Int>?>()
    val permissionEvent = MutableLiveData<SingleUse<Sentinel>?>()
    val errorEvent = MutableLiveData<SingleUse<Sentinel>>()
    val mapSwitchEvent = MutableLiveData<SingleUse<Sentinel>>()
    val clearRouteEvent = MutableLiveData<SingleUse<Sentinel>>()
    val routeRefreshEvent = MutableLiveData<SingleUse<Sentinel>>()
    val resumeEvent = MutableLiveData<SingleUse<Sentinel>>()
    private val currentMode = MutableLiveData(0)
    /**
     * Often changed in place (add, addAll, clear) and then assigned to itself, because in-place
     * changes alone do not notify observers.
     */
    val routeBeingBuilt = MutableLiveData(ArrayList<PointForRoute>())

    /**
     * Starts with two empty slots; null marks an unfilled slot. ensureTrailingNullLocation keeps
     * one empty slot at the end once all are filled, and requestSnappedRoute needs exactly that
     * shape.
     */
    val locations = MutableLiveData<ArrayList<LocationWithAddress?>>(arrayListOf(null, null))
    /**
     * -1 means no slot is being edited. A value equal to the list size means the next location is
     * appended rather than replacing a slot.
     */
    val locationCurrentlyEditing = MutableLiveData(-1)
    /**
     * -1 means no alternative is selected; getRouteInFocus then returns an empty list in mode 1.
     */
    val focusedSegmentIndex = MutableLiveData(-1)
    val undoAvailable = MutableLiveData(false)
    val snappedPointsResult = MutableLiveData<Resource<List<PointForRoute>>>()
    val snappedRoutesResult = MutableLiveData<Resource<List<List<PointForRoute>>>>()
    val segmentGroups = MutableLiveData<List<List<PointForRoute>>?>()
    val isAddingLocation = MutableLiveData(false)

    val focusPoint = MutableLiveData<Point?>(null)

    val panning = MutableLiveData(false)

    // Shown beside the map: road-type explanations, a chosen location source and the main card.
    val snackbarMessage = MutableLiveData<String>()
    val currentLocationRequest = MutableLiveData<SingleUse<Sentinel>?>()
    val placeSearchRequest = MutableLiveData<SingleUse<Int>?>()
    val mainCardExpanded = MutableLiveData<Boolean>()
    val snapToRoadEnabled = MutableLiveData(appPreferences.isUserPro())
    /**
     * Each entry is a copy of routeBeingBuilt taken before addPoint adds a point. undo pops the
     * most recent one.
     */
    private val undoStack = Stack<ArrayList<PointForRoute>>()
    /**
     * WALKING maps to singleValue, RUNNING to shortValues, and every other activity to longValues.
     * selectPace indexes into this list, so its index must be in range for the current activity.
     */
    private val currentPaceOptions: List<Double>
        get() = when (activity.value!!) {
            CalorieCalculator.ActivityType.WALKING,
            -> PresetValues.singleValue

            CalorieCalculator.ActivityType.RUNNING,
            -> PresetValues.shortValues

            else -> PresetValues.longValues
        }

    val distanceLabel = MutableLiveData(
        ActivityFormatter.formatDistance(
            appPreferences,
            resourceProvider,
            0.0
        )
    )
    val durationLabel = MutableLiveData(
        ActivityFormatter.formatDuration(
            0,
            resourceProvider
        )
    )
    /**
     * caloriesLabel reads selectedPace and activity, which are initialized above, so the
     * declaration order matters here as well.
     */
    val calorieLabel = MutableLiveData(caloriesLabel(0))

    /**
     * Pre-fills the name prompt with the saved route's name when editing, and with an empty string
     * for a new route.
     */
    private fun editingRouteName() =
        if (saveMode.value == 1) routeToEdit.name else ""

    /**
     * Appends an empty slot only when every slot is filled, e.g. [A, B] becomes [A, B, null],
     * while [A, null] is left as it is; the self-assignment then notifies observers.
     */
    private fun ensureTrailingNullLocation() {
        if (locations.value!!.all { it != null }) {
            locations.value!!.add(null)
            locations.value = locations.value
        }
    }

    /**
     * Replaces the unsnapped tail with a snapped segment. Trailing points missing extra details
     * are dropped, then trailingSegmentCount more, then the segment is appended. Example: [s1, s2,
     * s3, r1, r2] with a count of 2 loses r1 and r2, then s2 and s3, leaving [s1] followed by the
     * segment.
     */
    private fun appendRoadPoints(segment: List<PointForRoute>) {
        checkRouteDetails()
        routeBeingBuilt.value =
            ArrayList(routeBeingBuilt.value?.dropLastWhile { it.missingExtraDetails() }!!.toList())
        routeBeingBuilt.value =
            ArrayList(routeBeingBuilt.value?.dropLast(trailingSegmentCount)!!.toList())
        routeBeingBuilt.value?.addAll(segment)
        // addAll changed the list in place, so this self-assignment is what notifies observers.
        routeBeingBuilt.value = routeBeingBuilt.value
        checkRouteDetails()
    }


    private fun estimateCalories(durationMinutes: Int): Int {
        val pace = selectedPace.value!!
        return calculateCalorieBurnUseCase.calculateBurn(pace, durationMinutes, activity.value!!)
    }

    /**
     * Non-pro users get a fixed placeholder string, and no calorie calculation is done.
     */
    private fun caloriesLabel(durationMinutes: Int): String {
        if (!appPreferences.isUserPro()) return resourceProvider.getString(R.string.calories_burned_placeholder)
        val calories = estimateCalories(durationMinutes)
        return ActivityFormatter.formatCaloriesBurned(resourceProvider, calories)
    }

    private fun totalDistance(segment: List<PointForRoute>) =
        DistanceCalculator.totalDistance(segment.toList())

    /**
     * The copy keeps the snapshot unchanged when routeBeingBuilt is later mutated in place.
     */
    private fun pushUndoState() {
        undoStack.push(ArrayList(routeBeingBuilt.value!!))
    }

    /**
     * Elevation and road-type data are rebuilt only when the list is non-empty and no point lacks
     * extra details. Otherwise only hasElevationData turns false, while the older chart values
     * stay in their LiveData. Distance, duration and calories are recomputed in every case, and
     * editMode always returns to NONE.
     */
    private fun updateRouteStats(points: List<PointForRoute>) {
        if (points.any { it.missingExtraDetails() } || points.isEmpty()) {
            hasElevationData.value = false
        } else {
            // The result is read as a pair: index 0 is the minimum elevation and index 1 the
            // maximum.
            val elevationsArray =
                RouteUtil.calculateElevationGain(ArrayList(points.map { it.elevation }))
            val min = elevationsArray[0]
            val max = elevationsArray[1]

            // The non-null assertions here and below assume that a point not missing extra details
            // has its elevation, road type and surface type set.
            elevationData.value = points.map { it.elevation!! }

            minElevationLabel.value =
                ActivityFormatter.formatElevation(appPreferences, resourceProvider, min)
            maxElevationLabel.value =
                ActivityFormatter.formatElevation(appPreferences, resourceProvider, max)

            wayTypeData.value = points.map { it.roadType!! }
            surfaceTypeData.value = points.map { it.surfaceType!! }

            surfaceSegments.value = SegmentGrouper.groupSegments(
                RoadTypes.RoadInfoType.SURFACE_TYPE,
                points,
            )

            waySegments.value = SegmentGrouper.groupSegments(RoadTypes.RoadInfoType.WAY_TYPE, points)

            hasElevationData.value = true
        }

        val totalDistance = totalDistance(points)
        distanceLabel.value =
            ActivityFormatter.formatDistance(
                appPreferences,
                resourceProvider,
                totalDistance
            )
        // Duration comes from distance and pace, and calories come from that duration, so a pace
        // change moves both labels.
        val duration = estimateDuration(totalDistance)
        durationLabel.value = ActivityFormatter.formatDuration(duration, resourceProvider)
        calorieLabel.value = caloriesLabel(duration)
        editMode.value = RouteDisplayMode.NONE
    }

    /**
     * Stats are computed from getRouteInFocus after the splice, so they include the new segment.
     */
    private fun refreshRoute(segment: List<PointForRoute>) {
        appendRoadPoints(segment)
        updateRouteStats(getRouteInFocus())
    }

    private fun estimateDuration(distanceMeters: Double): Int =
        CalorieCalculator.calculateMinutes(distanceMeters, selectedPace.value!!)

    /**
     * Re-emits the current value so that observers redraw the elevation state, without changing
     * it.
     */
    private fun refreshElevationState() {
        hasElevationData.value = hasElevationData.value
    }

    private fun resetRouteBeingBuilt() {
        routeBeingBuilt.value = ArrayList()
    }

    private fun checkRouteDetails() {
        var found = false
        for (point in routeBeingBuilt.value!!) {
            if (point.missingExtraDetails()) {
                found = true
            }
            if (found) {
                point.missingExtraDetails()
            }
        }
    }

    /**
     * Puts back the two empty slots and clears selection and alternatives; snappedRoutesResult and
     * routeBeingBuilt are left untouched.
     */
    fun resetLocations() {
        locations.value = arrayListOf(null, null)
        locationCurrentlyEditing.value = -1
        focusedSegmentIndex.value = -1
        undoAvailable.value = false
        segmentGroups.value = emptyList()
        isAddingLocation.value = false
        focusPoint.value = null
    }

    /**
     * Requests routes only when at least two slots are filled and the first empty slot is the last
     * one. [A, B, null] sends A then B; [A, null, null] has one location; [A, null, B] has a gap
     * at index 1; a list with no null gives -1. Those three return.
     */
    private fun requestSnappedRoute() {
        val currentValues = locations.value!!
        val currentLocations = currentValues.filterNotNull()
        val nullIndex = currentValues.indexOfFirst { it == null }

        if (currentLocations.size < 2 || nullIndex != currentValues.size - 1) {
            return
        }

        isLoading.value = true

        // Point.fromLngLat takes longitude first, the reverse of the Location field order.
        val points = currentLocations.map { Point.fromLngLat(it.longitude, it.latitude) }

        getRoutesPolylinesUseCase.fetchRoutes(
            snappedRoutesResult,
            points,
            activity.value!!,
        )
    }

    /**
     * Calls first() on the route in focus, so it needs a non-empty route; submitRouteName checks
     * that before calling. The start address falls back to the not_available string.
     */
    private fun saveRoute() {
        isLoading.value = true
        val notAvailable = resourceProvider.getString(R.string.not_available)
        val startPoint = getRouteInFocus().first()

        val startAddress =
            reverseGeocoder.getAddress(
                startPoint.lat!!,
                startPoint.lng!!,
                notAvailable
            )
        isLoading.value = false

        val geocodeRoute = Route().apply {
            name = routeName
            // The polyline keeps up to 1300 reduced points while the stored point list keeps up to
            // 5000, so the two can differ in detail.
            distance = totalDistance(getRouteInFocus())
            val encodedStrings = encodePolyline()
            polyline = encodedStrings
            // distance here is the Route field assigned two lines above, so that assignment must
            // come first.
            duration = estimateDuration(distance)
            calorieBurn = estimateCalories(duration)
            paceValue = selectedPace.value!!
            this.startAddress = startAddress
            // Inside apply, activity refers to the Route field, so the view model's LiveData needs
            // the qualified this.
            activity = CalorieCalculator.activityIndex(this@RouteMakerViewModel.activity.value!!)
            points = RouteUtil.reducePoints(getRouteInFocus().toList(), 5000)
        }

        when (saveMode.value) {
            1 -> {
                // Copying both ids makes the repository update the saved route instead of creating
                // a second one.
                geocodeRoute.id = routeToEdit.id
                geocodeRoute.firebaseId = routeToEdit.firebaseId

                routesRepository.updateRoute(geocodeRoute)
            }

            0 -> {
                routesRepository.addRoute(
                    geocodeRoute
                )
                appPreferences.incrementTotalNumRoutesSaved()
            }
        }

        // Sent for new and edited routes alike, once the repository call has been made.
        routeSavedEvent.value = SingleUse(Sentinel())
    }

    private fun <T> refreshLiveData(data: MutableLiveData<T>) {
        data.value = data.value
    }

    /**
     * Empties the live list, then refills it from the last snapshot. With an empty stack, the
     * route stays empty.
     */
    private fun undo() {
        routeBeingBuilt.value!!.clear()
        if (undoStack.isNotEmpty()) {
            routeBeingBuilt.value!!.addAll(undoStack.pop())
        }
        routeBeingBuilt.value = routeBeingBuilt.value
        updateRouteStats(getRouteInFocus())
    }

    private fun formatPace(): String {
        return ActivityFormatter.formatPace(
            selectedPace.value!!, resourceProvider, appPreferences, activity.value!!
        )
    }

    /**
     * The whole reduced route becomes one encoded polyline, wrapped in a one-element JSON array;
     * parseStringList in loadEditRoute reads such an array of polylines.
     */
    private fun encodePolyline(): String {
        isLoading.value = true
        val pointsToTransform = RouteUtil.reducePoints(getRouteInFocus().toList(), 1300)
        val latLngList =
            pointsToTransform.map { LatLng(it.lat!!, it.lng!!) }
        val latLngEncoded = PolylineCodec.encode(latLngList)
        isLoading.value = false

        return Gson().toJson(listOf(latLngEncoded))
    }

    private fun parseStringList(json: String): ArrayList<String> {
        return Gson().fromJson<List<String>>(
            json, object : TypeToken<List<String>>() {
            }.type
        ) as ArrayList<String>
    }

    /**
     * When pan is off in mode 1, edit mode is reset and a redraw is requested before pan is
     * flipped back on. Pan is flipped in every case.
     */
    fun toggleEditing() {
        if (panEnabled.value == false && routeMode.value == 1) {
            editMode.value = RouteDisplayMode.NONE
            refreshElevationState()
            routeRefreshEvent.value = SingleUse(Sentinel())
        }
        panEnabled.value = !panEnabled.value!!
    }

    /**
     * In mode 0 this returns routeBeingBuilt's own list, not a copy, so mutating the result
     * changes the route. In mode 1 it returns a copy of the selected alternative, or an empty list
     * when none is selected or the index is out of range (two groups, index 2 gives empty).
     */
    fun getRouteInFocus(): ArrayList<PointForRoute> =
        when (routeMode.value) {
            0 -> routeBeingBuilt.value!!
            1 -> {
                val groups = snappedRoutesResult.value?.data
                val index = focusedSegmentIndex.value
                if (groups == null || index == null || index >= groups.size || index == -1) {
                    ArrayList()
                } else {
                    ArrayList(groups[index])
                }
            }

            else -> throw Exception("Unknown route type in focus: ${currentMode.value}")
        }

    fun cancelEditing() {
        editMode.value = RouteDisplayMode.NONE
        refreshElevationState()
    }

    /**
     * Pan is turned off so that map gestures go to the elevation view while it is open.
     */
    fun startElevationEdit() {
        panEnabled.value = false
        editMode.value = RouteDisplayMode.ELEVATION
    }

    /**
     * Example: with km/h selected, setPace(10.0) stores kmToMiles(10.0); with any other unit the
     * value is stored as given.
     */
    fun setPace(value: Double) {
        val finalValue =
            if (appPreferences.getSpeedUnit() == SpeedUnit.KM_PER_HOUR) {
                UnitConverter.kmToMiles(value)
            } else {
                value
            }
        selectedPace.value = finalValue
        updateRouteStats(getRouteInFocus())
    }


    fun updateFocusPoint(latLng: LatLng) {
        val point = Point.fromLngLat(latLng.longitude, latLng.latitude)
        focusPoint.value = point
    }

    /**
     * In mode 1 the current alternatives no longer match a location being changed, so they are
     * cleared and the stats zeroed. postValue applies the clear later on the main thread, not
     * right away.
     */
    fun selectLocationEdit(index: Int) {
        locationCurrentlyEditing.value = index
        if (routeMode.value == 1) {
            snappedRoutesResult.postValue(Resource.success(emptyList()))
            updateRouteStats(emptyList())
        }
    }

    /**
     * newOrder lists old indexes in their new order: [1, 0, 2] on [A, B, null] gives [B, A, null],
     * and a route from B to A is then requested.
     */
    fun reorderLocations(newOrder: List<Int>) {
        val reordered = ArrayList(newOrder.map { locations.value!![it] })
        snappedRoutesResult.value = Resource.success(emptyList())
        locations.value = reordered
        ensureTrailingNullLocation()
        requestSnappedRoute()
    }

    fun requestDismiss() {
        dismissEvent.value = SingleUse(Sentinel())
    }

    fun requestClearRoute() {
        clearRouteEvent.value = SingleUse(Sentinel())
    }

    /**
     * Sets the pace to the option at index in the list for the current activity, then refreshes
     * both the alternatives request and the stats.
     */
    fun selectPace(index: Int) {
        selectedPace.value = currentPaceOptions[index]
        requestSnappedRoute()
        updateRouteStats(getRouteInFocus())
    }

    /**
     * Needs focusPoint non-null and locationCurrentlyEditing set to a slot index or to the list
     * size; -1 would fail in the set call. A null address is stored as an empty string.
     */
    fun addLocationAtFocus() {
        val location = Location("gps").apply {
            latitude = focusPoint.value!!.latitude()
            longitude = focusPoint.value!!.longitude()
        }

        isLoading.value = true

        val address =
            reverseGeocoder.getAddress(
                location.latitude, location.longitude
            )

        val locationWithAddress = LocationWithAddress(location, address ?: "")
        isLoading.value = false

        if (locations.value!!.size == locationCurrentlyEditing.value) {
            locations.value!!.add(locationWithAddress)
        } else {
            locations.value!![locationCurrentlyEditing.value!!] = locationWithAddress
        }

        // resetSelection clears the focus point and editing index, so it has to run after both are
        // used above.
        resetSelection()
        refreshLiveData(locations)

        // The trailing empty slot must be added before requesting, since requestSnappedRoute only
        // proceeds when the last slot is empty.
        ensureTrailingNullLocation()
        requestSnappedRoute()
    }

    /**
     * Mode 1 shows the error inline through showRouteError; mode 0 sends a one-off errorEvent
     * instead.
     */
    fun handleError(error: Throwable?) {
        isLoading.value = false
        errorMessage.value =
            ErrorMessageMapper.getErrorMessage(resourceProvider, error)
        if (routeMode.value == 1) {
            showRouteError.value = true
        } else {
            errorEvent.value = SingleUse(Sentinel())
        }
    }

    /**
     * When neither id is given, routeSavedEvent is sent. routeLiveData is replaced in every case,
     * so observers must attach after this call.
     */
    fun loadRoute(routeId: Long?, routeFirebaseId: String?) {
        isLoading.value = true
        if (routeId == null && routeFirebaseId == null) {
            routeSavedEvent.value = SingleUse(Sentinel())
        }
        routeLiveData = routesRepository.getRoute(routeFirebaseId, routeId)
    }

    /**
     * Step 0 asks for the map switcher, step 1 starts adding a location, and step 2 also asks for
     * mode 1; any other step does nothing.
     */
    fun handleOnboardingStep(step: Int) {
        when (step) {
            0 -> mapSwitchEvent.value = SingleUse(Sentinel())
            1 -> isAddingLocation.value = true
            2 -> {
                isAddingLocation.value = true
                routeModeEvent.value = SingleUse(1)
            }
        }
    }

    /**
     * Needs segmentGroups to be non-null and index to be within its range.
     */
    fun selectSegmentGroup(index: Int) {
        focusedSegmentIndex.value = index
        updateRouteStats(segmentGroups.value!![index])
    }

    /**
     * Effective only once: the first call sets saveMode to 1, and later calls just clear
     * isLoading. Stored points are used when present. Otherwise each polyline in the JSON list is
     * decoded into latitude/longitude-only points and appended in place to routeBeingBuilt.
     */
    fun loadEditRoute(route: Route?) {
        isLoading.value = false
        if (saveMode.value == 1) {
            return
        }
        saveMode.value = 1
        if (route != null) {
            routeToEdit = route
            routeName = route.name
            selectedPace.value = route.paceValue
            activity.value = CalorieCalculator.activityFromIndex(route.activity)
            if (route.points == null || route.points.isEmpty()) {
                for (polyline in parseStringList(route.polyline)) {
                    val points = PolylineCodec.decode(polyline)
                    points.forEach {
                        routeBeingBuilt.value!!.add(
                            PointForRoute.createJustWithLatLng(
                                it.latitude, it.longitude
                            )
                        )
                    }
                }
            } else {
                routeBeingBuilt.value = ArrayList(route.points)
            }
            updateRouteStats(getRouteInFocus())
            // The decoding loop added points in place, so this notify is what shows them.
            refreshLiveData(routeBeingBuilt)

            editMode.value = RouteDisplayMode.NONE
        }
    }

    fun requestRouteName() {
        routeNameEvent.value = SingleUse(editingRouteName())
    }

    /**
     * The name is checked before the route: an empty name reopens the prompt even when the route
     * is empty too, and saving needs both a name and points.
     */
    fun submitRouteName(routeName: String) {
        val points = getRouteInFocus()
        when {
            routeName.isEmpty() -> {
                routeNameEvent.value = SingleUse(editingRouteName())
            }

            points.isEmpty() -> {
                routeNameError.value = resourceProvider.getString(R.string.route_empty_error)
            }

            else -> {
                this.routeName = routeName
                saveRoute()
            }
        }
    }

    fun requestRouteModeReset() {
        routeModeEvent.value = SingleUse(0)
    }

    /**
     * Ignores a null point and every mode except 1.
     */
    fun setFocusPointIfMode(point: Point?, mode: Int) {
        if (point == null) return

        if (mode == 1) {
            focusPoint.value = point
        }
    }

    fun setRouteNameInput(string: String) {
        routeNameInput.value = string
    }

    /**
     * Mode 0 stops any panning in progress, and mode 1 turns pan on; both then announce the mode.
     * Any other value throws before the event.
     */
    fun applyRouteMode() {
        when (routeMode.value) {
            0 -> {
                panning.value = false
            }

            1 -> {
                panEnabled.value = true
            }

            else -> {
                throw Exception("Unknown routeMode value ${routeMode.value}")
            }
        }
        routeModeChangeEvent.value = SingleUse(routeMode.value!!)
    }

    /**
     * Non-pro users get a permission event and no request. Otherwise the request is anchored on
     * the last one or two points of the leading run that has extra details, with every point after
     * the last such point appended.
     */
    fun fetchSnappedSegments() {
        if (!appPreferences.isUserPro()) {
            permissionEvent.value = SingleUse(Sentinel())
            return
        }
        isLoading.value = true

        checkRouteDetails()

        val segment = ArrayList<PointForRoute>()
        // takeWhile stops at the first point missing details, so this is the leading snapped run,
        // not all snapped points.
        val dropEnd =
            routeBeingBuilt.value!!.takeWhile { !it.missingExtraDetails() }

        val dropEndSize = dropEnd.size
        if (dropEndSize >= 2) {
            segment.add(dropEnd[dropEndSize - 2])
            segment.add(dropEnd[dropEndSize - 1])
            trailingSegmentCount = 2
        } else if (dropEndSize == 1) {
            segment.add(dropEnd[0])
            trailingSegmentCount = 1
        } else {
            trailingSegmentCount = 0
        }

        val list = routeBeingBuilt.value!!

        val lastValidIndex = list.indexOfLast { !it.missingExtraDetails() }

        // Example: [s1, s2, s3, r1, r2] gives the anchor [s2, s3] with a count of 2,
        // lastValidIndex 2 and a tail of [r1, r2], so [s2, s3, r1, r2] is sent. For [r1, r2] the
        // count is 0, the index is -1 and the whole list is sent.
        val dropStart = when {
            list.isEmpty() -> emptyList()
            lastValidIndex < 0 -> ArrayList(list)
            else -> list.drop(lastValidIndex + 1)
        }

        segment.addAll(dropStart)

        // No request when only one point would be sent (e.g. a lone raw tap) or nothing is
        // unsnapped; loading is cleared here instead.
        if (segment.size == 1 || dropStart.isEmpty()) {
            isLoading.value = false
        } else {
            getSnappedPointsUseCase.fetchSnappedRoutes(
                snappedPointsResult, segment, activity.value!!
            )
        }
    }

    fun enableMapPanning() {
        panning.value = true
        panEnabled.value = false
        refreshElevationState()
        editMode.value = RouteDisplayMode.NONE
    }

    /**
     * Clears the error and loading state and selects the first alternative when one exists. A null
     * or empty list leaves focusedSegmentIndex as it was.
     */
    fun setSegmentGroups(groups: List<List<PointForRoute>>?) {
        showRouteError.value = false
        isLoading.value = false
        segmentGroups.value = groups
        if (!groups.isNullOrEmpty()) {
            selectSegmentGroup(0)
        }
    }

    /**
     * A null segment changes nothing except clearing the loading flag.
     */
    fun applyRoadSegments(segment: List<PointForRoute>?) {
        segment?.let { refreshRoute(it) }
        isLoading.value = false
    }

    fun requestCancel() {
        cancelEvent.value = SingleUse(Sentinel())
    }

    /**
     * Switches between the two modes and discards all state of the one being left: locations,
     * stats, edit mode, undo history and the built route.
     */
    fun resetRouteMode() {
        resetLocations()
        when (routeMode.value) {
            0 -> {
                routeMode.value = 1
                updateRouteStats(emptyList())
                panEnabled.value = true

                // The self-assignment re-emits the locations reset above so that the mode 1 view
                // draws its slots.
                locations.value = locations.value
            }

            1 -> {
                panEnabled.value = true
                routeMode.value = 0
                updateRouteStats(emptyList())
            }

            else -> {
                throw Exception("Unknown routeMode value ${routeMode.value}")
            }
        }

        editMode.value = RouteDisplayMode.NONE
        undoStack.clear()
        resetRouteBeingBuilt()
    }

    fun reloadRoute() {
        requestSnappedRoute()
    }

    /**
     * If one point is left after an undo, it is undone too. Example: after adding A then B the
     * stack holds [] and [A], so one call goes from [A, B] to [A], then to [].
     */
    fun undoLastPoint() {
        undo()
        if (routeBeingBuilt.value!!.size == 1) {
            undo()
        }
    }

    /**
     * The snapshot is taken before the add, so undo returns exactly the list that existed before
     * this point was added.
     */
    fun addPoint(point: Point) {
        pushUndoState()
        routeBeingBuilt.value?.add(
            PointForRoute.createJustWithLatLng(
                point.latitude(),
                point.longitude()
            )
        )
        updateRouteStats(getRouteInFocus())
        refreshLiveData(routeBeingBuilt)
        isLoading.value = false
    }

    /**
     * An empty selection is ignored; otherwise both panning and pan are turned off while segments
     * are shown.
     */
    fun selectSurfaceSegments(segments: List<Segment>) {
        if (segments.isEmpty()) return

        editMode.value = RouteDisplayMode.ROAD_SEGMENTS
        selectedSegmentsEvent.value = SingleUse(segments)

        panning.value = false
        panEnabled.value = false
    }

    fun selectRoadSegment(roadSegment: Segment) {
        editMode.value = RouteDisplayMode.ROAD_SEGMENTS
        selectedSegmentEvent.value = SingleUse(roadSegment)
        panEnabled.value = false
    }

    /**
     * Three styles are open to everyone and two require pro. An unknown id sends no style event,
     * yet it is still recorded in mapStyle.
     */
    fun setMapStyle(styleId: String) {
        when (styleId) {
            "satellite", "normal", "cycleosm" -> {
                mapStyleEvent.value = SingleUse(styleId)
            }

            "thunder_hiking", "thunder_cycle" -> {
                if (!appPreferences.isUserPro()) {
                    permissionEvent.value = SingleUse(Sentinel())
                    return
                }
                mapStyleEvent.value = SingleUse(styleId)
            }
        }
        mapStyle = styleId
    }

    /**
     * Defaults: 3.0 for walking, 7.0 for running, 14.0 for every other activity.
     */
    fun setDefaultPaceForActivity() {
        selectedPace.value = when (activity.value!!) {
            CalorieCalculator.ActivityType.WALKING -> 3.0
            CalorieCalculator.ActivityType.RUNNING -> 7.0
            else -> 14.0
        }
        updateRouteStats(getRouteInFocus())
    }

    fun formatElevation(value: Float): String {
        return ActivityFormatter.formatElevation(
            appPreferences, resourceProvider, value.toDouble()
        )
    }

    fun onMapReady() {
    }

    /**
     * Same steps as addLocationAtFocus but for a given Location, and without resetSelection, so
     * the editing index stays. It needs locationCurrentlyEditing to be a slot index or the list
     * size.
     */
    fun updateLocation(location: Location) {
        isLoading.value = true

        val address =
            reverseGeocoder.getAddress(location.latitude, location.longitude)

        val locationWithAddress = LocationWithAddress(location, address ?: "")

        isLoading.value = false

        if (locationCurrentlyEditing.value!! == locations.value!!.size) {
            locations.value?.add(locationWithAddress)
        } else {
            locations.value?.set(locationCurrentlyEditing.value!!, locationWithAddress)
        }

        refreshLiveData(locations)
        ensureTrailingNullLocation()
        requestSnappedRoute()
    }

    /**
     * Changing the activity also resets the pace to that activity's default and refreshes the pace
     * label. The route is requested again because the activity is passed to the route loader.
     */
    fun setActivityType(newActivity: CalorieCalculator.ActivityType) {
        activity.value = newActivity
        selectedPace.value = when (activity.value) {
            CalorieCalculator.ActivityType.WALKING -> 3.0
            CalorieCalculator.ActivityType.RUNNING -> 7.0
            null -> throw Exception("Unknown activity $activity")
            else -> 14.0
        }
        paceLabel.value = formatPace()
        requestSnappedRoute()
        updateRouteStats(getRouteInFocus())
    }

    /**
     * Pan is turned off along with the resume request.
     */
    fun requestResume() {
        resumeEvent.value = SingleUse(Sentinel())
        panEnabled.value = false
    }

    fun disableMapPanning() {
        panning.value = false
    }

    /**
     * Uses the same three preset lists as currentPaceOptions, so a position picked from the
     * current activity's list is a valid index for selectPace.
     */
    fun buildPaceChartData() {
        val walking =
            PresetValues.singleValue.map {
                ActivityFormatter.formatPace(
                    it, resourceProvider, appPreferences,
                    CalorieCalculator.ActivityType.WALKING
                )
            }
        val walkingRunning = PresetValues.shortValues.map {
            ActivityFormatter.formatPace(
                it, resourceProvider, appPreferences, CalorieCalculator.ActivityType.RUNNING
            )
        }
        val cyclingValues = PresetValues.longValues.map {
            ActivityFormatter.formatPace(
                it, resourceProvider, appPreferences, CalorieCalculator.ActivityType.ROAD_CYCLING
            )
        }
        calorieChartEvent.value =
            SingleUse(
                ActivitySelectionDialogContent(
                    walking,
                    walkingRunning,
                    cyclingValues
                )
            )
    }

    fun getSelectedPaceLabel(): String {
        return ActivityFormatter.formatPace(
            selectedPace.value!!, resourceProvider, appPreferences, activity.value!!
        )
    }

    fun getPaceValueLabel(): String {
        return ActivityFormatter.formatSpeed(
            appPreferences, resourceProvider, selectedPace.value!!, false
        )
    }

    fun getSpeedUnitLabel(): String {
        return when (appPreferences.getSpeedUnit()) {
            SpeedUnit.KM_PER_HOUR -> resourceProvider.getString(R.string.pref_value_speed_km_h)
            else -> resourceProvider.getString(R.string.pref_value_speed_mi_h)
        }
    }

    /**
     * Clears the slot being edited and the focus point, then re-requests routes, which only
     * proceeds if the locations list has the required shape.
     */
    fun resetSelection() {
        locationCurrentlyEditing.value = -1
        isAddingLocation.value = false
        focusPoint.value = null
        requestSnappedRoute()
    }

    fun explain(description: String) {
        snackbarMessage.value = description
    }

    /**
     * The options of the location dialog, in its order: current location, a point on the map, a
     * place search for the slot being edited.
     */
    fun chooseLocation(option: Int) {
        // Values other than 0, 1 and 2 do nothing.
        when (option) {
            0 -> currentLocationRequest.value = SingleUse(Sentinel())
            1 -> isAddingLocation.value = true
            2 -> placeSearchRequest.value = SingleUse(locationCurrentlyEditing.value!!)
        }
    }

    /**
     * The search was started for the slot being edited, so the place fills that slot.
     */
    fun onPlaceSelected(point: Point, requestCode: Int) {
        focusPoint.value = point
        // addLocationAtFocus reads the point set just above and the slot held in
        // locationCurrentlyEditing.
        addLocationAtFocus()
    }

    fun clearFocus() {
        focusPoint.value = null
    }

    /**
     * Same steps as cancelEditing: back to no edit mode, with the elevation state re-emitted.
     */
    fun cancelRouteEdit() {
        editMode.value = RouteDisplayMode.NONE
        refreshElevationState()
    }

}
