/*
 * Runs a map screen where the user builds a route, either by drawing it with finger taps on a
 * touch-intercepting overlay or by picking lettered A/B locations, then reviews alternatives,
 * elevation, road segments and pace before saving. Clicks, touches and dialog results are
 * forwarded to RouteMakerViewModel, and the view model's LiveData and single-use events come back
 * through the observe functions. Those functions turn the data into Mapbox lines and symbols,
 * charts and view visibility. The map click listeners and every observer are attached only in
 * onMapStyleReady, so none of them can run before the style and annotation managers are in use.
 * The drawing fields (anchorPoint, previousPoint, tapPoints, polylines) and the three parallel
 * alternative-route lists are shared state between onTouch, the observers and drawRouteOnMap.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.transition.TransitionManager
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.network.api.ResourceStatus
import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.belrenor.fitness.findarun.presentation.upgrade.UpgradeActivity
import com.belrenor.fitness.findarun.map.MapActivity
import com.belrenor.fitness.findarun.roadsegments.ExplanationListener
import com.belrenor.fitness.findarun.roadsegments.Segment
import com.belrenor.fitness.findarun.roadsegments.RoadSegmentsChartFragment
import com.belrenor.fitness.findarun.roadsegments.SegmentFocusListener
import com.belrenor.fitness.findarun.roadsegments.SegmentsListener
import com.belrenor.fitness.findarun.roadsegments.ViewSegmentsListener
import com.belrenor.fitness.findarun.activity.CalorieCalculator
import com.belrenor.fitness.findarun.activity.CalorieCalculator.ActivityType
import com.belrenor.fitness.findarun.activity.LetterUtil
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.belrenor.fitness.findarun.widget.DialogHelper
import com.belrenor.fitness.findarun.ui.Sentinel
import com.belrenor.fitness.findarun.ui.SingleUse
import com.ralvalix.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.Line
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.plugins.places.autocomplete.PlaceAutocomplete
import com.mapbox.mapboxsdk.plugins.places.autocomplete.model.PlaceOptions
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import dagger.android.AndroidInjection
import javax.inject.Inject
import timber.log.Timber
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig
import kotlin.math.max
import kotlin.math.min

/**
 * Activity behind the route maker screen, built on MapActivity, which supplies mapboxMap, the
 * annotation managers and the camera helpers used here. It listens to touches itself so that the
 * transparent interceptor view over the map can feed freehand drawing into onTouch.
 */
class RouteMakerActivity : MapActivity(), View.OnTouchListener {

    /**
     * Injected in onCreate by AndroidInjection. It logs undo clicks, map type changes with a
     * "map_type" parameter, and place search launches.
     */
    @Inject
    lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * Injected preference store, handed only to the road segments chart fragment when that
     * fragment is created.
     */
    @Inject
    lateinit var appPrefStore: AppPreferences

    /**
     * Injected source for strings, colors and drawables, and the argument to the inherited
     * location and camera helpers.
     */
    @Inject
    lateinit var resourceProvider: ResourceProvider

    /**
     * Injected factory that onCreate uses to obtain the view model, so injection has to finish
     * before that lookup.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Set in onCreate before any setup method runs. Every click handler and observer reads it or
     * calls into it.
     */
    lateinit var viewModel: RouteMakerViewModel
    /**
     * Assigned in setupBottomSheet. onTouch, the location list click and cancelEvent all collapse
     * the sheet through it.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>
    /**
     * Assigned in setupLocationsRecyclerView with an empty list. observeLocations replaces its
     * dataSet whenever the locations change in A/B mode.
     */
    lateinit var draggableLocationsAdapter: RoutePointAdapter
    /**
     * Style passed to onMapStyleReady. The freehand GeoJSON source is looked up on it.
     */
    private lateinit var mapStyle: Style
    /**
     * Last fixed point of a freehand drawing. Each touch draws a preview line from here to the
     * finger. It stays null until the first touch in drawing mode, or until routeBeingBuilt
     * supplies the route's last point.
     */
    var anchorPoint: Point? = null
    /**
     * Anchor that came before the current one. When set, it is put in front of the preview points
     * so that the committed segment also covers the previous stretch.
     */
    var previousPoint: Point? = null
    /**
     * White highlight for the single road segment chosen last. It is deleted from the primary line
     * manager before a new one is created.
     */
    var selectedLine: Line? = null
    /**
     * Route segments drawn in drawing mode, one per committed touch. The first point of the first
     * entry places the start marker, and an empty list tells onTouch that the next touch only sets
     * the anchor.
     */
    val polylines: ArrayList<Line> = ArrayList()
    /**
     * Wider dark lines created under each drawn segment by drawRouteOnMap.
     */
    private val borderLines: ArrayList<Line> = ArrayList()
    /**
     * Visible alternative routes. Position i matches segment group i in the view model and the
     * same position in the click target and border lists, because all three are filled in the same
     * loop.
     */
    private val alternativeRouteLines: ArrayList<Line> = ArrayList()

    // Invisible wide lines that make the alternative routes easier to tap
    private val alternativeRouteLinesClickTargets: ArrayList<Line> = ArrayList()
    /**
     * Dark outlines of the alternative routes, indexed like alternativeRouteLines. Only the
     * focused route's outline is made opaque.
     */
    private val alternativeRouteLinesBorders: ArrayList<Line> = ArrayList()
    /**
     * White overlay lines for selected road segments, all created in lineManagerPrimary and
     * removed by clearPreviewLines.
     */
    val previewLines: ArrayList<Line> = ArrayList()
    /**
     * Symbol marking where the drawn route starts. updateStartMarker compares against it, so it is
     * recreated only when the start point moves.
     */
    private var startMarker: Symbol? = null
    /**
     * Symbol shown at the view model's focus point while a location is being picked. Tapping this
     * exact symbol calls resetLocations.
     */
    var pendingMarker: Symbol? = null
    /**
     * Symbol placed on the map for the point picked on the elevation chart. Map touches and new
     * elevation data remove it.
     */
    private var elevationMarker: Symbol? = null
    /**
     * Road segments chart fragment created once in setupRoadSegmentsFragment. Outside code can
     * read it but cannot replace it.
     */
    var roadSegmentsFragment: RoadSegmentsChartFragment? = null
        private set
    /**
     * GeoJSON source that draws the live preview line while the finger moves. The nullable cast
     * yields null when the style has no such source, and every use goes through a safe call.
     */
    var freehandSource: GeoJsonSource? = null
        private set
    /**
     * Points committed on each finger lift. A non-empty list turns on the live preview in onTouch,
     * and resetDrawing empties it.
     */
    private val tapPoints: ArrayList<Point> = ArrayList()
    /**
     * Handles a tap on an alternative route or on its wide invisible tap target. The index is
     * searched first among visible lines and then among the targets, so tapping the second route's
     * target still yields 1. A line in neither list passes -1.
     */
    private val onLineClicked: (Line) -> Unit = { line ->
        findViewById<ConstraintLayout>(R.id.saveRouteLayout).visibility = View.GONE
        var segmentIndex = alternativeRouteLines.indexOfFirst { it == line }
        if (segmentIndex == -1) {
            // Tap targets are the widest lines, so most taps land here instead of on the thin
            // visible line.
            segmentIndex = alternativeRouteLinesClickTargets.indexOfFirst { it == line }
        }

        viewModel.selectSegmentGroup(segmentIndex)
    }

    /**
     * Sets up injection, layout, view model and static views. Map-dependent wiring waits for
     * onMapStyleReady.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields are set before anything in
        // super.onCreate or later reads them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById in the setup calls below.
        setContentView(R.layout.activity_route_maker)
        // Activity-scoped view model built by the injected factory. It has to exist before
        // readIntentExtras, which loads the route into it.
        viewModel = ViewModelProviders
            .of(this, viewModelFactory)
            .get(RouteMakerViewModel::class.java)

        // Passes true, so location is enabled for the map.
        initMapView(true)
        // Must run after the view model exists, because it calls loadRoute or applyRoadSegments on
        // it.
        readIntentExtras()

        // These setups only bind views and listeners. The observers that fill them are attached
        // later in onMapStyleReady.
        setupMapTouchListener()
        setupClickListeners()
        setupBottomSheet()
        setupLocationsRecyclerView()
        setupRoadSegmentsFragment()
    }

    /**
     * Asks the view model on every resume. It answers through resumeEvent, which
     * observeLocationPermission turns into a camera move to the current location.
     */
    override fun onResume() {
        super.onResume()

        viewModel.requestResume()
    }

    /**
     * Thin wrapper that maps the editable flag onto the location setting of the inherited initMap.
     */
    fun initMapView(editable: Boolean) {
        initMap(enableLocation = editable)
    }

    /**
     * Called with the loaded style. It wires symbol and map clicks, looks up the freehand source,
     * then registers every observer, so updates that use the annotation managers start only from
     * here.
     */
    override fun onMapStyleReady(style: Style) {
        this.mapStyle = style

        // Only the pending focus marker reacts to taps. Start markers, letters and the elevation
        // marker are ignored.
        symbolManager.addClickListener { symbol ->
            if (symbol != null && symbol == pendingMarker) {
                viewModel.resetLocations()
            }
        }

        // Looked up once per style. If the style lacks the source, live previews are silently
        // skipped.
        this.freehandSource = this.mapStyle.getSource("FREEHAND_DRAW_LINE_LAYER_SOURCE_ID") as GeoJsonSource?

        mapboxMap.addOnMapClickListener { latLng ->
            if (!viewModel.isAddingLocation.value!!) {
                return@addOnMapClickListener false
            }
            viewModel.updateFocusPoint(latLng)
            return@addOnMapClickListener true
        }

        // Observers are registered in this order. Several call fitRouteBounds or
        // updateStartMarker, which read state that earlier observers may already have set.
        observeRoute()
        observeMapType()
        observeFinish()
        observeMainCardExpanded()
        observeLoading()
        observePlaceSearch()
        observeDialogs()
        observeLocationPermission()
        observeActivityType()
        observeDrawingRoute()
        observeRouteInFocus()
        observeRouteMode()
        observeRouteStats()
        observeSnapToRoad()
        observeSnappedRoute()
        observeMessages()
        observeClearDrawing()
        observeLocations()
        observeCurrentLocationRequest()
        observeActivityTypeForLocation()
        observePointSelection()
        observeAlternativeRoutes()
        observeElevation()
        observeSelectedAlternativeRoute()
        observeExtraInfoAvailable()
        observeTryAgain()
        observeRoadSegments()
        observeRouteDisplayMode()
        observeSnackbar()
        observeFitRoute()
    }

    /**
     * Drives freehand drawing. A touch outside editing mode collapses the sheet and any elevation
     * marker is removed first. While panning, the first touch on an empty route only sets the
     * anchor. Later events preview previous→anchor→finger, and a finger lift commits that line and
     * makes the finger point the new anchor. Example: with previous P, anchor A and a lift at F,
     * the segment P→A→F is drawn, previous becomes A and anchor becomes F. Returning true consumes
     * the touch so the map below does not receive it.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only NONE collapses the sheet. In elevation or road segment mode the sheet keeps its
        // state while the map is touched.
        if (viewModel.editMode.value == RouteDisplayMode.NONE) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        // Touching the map clears the chart-driven elevation marker and its label, the same way
        // fresh elevation data does.
        if (elevationMarker != null) {
            removeElevationMarker()
            findViewById<TextView>(R.id.elevText).visibility = View.GONE
        }

        // A null event falls back to screen position 0,0, so the point still exists even without
        // coordinates.
        val mapPosition = mapboxMap.projection.fromScreenLocation(
            PointF(
                event?.x ?: 0f,
                event?.y ?: 0f
            )
        )
        mapboxMap.queryRenderedFeatures(
            PointF(
                event?.x ?: 0f,
                event?.y ?: 0f
            )
        )
        // Mapbox points are built longitude first, the reverse of LatLng.
        val point = Point.fromLngLat(mapPosition.longitude, mapPosition.latitude)

        // Drawing only happens while panning mode is on. Otherwise the touch is left unconsumed.
        if (viewModel.panning.value!!) {
            // First contact of a new drawing: the touched point becomes the anchor and nothing is
            // drawn until a later event.
            if (polylines.isEmpty() && anchorPoint == null) {
                anchorPoint = point
                return true
            }
            // Preview points start as [anchor], gain previous at the front, then the finger point
            // at the end.
            val extraPoints =
                arrayListOf(PointForRoute.createJustWithLatLng(anchorPoint!!.latitude(), anchorPoint!!.longitude()))
            val previous = previousPoint
            if (previous != null) {
                extraPoints.add(
                    0,
                    PointForRoute.createJustWithLatLng(previous.latitude(), previous.longitude())
                )
            }
            extraPoints.add(
                PointForRoute.createJustWithLatLng(point.latitude(), point.longitude())
            )
            // No live preview is drawn before the first point has been committed on a finger lift.
            if (tapPoints.isNotEmpty()) {
                freehandSource?.setGeoJson(
                    LineString.fromLngLats(
                        extraPoints.map { pointForRoute ->
                            Point.fromLngLat(
                                pointForRoute.lng,
                                pointForRoute.lat
                            )
                        }
                    )
                )
            }

            // Keeps the start marker in place while moving, since polylines may have changed since
            // the last check.
            updateStartMarker()

            // Only lifting the finger commits a segment. Down and move events only update the
            // preview.
            if (event != null && event.action == MotionEvent.ACTION_UP) {
                // The preview is cleared before the permanent segment is drawn so that the two do
                // not overlap.
                freehandSource?.setGeoJson(LineString.fromLngLats(emptyList<Point>()))
                drawRouteOnMap(extraPoints)
                // The same point goes into the local tap list and to the view model. Then the
                // anchors shift forward by one.
                tapPoints.add(point)
                viewModel.addPoint(point)
                previousPoint = anchorPoint
                anchorPoint = point

                // Centres the map on the new anchor and keeps the current zoom, so drawing can
                // continue from the middle of the screen.
                val position = CameraPosition.Builder()
                    .target(LatLng(point.latitude(), point.longitude()))
                    .zoom(mapboxMap.cameraPosition.zoom)
                    .build()
                mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(position))
            }
            return true
        }

        // Not drawing: the event is not consumed.
        return false
    }

    /**
     * The interceptor only receives touches while it is visible. setupZoomButtons shows it and
     * hideZoomControls hides it as panning changes.
     */
    private fun setupMapTouchListener() {
        findViewById<View>(R.id.mapViewTouchInterceptor).setOnTouchListener(this)
    }

    /**
     * Binds each button to a view model call. Results come back through observers. For example,
     * the three save controls (saveRouteBtn, saveBtn, saveRouteLayout) all request a route name,
     * which returns as routeNameEvent and opens the save dialog.
     */
    private fun setupClickListeners() {
        findViewById<FloatingActionButton>(R.id.startDrawingFab).setOnClickListener {
            viewModel.enableMapPanning()
        }

        // Closing elevation is routed through requestCancel. The resulting cancelEvent collapses
        // the bottom sheet in observeRouteDisplayMode.
        findViewById<Button>(R.id.hideElevationBtn).setOnClickListener {
            viewModel.requestCancel()
        }

        findViewById<FloatingActionButton>(R.id.stopDrawingFab).setOnClickListener {
            viewModel.disableMapPanning()
        }

        // Undo also logs an analytics event with no parameters.
        findViewById<LinearLayout>(R.id.undoBtn).setOnClickListener {
            viewModel.undoLastPoint()
            mFirebaseAnalytics.logEvent("clicked_undo", null)
        }

        findViewById<LinearLayout>(R.id.saveRouteBtn).setOnClickListener {
            viewModel.requestRouteName()
        }

        findViewById<LinearLayout>(R.id.tryAgainBtn).setOnClickListener {
            viewModel.reloadRoute()
        }

        // Asks for a mode reset. The view model replies through routeModeEvent, which shows the
        // confirm dialog before resetRouteMode runs.
        findViewById<LinearLayout>(R.id.switchModeBtn).setOnClickListener {
            viewModel.requestRouteModeReset()
        }

        findViewById<FloatingActionButton>(R.id.addLocationFab).setOnClickListener {
            viewModel.addLocationAtFocus()
        }

        findViewById<LinearLayout>(R.id.paceBtn).setOnClickListener {
            viewModel.buildPaceChartData()
        }

        findViewById<FloatingActionButton>(R.id.snapToRoadBtn).setOnClickListener {
            viewModel.fetchSnappedSegments()
        }

        findViewById<LinearLayout>(R.id.saveBtn).setOnClickListener {
            viewModel.requestRouteName()
        }

        findViewById<ConstraintLayout>(R.id.saveRouteLayout).setOnClickListener {
            viewModel.requestRouteName()
        }

        findViewById<LinearLayout>(R.id.cancelBtn).setOnClickListener {
            viewModel.cancelEditing()
        }

        findViewById<LinearLayout>(R.id.elevationBtn).setOnClickListener {
            viewModel.startElevationEdit()
        }

        findViewById<FloatingActionButton>(R.id.dismissFab).setOnClickListener {
            viewModel.requestDismiss()
        }
    }

    /**
     * Configures the bottom sheet to start collapsed and never hide. Expanding it fully cancels
     * any route edit in progress.
     */
    private fun setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.bottom_sheet))

        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetBehavior.isHideable = false
        // Only the fully expanded state triggers cancelRouteEdit. Sliding and collapsing do
        // nothing.
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    viewModel.cancelRouteEdit()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * Creates the drag, drop and swipe list of A/B locations with an empty data set.
     * observeLocations fills it later. The list reports clicks, reorders and swipes to the view
     * model as lists of original location indices.
     */
    private fun setupLocationsRecyclerView() {
        val locationsRecyclerView: DragDropSwipeRecyclerView = findViewById(R.id.locationsRecyclerView)

        // Starts empty. Items carry their original index so that reorders can be reported as index
        // lists.
        val data: List<RoutePointAdapter.RoutePoint> = emptyList()

        draggableLocationsAdapter = RoutePointAdapter(
            data,
            resourceProvider,
            { position ->
                viewModel.selectLocationEdit(position)
                // Collapsing makes room for the location choice dialog that
                // locationCurrentlyEditing opens.
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            },
            { list ->
                viewModel.reorderLocations(list.map { it.index })
            },
            { position, _ ->
                draggableLocationsAdapter.removeItem(position)

                // After a swipe, the remaining items' original indices are sent as the new order.
                // Example: swiping out index 1 from [0,1,2] sends [0,2].
                viewModel.reorderLocations(draggableLocationsAdapter.dataSet.map { it.index })
            }
        )

        locationsRecyclerView.layoutManager = LinearLayoutManager(this)
        locationsRecyclerView.adapter = draggableLocationsAdapter
        // Both horizontal directions are enabled so a location can be swiped away either way.
        locationsRecyclerView.enableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT)
        locationsRecyclerView.enableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.RIGHT)
    }

    /**
     * Every route value emitted is handed straight back to loadEditRoute.
     */
    private fun observeRoute() {
        viewModel.routeLiveData.observe(this, Observer { route ->
            viewModel.loadEditRoute(route)
        })
    }

    /**
     * Applies a chosen map style once. "normal" removes the web tile layer, and any other id adds
     * it by that id. The choice is logged as map_type.
     */
    private fun observeMapType() {
        viewModel.mapStyleEvent.observe(this, Observer { event ->
            val mapType = event?.take()
            if (mapType != null) {
                if (mapType == "normal") {
                    removeWebMapLayer()
                } else {
                    addWebMapLayer(mapType)
                }
                val bundle = Bundle()
                bundle.putString("map_type", mapType)
                mFirebaseAnalytics.logEvent("changed_map_type", bundle)
            }
        })
    }

    /**
     * One observer closes the screen for either dismissal or a completed save. A payload is only
     * present the first time the event is read.
     */
    private fun observeFinish() {
        val finishObserver = Observer<SingleUse<Sentinel>?> { event ->
            if (event?.take() != null) {
                finishActivity()
            }
        }
        viewModel.dismissEvent.observe(this, finishObserver)
        viewModel.routeSavedEvent.observe(this, finishObserver)
    }

    /**
     * Shows or hides the main card's content and swaps the expand icon. A null value changes
     * nothing.
     */
    private fun observeMainCardExpanded() {
        viewModel.mainCardExpanded.observe(this, Observer { expanded ->
            if (expanded == true) {
                TransitionManager.beginDelayedTransition(findViewById<CoordinatorLayout>(R.id.coordinatorLayout))
                findViewById<LinearLayout>(R.id.mainCardMainContent).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.aBModeConent).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.expandIcon)
                    .setImageDrawable(resourceProvider.getDrawable(R.drawable.ic_expand_less))
            } else if (expanded == false) {
                findViewById<LinearLayout>(R.id.mainCardMainContent).visibility = View.GONE
                findViewById<LinearLayout>(R.id.aBModeConent).visibility = View.GONE
                TransitionManager.beginDelayedTransition(findViewById<CoordinatorLayout>(R.id.coordinatorLayout))
                findViewById<ImageView>(R.id.expandIcon)
                    .setImageDrawable(resourceProvider.getDrawable(R.drawable.ic_expand_more))
            }
        })
    }

    /**
     * One observer serves both flags and reads both current values each time, so a change to
     * either one reevaluates the same condition. Both values must be non-null for the !! reads.
     */
    private fun observeLoading() {
        val loadingObserver = Observer<Boolean> {
            if (viewModel.isLoading.value!! || viewModel.routeReady.value!!) {
                showLoading()
            } else {
                hideLoading()
            }
        }
        viewModel.isLoading.observe(this, loadingObserver)
        viewModel.routeReady.observe(this, loadingObserver)
    }

    /**
     * The payload is the request code handed to the place search activity. onActivityResult sends
     * it back to onPlaceSelected.
     */
    private fun observePlaceSearch() {
        viewModel.placeSearchRequest.observe(this, Observer { event ->
            val requestCode = event?.take()
            if (requestCode != null) {
                startPlaceSearchActivity(requestCode)
            }
        })
    }

    /**
     * Turns single-use view model events into dialogs or navigation. Each event runs its action at
     * most once, because take() is empty after the first read.
     */
    private fun observeDialogs() {
        viewModel.routeNameEvent.observe(this, Observer { event ->
            val name = event?.take()
            if (name != null) {
                showSaveRouteDialog(name)
            }
        })
        viewModel.mapSwitchEvent.observe(this, Observer { event ->
            if (event?.take() != null) {
                showMapTypeDialog()
            }
        })
        viewModel.routeModeChangeEvent.observe(this, Observer { event ->
            if (event?.take() != null) {
                // A mode change shows the tutorial with the shared single-use key reset, so it
                // plays again.
                showTutorial(true)
            }
        })
        viewModel.calorieChartEvent.observe(this, Observer { event ->
            Timber.d("Got event! hasBeenHandled: " + event?.isConsumed)
            val paceOptions = event?.take()
            if (paceOptions != null) {
                // The pace dialog opens on the current activity type. The !! requires activity to
                // be set by then.
                val activityType = viewModel.activity.value
                showPaceDialog(
                    paceOptions.walkingPaces,
                    paceOptions.runningPaces,
                    paceOptions.cyclingPaces,
                    activityType!!
                )
            }
        })
        viewModel.routeModeEvent.observe(this, Observer { event ->
            if (event?.take() != null) {
                showSwitchModeDialog()
            }
        })
        viewModel.permissionEvent.observe(this, Observer { event ->
            if (event?.take() != null) {
                // A permission event opens the upgrade screen.
                openUpgrade()
            }
        })
    }

    /**
     * The resume request from onResume comes back here and moves the camera to the device
     * location.
     */
    private fun observeLocationPermission() {
        viewModel.resumeEvent.observe(this, Observer { event ->
            if (event?.take() != null) {
                moveCameraToCurrentLocation(resourceProvider)
            }
        })
    }

    /**
     * Refreshes the card's activity icon and name whenever the activity type changes.
     */
    private fun observeActivityType() {
        viewModel.activity.observe(this, Observer { activityType ->
            setActivityIcon(activityType)
        })
    }

    /**
     * Panning on shows the zoom card and the touch interceptor and swaps the drawing buttons.
     * Panning off reverses this.
     */
    private fun observeDrawingRoute() {
        viewModel.panning.observe(this, Observer { currentlyDrawingRoute ->
            if (currentlyDrawingRoute) {
                setupZoomButtons()
            } else {
                hideZoomControls()
            }
        })
    }

    /**
     * Redraws the whole route from the view model. Drawing anchors are reset, and the last point
     * becomes the new anchor with the camera moved to it, so further drawing continues from the
     * route's end. Both line managers and the segment list are wiped, then the route is drawn as
     * one segment, which leaves polylines with exactly one entry for a non-empty route.
     */
    private fun observeRouteInFocus() {
        viewModel.routeBeingBuilt.observe(this, Observer { route ->
            anchorPoint = null
            previousPoint = null
            if (route.isNotEmpty()) {
                val lat = route.last().lat
                val lng = route.last().lng
                val position = CameraPosition.Builder()
                    .target(LatLng(lat, lng))
                    .zoom(mapboxMap.cameraPosition.zoom)
                    .build()
                anchorPoint = Point.fromLngLat(lng, lat)
                mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(position))
            }
            // Clearing first means the size check in drawRouteOnMap starts from zero, so no older
            // segment is moved to the secondary manager.
            polylines.clear()
            lineManagerSecondary.deleteAll()
            lineManagerPrimary.deleteAll()
            freehandSource?.setGeoJson(LineString.fromLngLats(emptyList<Point>()))
            drawRouteOnMap(route)
            updateStartMarker()
        })
    }

    /**
     * Mode 0 shows the drawing controls and mode 1 the A/B controls. Null or any other value only
     * hides the zoom controls and the save bar. Both branches also show the tutorial for that
     * mode.
     */
    private fun observeRouteMode() {
        viewModel.routeMode.observe(this, Observer {
            hideZoomControls()
            findViewById<ConstraintLayout>(R.id.saveRouteLayout).visibility = View.GONE
            val routeMode = viewModel.routeMode.value
            // This condition is true for every value except 0, so only 1 goes on to the A/B
            // branch.
            if (routeMode == null || routeMode != 0) {
                if (routeMode != null && routeMode == 1) {
                    showAbModeContent()
                }
            } else {
                showDrawModeContent()
            }
        })
    }

    /**
     * Puts each formatted route statistic into its text view, animating the layout change each
     * time.
     */
    private fun observeRouteStats() {
        viewModel.durationLabel.observe(this, Observer { text ->
            TransitionManager.beginDelayedTransition(findViewById<CoordinatorLayout>(R.id.coordinatorLayout))
            findViewById<TextView>(R.id.timeText).text = text
        })
        viewModel.distanceLabel.observe(this, Observer { text ->
            TransitionManager.beginDelayedTransition(findViewById<CoordinatorLayout>(R.id.coordinatorLayout))
            findViewById<TextView>(R.id.distanceText).text = text
        })
        viewModel.calorieLabel.observe(this, Observer { text ->
            TransitionManager.beginDelayedTransition(findViewById<CoordinatorLayout>(R.id.coordinatorLayout))
            findViewById<TextView>(R.id.calBurnText).text = text
        })
        viewModel.minElevationLabel.observe(this, Observer { text ->
            TransitionManager.beginDelayedTransition(findViewById<CoordinatorLayout>(R.id.coordinatorLayout))
            findViewById<TextView>(R.id.elevUpText).text = text
        })
        viewModel.maxElevationLabel.observe(this, Observer { text ->
            TransitionManager.beginDelayedTransition(findViewById<CoordinatorLayout>(R.id.coordinatorLayout))
            findViewById<TextView>(R.id.elevDownText).text = text
        })
    }

    /**
     * Tints the snap button with the primary color when snapping is on and grey when it is off.
     */
    private fun observeSnapToRoad() {
        viewModel.snapToRoadEnabled.observe(this, Observer { enabled ->
            findViewById<FloatingActionButton>(R.id.snapToRoadBtn).supportImageTintList = when (enabled) {
                true -> ColorStateList.valueOf(resourceProvider.getColor(R.color.colorPrimary))
                false -> ColorStateList.valueOf(resourceProvider.getColor(R.color.grey))
            }
        })
    }

    /**
     * On success the snapped points become the route's road segments. Any other status, including
     * a null resource, goes to handleError and the error's stack trace is printed.
     */
    private fun observeSnappedRoute() {
        viewModel.snappedPointsResult.observe(this, Observer { resource ->
            if (resource?.status == ResourceStatus.SUCCESS) {
                viewModel.applyRoadSegments(resource.data)
            } else {
                viewModel.handleError(resource?.error)
                resource?.error?.printStackTrace()
            }
        })
    }

    /**
     * Null error messages are ignored. Name errors are shown as a long toast, not a dialog.
     */
    private fun observeMessages() {
        viewModel.errorMessage.observe(this, Observer { message ->
            showErrorDialog(message ?: return@Observer)
        })
        viewModel.routeNameError.observe(this, Observer { message ->
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        })
    }

    /**
     * A clear event empties the tap list and refreshes the start marker.
     */
    private fun observeClearDrawing() {
        viewModel.clearRouteEvent.observe(this, Observer { event ->
            if (event?.take() != null) {
                resetDrawing()
            }
        })
    }

    /**
     * Rebuilds the location markers and list rows outside drawing mode. All symbols are deleted,
     * the start marker is restored if a drawn route exists, then one lettered marker goes on each
     * set location. Unset locations still get a row with an empty address. Example: [X, null, Y]
     * gives markers for indices 0 and 2 and three rows with indices 0, 1 and 2.
     */
    private fun observeLocations() {
        viewModel.locations.observe(this, Observer { locations ->
            val routeMode = viewModel.routeMode.value
            // Drawing mode (0) skips all of this, so A/B markers never appear over a drawn route.
            if (routeMode == null || routeMode != 0) {
                findViewById<ConstraintLayout>(R.id.saveRouteLayout).visibility = View.GONE
                val items = ArrayList<RoutePointAdapter.RoutePoint>()
                symbolManager.deleteAll()
                updateStartMarker()
                locations.forEachIndexed { index, location ->
                    if (location == null) {
                        items.add(RoutePointAdapter.RoutePoint("", index))
                    } else {
                        val markerOptions = SymbolOptions()
                            .withLatLng(LatLng(location.latitude, location.longitude))
                            .withIconImage(LetterUtil.indexToLetter(index))
                            .withIconSize(1.3f)
                        symbolManager.create(markerOptions)
                        items.add(RoutePointAdapter.RoutePoint(location.address, index))
                    }
                }
                draggableLocationsAdapter.dataSet = items.toList()
                draggableLocationsAdapter.notifyDataSetChanged()
            }
        })
        // Every value except -1, null included, opens the dialog that asks where the location
        // comes from.
        viewModel.locationCurrentlyEditing.observe(this, Observer { index ->
            if (index == null || index != -1) {
                showLocationOptionsDialog()
            }
        })
    }

    /**
     * The view model asks for the device location, and the activity reads it and reports back.
     */
    private fun observeCurrentLocationRequest() {
        viewModel.currentLocationRequest.observe(this, Observer { event ->
            if (event?.take() != null) {
                useCurrentLocation()
            }
        })
    }

    /**
     * Moves the pending marker to the new focus point, or clears it and shows the select prompt
     * when the point is null. The old marker is always deleted first, so at most one pending
     * marker is created at a time.
     */
    private fun observeActivityTypeForLocation() {
        viewModel.focusPoint.observe(this, Observer { point ->

            pendingMarker?.let {
                symbolManager.delete(it)
            }

            if (point == null) {
                findViewById<TextView>(R.id.mapPointSelectionPromptTv).text =
                    resourceProvider.getString(R.string.select_a_point_on_the_map)
            } else {
                val markerOptions = SymbolOptions()
                    .withLatLng(
                        LatLng(
                            point.latitude(),
                            point.longitude()
                        )
                    )
                    .withIconImage("pending")
                    .withIconSize(1.3f)

                pendingMarker = symbolManager.create(markerOptions)
                findViewById<TextView>(R.id.mapPointSelectionPromptTv).text =
                    resourceProvider.getString(R.string.select_point_to_confirm)
            }
        })
    }

    /**
     * Shows the point selection banner while a location is being added, with a cancel button that
     * resets the selection. The !! requires a non-null value.
     */
    private fun observePointSelection() {
        viewModel.isAddingLocation.observe(this, Observer { isAddingLocation ->
            if (isAddingLocation!!) {
                findViewById<ConstraintLayout>(R.id.mapPointSelectionPrompt).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mapPointSelectionPromptTv).text =
                    resourceProvider.getString(R.string.select_a_point_on_the_map)
                findViewById<TextView>(R.id.cancelPointSelectionBtn).setOnClickListener {
                    viewModel.resetSelection()
                }
            } else {
                findViewById<ConstraintLayout>(R.id.mapPointSelectionPrompt).visibility = View.GONE
            }
        })
    }

    /**
     * Draws the alternative routes and routes taps on them. Each route gets a dark border, a green
     * line and an invisible 36-wide tap target, all created in lineManagerPrimary and stored at
     * the same position in three lists.
     */
    private fun observeAlternativeRoutes() {
        // The listener covers every line in the primary manager, so taps are only acted on while
        // alternatives exist.
        lineManagerPrimary.addClickListener { line ->
            if (alternativeRouteLines.isNotEmpty()) {
                onLineClicked(line)
            }
        }
        // Any update hides the save bar. Success stores the routes as segment groups, and any
        // other status goes to handleError.
        viewModel.snappedRoutesResult.observe(this, Observer { resource ->
            findViewById<ConstraintLayout>(R.id.saveRouteLayout).visibility = View.GONE
            if (resource?.status == ResourceStatus.SUCCESS) {
                viewModel.setSegmentGroups(resource.data)
            } else {
                viewModel.handleError(resource?.error)
                resource?.error?.printStackTrace()
            }
        })
        // lineManagerPrimary.deleteAll removes every line in that manager, including drawn segments and
        // preview lines, not just old alternatives.
        viewModel.segmentGroups.observe(this, Observer { routes ->
            lineManagerPrimary.deleteAll()
            // The three lists are cleared together so they stay index-aligned with the new routes.
            alternativeRouteLines.clear()
            alternativeRouteLinesClickTargets.clear()
            alternativeRouteLinesBorders.clear()
            for (route in routes.orEmpty()) {
                val latLngs = route.map { LatLng(it.lat, it.lng) }
                val lineOptions = LineOptions()
                    .withLatLngs(latLngs)
                    .withLineColor("#34D187")
                    .withLineWidth(6f)
                // Zero opacity keeps the target invisible while its width still catches taps near
                // the line.
                val clickTargetOptions = LineOptions()
                    .withLatLngs(latLngs)
                    .withLineOpacity(0f)
                    .withLineWidth(36f)
                val borderOptions = LineOptions()
                    .withLatLngs(latLngs)
                    .withLineColor("#1E7A4F")
                    .withLineWidth(8.5f)
                val border = lineManagerPrimary.create(borderOptions)
                val line = lineManagerPrimary.create(lineOptions)
                val clickTarget = lineManagerPrimary.create(clickTargetOptions)
                alternativeRouteLines.add(line)
                alternativeRouteLinesClickTargets.add(clickTarget)
                alternativeRouteLinesBorders.add(border)
            }
        })
    }

    /**
     * Sets up the chart once, then fills it with each new elevation list. Entry x is the index of
     * the point in the route, which the chart's select listener turns back into a map position.
     * Example: [120.0, 125.5] gives entries (0, 120) and (1, 125.5). Null or empty data hides the
     * chart and keeps the section visible.
     */
    private fun observeElevation() {
        setupElevationChart()
        viewModel.elevationData.observe(this, Observer { elevations ->
            if (elevations != null && elevations.isNotEmpty()) {
                // New data invalidates any marker placed for the old chart.
                if (elevationMarker != null) {
                    removeElevationMarker()
                    findViewById<TextView>(R.id.elevText).visibility = View.GONE
                }
                val entries = ArrayList<Entry>()
                elevations.forEachIndexed { index, elevation ->
                    entries.add(Entry(index.toFloat(), elevation.toFloat()))
                }
                val dataSet = LineDataSet(entries, "DataSet 1")
                dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER)
                dataSet.setCubicIntensity(0.2f)
                dataSet.setDrawFilled(true)
                dataSet.setDrawCircles(false)
                dataSet.setLineWidth(1.8f)
                dataSet.setCircleRadius(4f)
                dataSet.setCircleColor(Color.GRAY)
                dataSet.setHighLightColor(Color.LTGRAY)
                dataSet.setColor(resourceProvider.getColor(R.color.colorPrimary))
                dataSet.setFillColor(resourceProvider.getColor(R.color.colorPrimary))
                dataSet.setFillAlpha(20)
                dataSet.setDrawHorizontalHighlightIndicator(false)
                // The filled area reaches down to the left axis minimum, not to zero, so
                // high-altitude profiles are not filled from sea level.
                dataSet.setFillFormatter(IFillFormatter { _, _ ->
                    findViewById<LineChart>(R.id.elevChart).axisLeft.axisMinimum
                })
                val lineData = LineData(dataSet)
                lineData.setValueTypeface(ResourcesCompat.getFont(this, R.font.rubikmedium))
                lineData.setValueTextSize(9f)
                lineData.setDrawValues(false)
                val elevChart = findViewById<LineChart>(R.id.elevChart)
                elevChart.data = lineData
                elevChart.notifyDataSetChanged()
                elevChart.invalidate()
                return@Observer
            }
            setElevationVisibility(false)
        })
    }

    /**
     * Highlights the focused alternative. All others are dimmed to 0.4 with hidden borders, and
     * the focused one gets full opacity, its border and direction arrows, and shows the save bar.
     * A null index dims every route. Preview lines are cleared first.
     */
    private fun observeSelectedAlternativeRoute() {
        viewModel.focusedSegmentIndex.observe(this, Observer { selectedIndex ->
            clearPreviewLines()
            alternativeRouteLines.forEachIndexed { index, line ->
                if (selectedIndex == null || index != selectedIndex) {
                    line.setLineOpacity(0.4f)
                    alternativeRouteLinesBorders[index].setLineOpacity(0f)
                } else {
                    line.setLineOpacity(1f)
                    alternativeRouteLinesBorders[index].setLineOpacity(1f)
                    drawArrowsAlongRoute(line.latLngs.map { Point.fromLngLat(it.longitude, it.latitude) })
                    findViewById<ConstraintLayout>(R.id.saveRouteLayout).visibility = View.VISIBLE
                }
                lineManagerPrimary.update(line)
                fitRouteBounds()
            }
        })
    }

    /**
     * When elevation data exists, the segment chart gets the surface and way segments, which must
     * then be non-null. Otherwise it gets empty lists. The elevation chart, segment chart and
     * missing-info text follow the same flag.
     */
    private fun observeExtraInfoAvailable() {
        viewModel.hasElevationData.observe(this, Observer { available ->
            if (available) {
                roadSegmentsFragment?.setSegments(
                    viewModel.surfaceSegments.value!!,
                    viewModel.waySegments.value!!
                )
            } else {
                roadSegmentsFragment?.setSegments(emptyList(), emptyList())
            }
            setElevationVisibility(available)
            setRoadSegmentsChartVisibility(available, false)
            findViewById<TextView>(R.id.missingInfoText).visibility = if (available) View.GONE else View.VISIBLE
        })
    }

    /**
     * Shows the try again button only while the view model reports a route error.
     */
    private fun observeTryAgain() {
        viewModel.showRouteError.observe(this, Observer { show ->
            findViewById<LinearLayout>(R.id.tryAgainBtn).visibility = if (show) View.VISIBLE else View.GONE
        })
    }

    /**
     * Highlights a group of road segments in white. The route is refitted and old previews are
     * cleared even when the event was already consumed.
     */
    private fun observeRoadSegments() {
        viewModel.selectedSegmentsEvent.observe(this, Observer { event ->
            val segments = event?.take()
            fitRouteBounds()
            clearPreviewLines()
            if (segments != null) {
                for (segment in segments) {
                    val latLngs = segment.points.map { LatLng(it.lat, it.lng) }
                    val lineOptions = LineOptions()
                        .withLatLngs(latLngs)
                        .withLineColor("#ffffff")
                        .withLineJoin(Property.LINE_JOIN_ROUND)
                        .withLineWidth(6f)
                    previewLines.add(lineManagerPrimary.create(lineOptions))
                }
            }
        })
        // Highlights one road segment and zooms to it. Only the last selected line is deleted
        // before the new one is created, and the new one is also added to previewLines so
        // clearPreviewLines removes it.
        viewModel.selectedSegmentEvent.observe(this, Observer { event ->
            val segment = event?.take() ?: return@Observer
            val latLngs = segment.points.map { LatLng(it.lat, it.lng) }
            val lineOptions = LineOptions()
                .withLatLngs(latLngs)
                .withLineColor("#ffffff")
                .withLineJoin(Property.LINE_JOIN_ROUND)
                .withLineWidth(6f)
            selectedLine?.let {
                lineManagerPrimary.delete(it)
            }
            selectedLine = lineManagerPrimary.create(lineOptions)
            previewLines.add(selectedLine!!)
            // The extra right and bottom padding keeps the segment clear of the panels drawn over
            // the map.
            setMapLatLngBounds(segment.points.map { it.asLatLng() }, paddingRight = 400, paddingBottom = 400)
        })
    }

    /**
     * Collapses the sheet on cancel, and switches the panels for the display mode. ELEVATION hides
     * the summary and the segment container. ROAD_SEGMENTS hides the whole elevation section. NONE
     * restores the summary and shows the charts only if elevation data exists.
     */
    private fun observeRouteDisplayMode() {
        viewModel.cancelEvent.observe(this, Observer { event ->
            if (event?.take() != null) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        })
        viewModel.editMode.observe(this, Observer { mode ->
            TransitionManager.beginDelayedTransition(findViewById<CoordinatorLayout>(R.id.coordinatorLayout))
            when (mode) {
                RouteDisplayMode.ELEVATION -> {
                    setRouteSummaryVisible(false)
                    setRoadSegmentsVisible(false)
                    setRoadSegmentsChartVisibility(false, true)
                    setElevationSectionVisible(true)
                    setElevationVisibility(true)
                }
                RouteDisplayMode.ROAD_SEGMENTS -> {
                    setRouteSummaryVisible(false)
                    setElevationSectionVisible(false)
                    // Passing true hides the elevation section itself, not only the chart inside
                    // it.
                    setElevationVisibility(false, true)
                    setRoadSegmentsVisible(true)
                    setRoadSegmentsChartVisibility(true, false)
                }
                RouteDisplayMode.NONE -> {
                    setElevationSectionVisible(false)
                    // Both NONE calls need hasElevationData to be set.
                    setElevationVisibility(viewModel.hasElevationData.value!!)
                    setRoadSegmentsVisible(false)
                    setRoadSegmentsChartVisibility(viewModel.hasElevationData.value!!, false)
                    setRouteSummaryVisible(true)
                }
                else -> {
                }
            }
        })
    }

    /**
     * Shows each message in a long snackbar raised above the map's overlays, with an OK action
     * that dismisses it.
     */
    private fun observeSnackbar() {
        viewModel.snackbarMessage.observe(this, Observer { message ->
            val snackbar = Snackbar.make(
                findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                message,
                Snackbar.LENGTH_LONG
            )
            snackbar.view.elevation = 30f
            snackbar.setAction(resourceProvider.getString(R.string.ok)) { snackbar.dismiss() }
            snackbar.show()
        })
    }

    /**
     * Zooms the map to the whole focused route once per refresh event.
     */
    private fun observeFitRoute() {
        viewModel.routeRefreshEvent.observe(this, Observer { event ->
            if (event?.take() != null) {
                fitRouteBounds()
            }
        })
    }

    /**
     * Creates the road segments chart with empty segment lists and connects its callbacks to the
     * view model: focusing, surfaces loaded, explanation requests, and the buttons that refit the
     * route. observeExtraInfoAvailable provides the real segments later.
     */
    private fun setupRoadSegmentsFragment() {
        val onSegmentFocusedListener = object : SegmentFocusListener {
            override fun onSegmentFocused(roadSegment: Segment) {
                viewModel.selectRoadSegment(roadSegment)
            }
        }
        // Returning to start and end leaves editing and shows the whole route again.
        val onGoStartEnd = View.OnClickListener {
            viewModel.cancelEditing()
            fitRouteBounds()
        }
        val onShowExplanation = object : ExplanationListener {
            override fun onShowExplanation(explanation: String) {
                viewModel.explain(explanation)
            }
        }
        val onSurfacesLoaded = object : SegmentsListener {
            override fun onSegments(segments: List<Segment>) {
                viewModel.selectSurfaceSegments(segments)
            }
        }
        val onViewSegments = object : ViewSegmentsListener {
            override fun onClicked() {
                fitRouteBounds()
                clearPreviewLines()
            }
        }
        roadSegmentsFragment =
            RoadSegmentsChartFragment(
                listOf(),
                listOf(),
                appPrefStore,
                resourceProvider,
                onSurfacesLoaded,
                onSegmentFocusedListener,
                onViewSegments,
                onGoStartEnd,
                onShowExplanation,
                true
            )
        val transaction = supportFragmentManager.beginTransaction()
        // Replacing drops a fragment the system restored into the container on recreation.
        transaction.replace(R.id.roadSegmentsChartContainer, roadSegmentsFragment!!)
        transaction.commit()

        findViewById<FragmentContainerView>(R.id.roadSegmentsChartContainer).visibility = View.VISIBLE
    }

    /**
     * Wires the elevation chart. Picking a value uses its x as an index into the focused route,
     * places or moves one marker there, shows the formatted elevation and centres the map on that
     * point. The chart allows drag highlighting but no scaling or pinch zoom.
     */
    private fun setupElevationChart() {
        findViewById<LineChart>(R.id.elevChart).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // Relies on chart x being the route point index set in observeElevation. The !!
                // assumes the chart always supplies an entry.
                val point = viewModel.getRouteInFocus()[e!!.x.toInt()]
                val latLng = LatLng(point.lat, point.lng)

                // The marker is created once and afterwards only moved, so repeated picks do not
                // stack symbols.
                if (elevationMarker == null) {
                    val markerOptions = SymbolOptions()
                        .withLatLng(latLng)
                        .withIconImage("route_detail")
                        .withIconSize(.8f)
                    elevationMarker = symbolManager.create(markerOptions)
                } else {
                    elevationMarker!!.latLng = latLng
                    symbolManager.update(elevationMarker)
                }

                findViewById<TextView>(R.id.elevText).text = viewModel.formatElevation(e.y)
                findViewById<TextView>(R.id.elevText).visibility = View.VISIBLE

                val position = CameraPosition.Builder()
                    .target(latLng)
                    .zoom(mapboxMap.cameraPosition.zoom)
                    .build()
                mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(position))

                // Clears the view model's focus after the chart drives the map to a point.
                viewModel.clearFocus()
            }

            override fun onNothingSelected() {}
        })

        val elevChart = findViewById<LineChart>(R.id.elevChart)
        elevChart.description.setEnabled(false)
        elevChart.setTouchEnabled(true)
        elevChart.isHighlightPerDragEnabled = true
        elevChart.isDragEnabled = true
        elevChart.setScaleEnabled(false)
        elevChart.setPinchZoom(false)
        elevChart.setDrawGridBackground(false)
        // Highlights can still follow a drag when the finger is up to 300 away from the nearest
        // value.
        elevChart.maxHighlightDistance = 300f

        val xAxis = elevChart.xAxis
        xAxis.setEnabled(true)
        xAxis.setAxisLineColor(Color.LTGRAY)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setGridColor(0)
        xAxis.setDrawGridLines(false)

        val yAxis = elevChart.axisLeft
        yAxis.setTypeface(ResourcesCompat.getFont(this, R.font.rubikmedium))
        yAxis.setLabelCount(5, false)
        yAxis.setTextColor(Color.GRAY)
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        yAxis.setDrawAxisLine(true)
        yAxis.setGridColor(Color.LTGRAY)
        yAxis.enableGridDashedLine(10f, 10f, 0f)
        yAxis.setAxisLineColor(Color.LTGRAY)

        elevChart.axisRight.setEnabled(false)
        elevChart.legend.setEnabled(false)

        elevChart.animateXY(500, 500)

        elevChart.invalidate()
        elevChart.notifyDataSetChanged()
    }

    /**
     * Fits the camera to the focused route with fixed paddings. Routes of fewer than two points
     * are left alone because they have no extent to fit.
     */
    private fun fitRouteBounds() {
        if (viewModel.getRouteInFocus().size < 2) return
        val latLngs = viewModel.getRouteInFocus().map { LatLng(it.lat, it.lng) }
        setMapLatLngBounds(latLngs, 100, 100, 600, 600)
    }

    /**
     * Loads a saved route only when both an id and a firebase id are present. A missing id, read
     * as -1, is passed as null.
     */
    private fun readIntentExtras() {
        if (intent.hasExtra("id") && intent.hasExtra("firebase_id")) {
            viewModel.loadRoute(intent.getLongExtra("id", -1).takeUnless { it == -1L }, intent.getStringExtra("firebase_id"))
        }
        // Points read from a GPX file by the routes list start the route.
        intent.getParcelableArrayListExtra<LatLng>("coords")?.let { coords ->
            viewModel.applyRoadSegments(coords.map { PointForRoute.createJustWithLatLng(it.latitude, it.longitude) })
        }
    }

    /**
     * Copies a segment's points, color, width and join so it can be recreated in another line
     * manager. Other properties, such as opacity, are not copied.
     */
    private fun copyLineOptions(lineToMove: Line) =
        LineOptions()
            .withLatLngs(lineToMove.latLngs)
            .withLineColor(lineToMove.lineColor)
            .withLineWidth(lineToMove.lineWidth)
            .withLineJoin(lineToMove.lineJoin)

    /**
     * Builds the dark outline for a segment: the same points, 8.5 wide, round joins. It is drawn
     * under the 6-wide green line.
     */
    private fun createBorderLineOptions(lineOptions: LineOptions): LineOptions {
        return LineOptions()
            .withLatLngs(lineOptions.latLngs)
            .withLineColor("#1E7A4F")
            .withLineWidth(8.5f)
            .withLineJoin(Property.LINE_JOIN_ROUND)
    }

    /**
     * Deletes the elevation marker if there is one and nulls the field, so the next chart pick
     * creates a fresh symbol.
     */
    private fun removeElevationMarker() {
        elevationMarker?.let {
            symbolManager.delete(it)
            elevationMarker = null
        }
    }

    /**
     * Deletes each preview line from the primary manager.
     */
    private fun clearPreviewLines() {
        for (polyline in previewLines) {
            lineManagerPrimary.delete(polyline)
        }
    }

    /**
     * Draws one route segment: border first, then the green line, then arrows along it, and once
     * there are three or more segments, moves the one before the newest to the secondary manager.
     * Arrows are cleared first, even for empty input, so only the latest segment carries arrows.
     */
    private fun drawRouteOnMap(waySegments: List<PointForRoute>) {
        arrowSymbolManager.deleteAll()

        // An empty list draws nothing but still leaves the arrows cleared.
        if (waySegments.isEmpty()) return

        val latLngs = waySegments.map { LatLng(it.lat, it.lng) }

        val polylineOptions = LineOptions()
            .withLatLngs(latLngs)
            .withLineColor("#34D187")
            .withLineWidth(6f)
            .withLineJoin(Property.LINE_JOIN_ROUND)
        borderLines.add(lineManagerPrimary.create(createBorderLineOptions(polylineOptions)))
        polylines.add(lineManagerPrimary.create(polylineOptions))

        val waySegmentsPoints: List<Point> = waySegments.map { it.asMapboxPoint() }
        drawArrowsAlongRoute(waySegmentsPoints)

        // Older segments move to the lower line layer so the newest one stays on top
        if (polylines.size > 2) {
            Timber.d("Moving border")
            // With 3 segments, index 1 is moved. The newest, index 2, stays in lineManagerPrimary.
            val lineToMove = polylines[polylines.size - 2]
            val previousBordersOptions = copyLineOptions(lineToMove)

            lineManagerPrimary.delete(lineToMove)
            lineManagerSecondary.create(previousBordersOptions)
        }

        // Refreshes the start marker, since the first segment may have just been added.
        updateStartMarker()
    }

    /**
     * Keeps exactly one start marker at the first point of the first drawn segment. With no
     * segments, every symbol is deleted. Otherwise the marker is rebuilt only when its position
     * differs. Rebuilding deletes all symbols first, so lettered A/B markers are removed too.
     */
    private fun updateStartMarker() {
        if (polylines.isEmpty()) {
            symbolManager.deleteAll()
            startMarker = null
            Timber.d("Marker: delete")
        } else {
            // wrap() brings the longitude into range before comparing, so for example 190 compares
            // as -170.
            val startPoint = polylines.first()
                .latLngs
                .first()
                .wrap()
            if (startMarker == null ||
                startPoint.latitude != startMarker!!.latLng.latitude ||
                startPoint.longitude != startMarker!!.latLng.longitude
            ) {
                val markerOptions = SymbolOptions()
                    .withLatLng(LatLng(startPoint.latitude, startPoint.longitude))
                    .withIconImage("start")
                    .withIconSize(1.3f)

                symbolManager.deleteAll()
                startMarker = symbolManager.create(markerOptions)
                Timber.d("Marker: make")
            }
        }
    }

    /**
     * Showing makes the elevation section and its hide button visible. Hiding removes only the
     * button and any chart marker, and leaves the section itself to setElevationVisibility.
     */
    private fun setElevationSectionVisible(visible: Boolean) {
        if (visible) {
            findViewById<Button>(R.id.hideElevationBtn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.elevationSection).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.hideElevationBtn).visibility = View.GONE
            removeElevationMarker()
        }
    }

    /**
     * Showing reveals the fragment's cancel button and container. Hiding unbinds its pager and
     * clears the segment highlights on the map.
     */
    private fun setRoadSegmentsVisible(visible: Boolean) {
        if (visible) {
            roadSegmentsFragment?.revealCancelButton()
            findViewById<FragmentContainerView>(R.id.roadSegmentsChartContainer).visibility = View.VISIBLE
        } else {
            roadSegmentsFragment?.unbindPager()
            clearPreviewLines()
        }
    }

    /**
     * With elevation possible, the chart, both labels and the section are shown. Otherwise the
     * chart, labels and picked value are hidden, and the section is hidden only when
     * insufficientInfo is true. Example: (false) keeps an empty section visible, and (false, true)
     * removes it.
     */
    private fun setElevationVisibility(elevationPossible: Boolean, insufficientInfo: Boolean = false) {
        if (elevationPossible) {
            findViewById<LineChart>(R.id.elevChart).visibility = View.VISIBLE
            findViewById<TextView>(R.id.elevUpText).visibility = View.VISIBLE
            findViewById<TextView>(R.id.elevDownText).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.elevationSection).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.elevText).visibility = View.GONE
            findViewById<LineChart>(R.id.elevChart).visibility = View.GONE
            findViewById<TextView>(R.id.elevUpText).visibility = View.GONE
            findViewById<TextView>(R.id.elevDownText).visibility = View.GONE
            if (insufficientInfo) {
                findViewById<LinearLayout>(R.id.elevationSection).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.elevationSection).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Visible shows the container with the fragment's main content hidden. Not visible either
     * hides the whole container (hideContainer) or shows the fragment's main content. Example:
     * ELEVATION mode passes (false, true) and the container disappears.
     */
    private fun setRoadSegmentsChartVisibility(visible: Boolean, hideContainer: Boolean) {
        if (visible) {
            findViewById<FragmentContainerView>(R.id.roadSegmentsChartContainer).visibility = View.VISIBLE
            roadSegmentsFragment?.setMainContentVisible(false)
        } else {
            if (hideContainer) {
                findViewById<FragmentContainerView>(R.id.roadSegmentsChartContainer).visibility = View.GONE
            } else {
                roadSegmentsFragment?.setMainContentVisible(true)
            }
        }
    }

    /**
     * Enters drawing controls. The zoom buttons step by one level clamped to the map's limits, the
     * touch interceptor becomes visible so onTouch receives map touches, and the stop button
     * appears after the start button has finished hiding. Example: zoom 21.6 with max 22 steps to
     * 22, not 22.6.
     */
    private fun setupZoomButtons() {
        findViewById<MaterialCardView>(R.id.zoomLayout).visibility = View.VISIBLE
        val minZoom = mapboxMap.minZoomLevel
        val maxZoom = mapboxMap.maxZoomLevel
        findViewById<ImageView>(R.id.zoomInBtn).setOnClickListener {
            val currentZoom = mapboxMap.cameraPosition.zoom
            val newZoom = min(max(minZoom, currentZoom + 1), maxZoom)
            setMapZoom(newZoom)
        }
        findViewById<ImageView>(R.id.zoomOutBtn).setOnClickListener {
            val currentZoom = mapboxMap.cameraPosition.zoom
            val newZoom = min(max(minZoom, currentZoom - 1), maxZoom)
            setMapZoom(newZoom)
        }
        findViewById<View>(R.id.mapViewTouchInterceptor).visibility = View.VISIBLE
        findViewById<FloatingActionButton>(R.id.startDrawingFab).hide(object : FloatingActionButton.OnVisibilityChangedListener() {
            override fun onHidden(fab: FloatingActionButton?) {
                findViewById<FloatingActionButton>(R.id.stopDrawingFab).show()
            }
        })
    }

    /**
     * Reverses setupZoomButtons: zoom card and interceptor gone, so the map takes touches directly
     * again, and the start button returns once the stop button has hidden.
     */
    private fun hideZoomControls() {
        findViewById<MaterialCardView>(R.id.zoomLayout).visibility = View.GONE
        findViewById<View>(R.id.mapViewTouchInterceptor).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.stopDrawingFab).hide(object : FloatingActionButton.OnVisibilityChangedListener() {
            override fun onHidden(fab: FloatingActionButton?) {
                findViewById<FloatingActionButton>(R.id.startDrawingFab).show()
            }
        })
    }

    /**
     * Changes only the zoom and keeps the current camera target.
     */
    private fun setMapZoom(newZoom: Double) {
        val currentTarget = mapboxMap.cameraPosition.target
        val position = CameraPosition.Builder()
            .target(LatLng(currentTarget.latitude, currentTarget.longitude))
            .zoom(newZoom)
            .build()
        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(position))
    }

    /**
     * Shows or removes the summary section.
     */
    private fun setRouteSummaryVisible(visible: Boolean) {
        findViewById<ConstraintLayout>(R.id.routeSummarySection).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Opens a grid of five map types. Picking one sends its id to setMapStyle and closes the
     * dialog. The id then returns through mapStyleEvent to observeMapType. The grid has four
     * columns, so the fifth type wraps to a second row. The adapter also gets the current map
     * style.
     */
    private fun showMapTypeDialog() {
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_map_type, null)
        val mapRecyclerView = dialogLayout.findViewById<RecyclerView>(R.id.mapRecyclerView)
        val dialog = DialogHelper.showCustomDialog(
            this, layoutInflater, resourceProvider.getString(R.string.menu_action_map_type), dialogLayout, null, true, false
        )
        dialog.show()

        val listener = object : MapTypeAdapter.OnMapTypeSelectedListener {
            override fun onMapTypeSelected(mapType: MapTypeAdapter.MapType) {
                viewModel.setMapStyle(mapType.id)

                dialog.dismiss()
            }
        }

        val normalMapType = MapTypeAdapter.MapType(
            "normal",
            resourceProvider.getString(R.string.map_style_normal),
            R.drawable.normal_map_preview,
            false
        )
        val satelliteMapType = MapTypeAdapter.MapType(
            "satellite",
            resourceProvider.getString(R.string.map_style_satellite),
            R.drawable.satellite_map_preview,
            false
        )
        val cycleMapType = MapTypeAdapter.MapType(
            "cycleosm",
            resourceProvider.getString(R.string.map_style_bike),
            R.drawable.cycling_free_preview,
            false
        )
        val cycleProMapType = MapTypeAdapter.MapType(
            "thunder_cycle",
            resourceProvider.getString(R.string.map_style_bike_pro),
            R.drawable.cycling_pro_preview,
            true
        )
        val hikingMapType = MapTypeAdapter.MapType(
            "thunder_hiking",
            resourceProvider.getString(R.string.map_style_hiking),
            R.drawable.hiking_map_preview,
            true
        )
        val mapTypes = listOf(normalMapType, cycleMapType, cycleProMapType, hikingMapType, satelliteMapType)

        mapRecyclerView.layoutManager = GridLayoutManager(this, 4)
        val adapter = MapTypeAdapter(this, mapTypes, viewModel.mapStyle)
        adapter.setListener(listener)
        mapRecyclerView.adapter = adapter
    }

    /**
     * Builds a pace list for the activity type, with the view model's selected pace label. Both
     * cycling types share the biking paces. The when covers all four types, which compiles only
     * while ActivityType has exactly these values.
     */
    private fun createPaceAdapter(
        activityType: ActivityType,
        walkingPaces: List<String>,
        runningPaces: List<String>,
        bikingPaces: List<String>
    ): PaceAdapter {
        val paceAdapter =
            PaceAdapter(this, viewModel.getSelectedPaceLabel(), ArrayList())

        when (activityType) {
            ActivityType.WALKING -> paceAdapter.addAll(walkingPaces)
            ActivityType.RUNNING -> paceAdapter.addAll(runningPaces)
            ActivityType.ROAD_CYCLING -> paceAdapter.addAll(bikingPaces)
            ActivityType.MOUNTAIN_BIKING -> paceAdapter.addAll(bikingPaces)
        }

        return paceAdapter
    }

    /**
     * Shows the pace picker for an activity. Choosing an icon switches the activity type and its
     * default pace in the view model, recolors the icons and rebuilds the list. A list tap selects
     * that pace and closes the dialog. The custom button closes it and opens the custom pace
     * dialog.
     */
    @SuppressLint("InflateParams")
    private fun showPaceDialog(
        walkingPaces: List<String>,
        runningPaces: List<String>,
        bikingPaces: List<String>,
        activityType: ActivityType
    ) {
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_select_pace, null)
        val selectedPaceText: TextView = dialogLayout.findViewById(R.id.customPaceText)
        val pacesListView = dialogLayout.findViewById<ListView>(R.id.pacesLv)
        var paceAdapter = createPaceAdapter(activityType, walkingPaces, runningPaces, bikingPaces)
        pacesListView.adapter = paceAdapter

        val walkActivityIcon: ImageView = dialogLayout.findViewById(R.id.activity_walk_icon)
        val runActivityIcon: ImageView = dialogLayout.findViewById(R.id.activity_run_icon)
        val bikeActivityIcon: ImageView = dialogLayout.findViewById(R.id.activity_cycle_icon)
        val mountainBikeActivityIcon: ImageView = dialogLayout.findViewById(R.id.activity_mountain_bike_icon)

        updateActivityIconColors(
            walkActivityIcon,
            runActivityIcon,
            bikeActivityIcon,
            mountainBikeActivityIcon,
            activityType
        )

        val onActivityIconClicked = View.OnClickListener { icon ->
            selectedPaceText.visibility = View.GONE

            // Only the four icon ids reach this listener. Any other id throws.
            val newActivityType = when (icon.id) {
                R.id.activity_cycle_icon -> ActivityType.ROAD_CYCLING
                R.id.activity_mountain_bike_icon -> ActivityType.MOUNTAIN_BIKING
                R.id.activity_run_icon -> ActivityType.RUNNING
                R.id.activity_walk_icon -> ActivityType.WALKING
                else -> throw RuntimeException("Unknown activity")
            }

            viewModel.setActivityType(newActivityType)
            viewModel.setDefaultPaceForActivity()

            updateActivityIconColors(
                walkActivityIcon,
                runActivityIcon,
                bikeActivityIcon,
                mountainBikeActivityIcon,
                newActivityType
            )

            when (newActivityType) {
                ActivityType.WALKING -> paceAdapter.addAll(walkingPaces)
                ActivityType.RUNNING -> paceAdapter.addAll(runningPaces)
                ActivityType.ROAD_CYCLING -> paceAdapter.addAll(bikingPaces)
                ActivityType.MOUNTAIN_BIKING -> paceAdapter.addAll(bikingPaces)
            }

            // A new adapter replaces the list's adapter, so the rows shown are the ones for the
            // new activity.
            paceAdapter = createPaceAdapter(newActivityType, walkingPaces, runningPaces, bikingPaces)
            pacesListView.adapter = paceAdapter
        }

        val icons: List<ImageView> = listOf(
            walkActivityIcon,
            runActivityIcon,
            bikeActivityIcon,
            mountainBikeActivityIcon
        )
        for (icon in icons) {
            icon.setOnClickListener(onActivityIconClicked)
        }

        val dialog = AlertDialog.Builder(this).create()
        dialog.setView(dialogLayout)
        val dismissButton = dialogLayout.findViewById<View>(R.id.btnOkay)
        val customPaceButton = dialogLayout.findViewById<View>(R.id.customPaceBtn)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        dismissButton.setOnClickListener { dialog.dismiss() }
        customPaceButton.setOnClickListener {
            dialog.cancel()
            // The custom field is prefilled only when the current pace is not among the listed
            // ones, that is, when it was custom.
            val customPace =
                if (paceAdapter.isSelectedPaceAbsent()) viewModel.getPaceValueLabel() else null

            showCustomPaceDialog(activityType, customPace)
        }

        // The tapped row position is what selectPace receives, so row order has to match the list
        // the view model expects for the activity.
        pacesListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            viewModel.selectPace(position)

            dialog.dismiss()
        }
        pacesListView.choiceMode = ListView.CHOICE_MODE_SINGLE

        // A current pace missing from the list is shown as custom text above it.
        if (paceAdapter.isSelectedPaceAbsent()) {
            selectedPaceText.text = paceAdapter.selectedPace
            selectedPaceText.visibility = View.VISIBLE
        } else {
            selectedPaceText.visibility = View.GONE
        }
    }

    /**
     * Starts the Mapbox place search with no history, at most 10 results and, when a location is
     * known, a bias towards it. The request code comes from the view model, so onActivityResult
     * can tell which location the result is for.
     */
    private fun startPlaceSearchActivity(requestCode: Int) {
        val accessToken = resourceProvider.getString(R.string.mapbox_access_token)

        val options = PlaceOptions.builder()
        options.backgroundColor(Color.parseColor("#EEEEEE"))
        options.toolbarColor(Color.parseColor("#34D187"))
        options.statusbarColor(Color.parseColor("#34D187"))
        options.historyCount(0)
        options.limit(10)

        val currentLocation = getCurrentLocation(resourceProvider)
        if (currentLocation != null) {
            options.proximity(Point.fromLngLat(currentLocation.longitude, currentLocation.latitude))
        }

        val autoCompleteIntent = PlaceAutocomplete.IntentBuilder()
            .accessToken(accessToken)
            .placeOptions(options.build(2))
            .build(this)

        startActivityForResult(autoCompleteIntent, requestCode)

        mFirebaseAnalytics.logEvent("launched_location_search", null)
    }

    /**
     * Offers current location, map selection or search. The tapped index 0, 1 or 2, in that order,
     * goes to chooseLocation.
     */
    private fun showLocationOptionsDialog() {
        val options = arrayOf(
            resourceProvider.getString(R.string.current_location),
            resourceProvider.getString(R.string.select_on_map),
            resourceProvider.getString(R.string.menu_action_search)
        )
        DialogHelper.showChoiceDialog(
            this,
            layoutInflater,
            resourceProvider.getString(R.string.choose_location),
            options
        ) { _, which ->
            viewModel.chooseLocation(which)
        }
    }

    /**
     * Starts the tutorial for the current route mode. The "tutorial" single-use record is reset
     * first. When the key flag is set, the sequence uses that shared key. Otherwise it is keyed by
     * the mode as text, "0" or "1". Mode 0 points at the drawing buttons, snapping and mode
     * switch. Mode 1 points at the A/B content and mode switch.
     */
    private fun showTutorial(showTutorialKey: Boolean) {
        MaterialShowcaseView.resetSingleUse(this, "tutorial")
        val options = ShowcaseConfig()
        options.setDelay(250L)
        val builder = if (showTutorialKey) {
            MaterialShowcaseSequence(this).also {
                it.singleUse("tutorial")
            }
        } else {
            MaterialShowcaseSequence(this, viewModel.routeMode.value.toString())
        }
        builder.setConfig(options)

        if (viewModel.routeMode.value == 0) {
            builder.addSequenceItem(
                findViewById<LinearLayout>(R.id.bottomFabContainer),
                resourceProvider.getString(R.string.tutorial_draw_route),
                resourceProvider.getString(R.string.ok)
            )
            builder.addSequenceItem(
                findViewById<FloatingActionButton>(R.id.snapToRoadBtn),
                resourceProvider.getString(R.string.tutorial_snap_to_road),
                resourceProvider.getString(R.string.ok)
            )
            builder.addSequenceItem(
                findViewById<LinearLayout>(R.id.switchModeBtn),
                resourceProvider.getString(R.string.switch_to_ab_mode_desc),
                resourceProvider.getString(R.string.ok)
            )
        }

        if (viewModel.routeMode.value == 1) {
            builder.addSequenceItem(
                findViewById<LinearLayout>(R.id.aBModeConent),
                resourceProvider.getString(R.string.tutorial_ab_mode),
                resourceProvider.getString(R.string.ok)
            )
            builder.addSequenceItem(
                findViewById<LinearLayout>(R.id.switchModeBtn),
                resourceProvider.getString(R.string.switch_to_draw_mode_desc),
                resourceProvider.getString(R.string.ok)
            )
        }

        builder.start()
    }

    /**
     * Asks for a custom pace in the view model's speed unit, prefilled with customPace when given.
     * Confirmed input that parses as a number is sent to setPace.
     */
    private fun showCustomPaceDialog(
        activityType: ActivityType,
        customPace: String?
    ) {
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_custom_pace, null)
        val paceEditText = dialogLayout.findViewById<EditText>(R.id.paceEt)
        val unitText = dialogLayout.findViewById<TextView>(R.id.unitTv)

        val title = resourceProvider.getString(R.string.pace_custom)
        unitText.text = viewModel.getSpeedUnitLabel()

        if (customPace != null) {
            paceEditText.setText(customPace)
        }
        DialogHelper.showCustomDialog(this, layoutInflater, title, dialogLayout, View.OnClickListener {
            val paceString = paceEditText.text.toString()
            // Empty or unreadable input, such as a lone separator, reopens the dialog with the same
            // prefilled pace.
            if (paceString.toDoubleOrNull() == null) {
                showCustomPaceDialog(activityType, customPace)
            } else {
                viewModel.setPace(paceString.toDouble())
            }
        }, true)
    }

    /**
     * Asks for the route name, prefilled when the view model supplies a non-empty one. The typed
     * name goes to submitRouteName, and name errors return through routeNameError as a toast.
     */
    private fun showSaveRouteDialog(name: String) {
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_new_route, null)
        val nameEditText = dialogLayout.findViewById<EditText>(R.id.nameEt)

        if (name.isNotEmpty()) {
            nameEditText.setText(name)
        }

        DialogHelper.showCustomDialog(this, layoutInflater, resourceProvider.getString(R.string.save), dialogLayout, View.OnClickListener {
            val routeName = nameEditText.text.toString()
            viewModel.submitRouteName(routeName)
        }, true)
    }

    /**
     * Confirming the dialog calls resetRouteMode, which completes the mode switch started by
     * requestRouteModeReset.
     */
    private fun showSwitchModeDialog() {
        DialogHelper.showOkDialog(
            this,
            layoutInflater,
            resourceProvider.getString(R.string.switch_mode),
            resourceProvider.getString(R.string.switch_mode_desc),
            View.OnClickListener { viewModel.resetRouteMode() },
            true
        )
    }

    /**
     * Shows a message with an OK button that does nothing beyond closing the dialog.
     */
    fun showErrorDialog(errorMessage: String) {
        DialogHelper.showOkDialog(
            this,
            layoutInflater,
            resourceProvider.getString(R.string.error),
            errorMessage,
            View.OnClickListener { }
        )
    }

    /**
     * Empties the tap list, so no live preview is drawn until the next committed point, and
     * refreshes the start marker.
     */
    fun resetDrawing() {
        tapPoints.clear()
        updateStartMarker()
    }

    fun hideLoading() {
        findViewById<LinearLayout>(R.id.loadingView).visibility = View.GONE
    }

    fun showLoading() {
        findViewById<LinearLayout>(R.id.loadingView).visibility = View.VISIBLE
    }

    fun openUpgrade() {
        startActivity(Intent(this, UpgradeActivity::class.java))
    }

    fun finishActivity() {
        finish()
    }

    /**
     * Every successful result with data is read as a place pick. The place geometry is cast to a
     * Point, passed to the view model with its request code, and the camera jumps there at zoom 14
     * with a 20 degree tilt. Cancelled or failed results do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            data ?: return

            val geometry: Point = PlaceAutocomplete.getPlace(data).geometry() as Point
            viewModel.onPlaceSelected(geometry, requestCode)

            val position = CameraPosition.Builder()
                .target(LatLng(geometry.latitude(), geometry.longitude()))
                .zoom(14.0)
                .tilt(20.0)
                .build()

            mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(position))
        }
    }

    /**
     * Greys all four icons, then colors only the selected activity's icon with the primary color.
     */
    private fun updateActivityIconColors(
        walkActivityIcon: ImageView,
        runActivityIcon: ImageView,
        bikeActivityIcon: ImageView,
        mountainBikeActivityIcon: ImageView,
        selected: ActivityType
    ) {
        val primaryColor = resourceProvider.getColor(R.color.colorPrimary)
        val unselectedColor =
            resourceProvider.getColor(R.color.activity_icon_unselected)
        walkActivityIcon.setColorFilter(unselectedColor)
        runActivityIcon.setColorFilter(unselectedColor)
        bikeActivityIcon.setColorFilter(unselectedColor)
        mountainBikeActivityIcon.setColorFilter(unselectedColor)

        when (selected) {
            ActivityType.WALKING -> walkActivityIcon.setColorFilter(primaryColor)
            ActivityType.RUNNING -> runActivityIcon.setColorFilter(primaryColor)
            ActivityType.ROAD_CYCLING -> bikeActivityIcon.setColorFilter(primaryColor)
            ActivityType.MOUNTAIN_BIKING -> mountainBikeActivityIcon.setColorFilter(primaryColor)
        }
    }

    /**
     * Picks the icon for each of the four activity types and sets the activity name from
     * CalorieCalculator.
     */
    private fun setActivityIcon(activityType: ActivityType) {
        val activityIconDrawable = when (activityType) {
            ActivityType.WALKING -> ContextCompat.getDrawable(this, R.drawable.ic_walk)
            ActivityType.RUNNING -> ContextCompat.getDrawable(this, R.drawable.ic_run)
            ActivityType.ROAD_CYCLING -> ContextCompat.getDrawable(this, R.drawable.ic_bike)
            ActivityType.MOUNTAIN_BIKING -> ContextCompat.getDrawable(this, R.drawable.ic_mountain_bike)
        }
        findViewById<AppCompatImageView>(R.id.activityIcon).setImageDrawable(activityIconDrawable)
        findViewById<TextView>(R.id.activityText).text =
            CalorieCalculator.activityName(activityType, resourceProvider)
    }

    /**
     * Switches the card to A/B mode: A/B content shown, drawing content, save and undo hidden, the
     * switch button offers drawing mode, and the button row goes after the snap button has hidden.
     * Then the mode's tutorial runs.
     */
    private fun showAbModeContent() {
        TransitionManager.beginDelayedTransition(findViewById<CoordinatorLayout>(R.id.coordinatorLayout))
        findViewById<LinearLayout>(R.id.aBModeConent).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.drawModeContent).visibility = View.GONE
        findViewById<ImageView>(R.id.otherModeIcon)
            .setImageDrawable(resourceProvider.getDrawable(R.drawable.ic_draw))
        findViewById<TextView>(R.id.otherModeName).text =
            resourceProvider.getString(R.string.draw_mode)
        findViewById<LinearLayout>(R.id.saveBtn).visibility = View.GONE
        findViewById<LinearLayout>(R.id.undoBtn).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.snapToRoadBtn).hide(object : FloatingActionButton.OnVisibilityChangedListener() {
            override fun onHidden(fab: FloatingActionButton?) {
                findViewById<LinearLayout>(R.id.bottomFabContainer).visibility = View.GONE
            }
        })
        showTutorial(false)
    }

    /**
     * Switches the card to drawing mode, the reverse of showAbModeContent, then runs the drawing
     * tutorial.
     */
    private fun showDrawModeContent() {
        findViewById<LinearLayout>(R.id.drawModeContent).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.aBModeConent).visibility = View.GONE
        findViewById<ImageView>(R.id.otherModeIcon)
            .setImageDrawable(resourceProvider.getDrawable(R.drawable.ic_a_b_mode))
        findViewById<TextView>(R.id.otherModeName).text =
            resourceProvider.getString(R.string.a_b_mode)
        findViewById<LinearLayout>(R.id.bottomFabContainer).visibility = View.VISIBLE
        findViewById<FloatingActionButton>(R.id.snapToRoadBtn).show()
        findViewById<LinearLayout>(R.id.saveBtn).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.undoBtn).visibility = View.VISIBLE
        showTutorial(false)
    }

    /**
     * Sends the device location to the view model. If none is available, it shows an error and
     * cancels the pending selection.
     */
    private fun useCurrentLocation() {
        val location = getCurrentLocation(resourceProvider)
        if (location == null) {
            showErrorDialog(resourceProvider.getString(R.string.failed_to_get_current_location))
            viewModel.resetSelection()
        } else {
            viewModel.updateLocation(location)
        }
    }
}
