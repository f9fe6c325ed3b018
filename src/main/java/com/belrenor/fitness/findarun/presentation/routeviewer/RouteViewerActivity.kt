/*
 * Shows one saved route on a map with its distance, time, calories, elevation chart and
 * road-segment chart, and acts as the RouteViewerView that RouteViewerPresenter drives through the
 * show, draw and open methods. onCreate injects dependencies, shows a loading dialog, sets up the
 * map, chart and bottom sheet, and hands itself to the presenter. Loading starts only in
 * onMapStyleReady, and observeRoute passes each loaded route back to the presenter and closes the
 * dialog. Navigation runs in two steps: fetchNavigationRoute stores a map-matched route, and
 * openNavigation later sends it on. Sharing also runs in two steps: a screenshot PNG is written to
 * the cache, then shareRouteScreenshot sends that file. Route lines and segment lines share
 * lineManagerPrimary, and the start and destination icons and the elevation marker share
 * symbolManager.
 */
package com.belrenor.fitness.findarun.presentation.routeviewer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.core.app.ActivityCompat
import androidx.appcompat.app.AlertDialog
import androidx.transition.TransitionManager
import android.view.ViewGroup
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import timber.log.Timber
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer


import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.api.matching.v5.MapboxMapMatching
import com.mapbox.api.matching.v5.models.MapMatchingResponse

import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.BitmapStacker
import com.belrenor.fitness.findarun.activity.CalorieCalculator.ActivityType
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.belrenor.fitness.findarun.roadinfo.ActivityFormatter
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.presentation.navigation.NavigationActivity
import com.belrenor.fitness.findarun.presentation.routemaker.RouteMakerActivity
import com.belrenor.fitness.findarun.presentation.upgrade.UpgradeActivity
import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.belrenor.fitness.findarun.map.MapActivity
import com.belrenor.fitness.findarun.roadsegments.ExplanationListener
import com.belrenor.fitness.findarun.roadsegments.RoadSegmentsChartFragment
import com.belrenor.fitness.findarun.roadsegments.Segment
import com.belrenor.fitness.findarun.roadsegments.SegmentFocusListener
import com.belrenor.fitness.findarun.roadsegments.SegmentsListener
import com.belrenor.fitness.findarun.roadsegments.ViewSegmentsListener
import com.belrenor.fitness.findarun.widget.DialogHelper
import com.crashlytics.android.Crashlytics
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.Line
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.services.android.navigation.v5.navigation.MapboxNavigation

import dagger.android.AndroidInjection


import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import javax.inject.Inject

/**
 * mapboxMap, lineManagerPrimary, lineManagerSecondary, symbolManager, initMap, setMapLatLngBounds
 * and drawArrowsAlongRoute are not declared here and are reached through MapActivity.
 */
class RouteViewerActivity : MapActivity(), RouteViewerView {

    /**
     * Set only in drawSegments. It stays null until segments are drawn, so the safe calls in
     * collapseRoadSegmentsChart and expandRoadSegmentsChart do nothing before then.
     */
    private var chartFragment: RoadSegmentsChartFragment? = null

    companion object {
        /**
         * Intent extra read as a Long by getRouteId. When it is missing, the -1 default is turned
         * into null.
         */
        val routeIdKey = "route_id"
        /**
         * Intent extra returned as a string by getRouteName.
         */
        val routeFirebaseIdKey = "route_firebase_id"
    }

    private var roadSegmentsFragment: RoadSegmentsChartFragment? = null

    /**
     * Each of these getters runs findViewById on every access instead of caching the view. They
     * only resolve after setContentView in onCreate and return null before it.
     */
    private val controlView get() = findViewById<ViewGroup>(R.id.controlView)
    private val estimatedTimeTextView get() = findViewById<TextView>(R.id.estimatedTimeTextView)
    private val totalDistanceValueTV get() = findViewById<TextView>(R.id.totalDistanceValueTV)
    private val carlorieBurnTextView get() = findViewById<TextView>(R.id.carlorieBurnTextView)
    private val nameTextView get() = findViewById<TextView>(R.id.nameTextView)
    private val startLocationTextView get() = findViewById<TextView>(R.id.startLocationTextView)
    private val elevEmptyStateText get() = findViewById<TextView>(R.id.elevEmptyStateText)
    private val elevChart get() = findViewById<LineChart>(R.id.elevChart)
    private val elevGainTextView get() = findViewById<TextView>(R.id.elevGainTextView)
    private val elevLossTextView get() = findViewById<TextView>(R.id.elevLossTextView)
    private val updateRouteSection get() = findViewById<View>(R.id.updateRouteSection)
    private val fabBackRouteViewer get() = findViewById<View>(R.id.fabBackRouteViewer)
    private val fabNavigateRouteViewer get() = findViewById<View>(R.id.fabNavigateRouteViewer)
    private val fabExitRouteViewer get() = findViewById<View>(R.id.fabExitRouteViewer)
    private val roadSegmentsChartContainer get() = findViewById<View>(R.id.roadSegmentsChartContainer)
    private val bottom_sheet get() = findViewById<View>(R.id.bottom_sheet)
    private val fabLayout get() = findViewById<View>(R.id.fabLayout)
    private val promotionView get() = findViewById<View>(R.id.promotionView)
    private val editBtn get() = findViewById<View>(R.id.editBtn)
    private val elevChartSection get() = findViewById<View>(R.id.elevChartSection)
    private val coreInfoSection get() = findViewById<View>(R.id.coreInfoSection)
    private val actionsSection get() = findViewById<View>(R.id.actionsSection)
    private val cancelBtn get() = findViewById<View>(R.id.cancelBtn)
    private val elevText get() = findViewById<TextView>(R.id.elevText)

    /**
     * Assigned in initBottomSheet during onCreate. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>
    @Inject
    lateinit var mPresenter: RouteViewerPresenter
    /**
     * The one map symbol for the elevation point picked on the chart, or null when none is shown.
     * addMarker creates it once and moves it after that, and the cancel button and
     * setElevationData delete it.
     */
    var elevationMarker: Symbol? = null
    @Inject
    lateinit var resourceProvider: ResourceProvider
    @Inject
    lateinit var appPrefStore: AppPreferences
    @Inject
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Created in captureRouteScreenshotDelayed and dismissed by the snapshot callback on both its
     * success and failure paths.
     */
    var preparingRouteDialog: AlertDialog? = null
    private var preparingNavigationDialog: AlertDialog? = null
    private var selectedSegmentPolyline: Line? = null
    /**
     * Created and shown in onCreate. The first emission seen by observeRoute dismisses it.
     */
    lateinit var loadingRouteDialog: AlertDialog
    /**
     * Assigned only in showUpdatingRouteDialog, so calling dismissUpdatingRouteDialog first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var updatingRouteDialog: AlertDialog
    /**
     * Rebuilt on every fetchNavigationRoute call after the previous session is destroyed, and
     * destroyed again in onDestroy. The isInitialized checks guard both places.
     */
    lateinit var navigationSession: MapboxNavigation
    lateinit var routeForNavigationResponse: DirectionsRoute
    /**
     * The exact coordinates sent to map matching, passed to NavigationActivity as JSON under
     * "points".
     */
    lateinit var originalPoints: List<Point>
    /**
     * Either "walking" or "cycling", as chosen by profileFor for the activity type.
     */
    lateinit var originalProfile: String

    /**
     * Holds every segment line drawn on the primary manager, including the highlighted one, so
     * clearSegmentPolylines can take them all off together.
     */
    private val segmentPolylines: MutableList<Line> = ArrayList()

    /**
     * Gives the presenter the activity itself wherever the view interface asks for a Context.
     */
    override val context: Context
        get() = this as Context

    /**
     * Takes a View so it can serve as a click handler. It logs the analytics event before handing
     * the tap to the presenter.
     */
    fun navigateClicked(view: View) {
        mFirebaseAnalytics.logEvent("clicked_navigation_button", null)
        mPresenter.onNavigateClicked()
    }

    // Animates the visibility changes that follow inside the control view
    private fun beginLayoutTransition() {
        TransitionManager.beginDelayedTransition(controlView)
    }

    /**
     * A null route is ignored. Otherwise the editor gets the "id" and "firebase_id" extras, and
     * finish() removes this screen, so pressing back in the editor does not return here.
     */
    override fun openRouteEditor(route: Route?) {
        route ?: return

        Intent(this, RouteMakerActivity::class.java).apply {
            putExtra("id", route.id)
            putExtra("firebase_id", route.firebaseId)
            startActivity(this)
        }
        finish()
    }

    override fun showEstimatedTimeUnavailable() {
        estimatedTimeTextView.text = resourceProvider.getString(R.string.not_available)
    }

    /**
     * Deletes every line recorded in segmentPolylines, the highlighted one included, from
     * lineManagerPrimary. The route and outline lines drawn by drawRoute are not in that list and
     * stay.
     */
    override fun clearSegmentPolylines() {
        segmentPolylines.forEach {
            lineManagerPrimary.delete(it)
        }
    }

    override fun showTotalDistance(totalDistance: String) {
        totalDistanceValueTV.text = totalDistance
    }

    /**
     * The route and the points are serialised with Gson into string extras. The profile is passed
     * as is. All three come from the last successful fetchNavigationRoute.
     */
    override fun openNavigation() {
        val intent = Intent(this, NavigationActivity::class.java)
        intent.putExtra("route", Gson().toJson(routeForNavigationResponse))
        val asString = Gson().toJson(originalPoints)
        intent.putExtra("points", asString)
        intent.putExtra("profile", originalProfile)
        startActivity(intent)
    }

    /**
     * Removes every line from both line managers and every symbol. That covers the route, its
     * outline, the segment lines, the start and destination icons and the elevation marker.
     */
    override fun refreshMap() {
        lineManagerSecondary.deleteAll()
        lineManagerPrimary.deleteAll()
        symbolManager.deleteAll()
    }

    /**
     * The OK listener is empty, so the dialog only closes.
     */
    override fun showNavigationStartError() {
        val errorStr = resourceProvider.getString(R.string.error)
        val messageStr = resourceProvider.getString(R.string.nav_start_error)
        DialogHelper.showOkDialog(this, layoutInflater, errorStr, messageStr, View.OnClickListener { })
    }

    /**
     * The snackbar is anchored to controlView and given elevation 30 so it draws above the other
     * views. Its OK action just dismisses it.
     */
    override fun showWarning(string: String) {
        val snackbar = Snackbar.make(controlView, string, Snackbar.LENGTH_LONG)
        snackbar.view.elevation = 30f
        snackbar.setAction(resourceProvider.getString(R.string.ok), View.OnClickListener { snackbar.dismiss() })
        snackbar.show()
    }

    override fun showUpdateFailed() {
        Toast.makeText(this, resourceProvider.getString(R.string.failed_update_route), Toast.LENGTH_LONG).show()
    }

    fun editClicked(view: View) {
        mPresenter.onEditClicked()
    }

    /**
     * The dialog is returned to the caller. Only the yes button reaches the presenter, through
     * onDeleteConfirmed, and cancel does nothing.
     */
    fun deleteClicked(view: View): AlertDialog {
        val title = getString(R.string.delete)
        val message = getString(R.string.sure_delete)
        return DialogHelper.showTwoButtonDialog(this, layoutInflater, title, message, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mPresenter.onDeleteConfirmed()
            }
        }, getString(R.string.yes), View.OnClickListener { }, getString(R.string.cancel))
    }

    fun exportClicked(view: View) {
        mPresenter.onExportClicked()
        mFirebaseAnalytics.logEvent("clicked_export_gpx_button", null)
    }

    fun shareClicked(view: View) {
        mPresenter.onShareClicked()
    }

    /**
     * Nothing happens when routeLiveData is null. Otherwise every value it emits while this
     * activity is active is passed to setRoutePoints.
     */
    fun updateRouteBtnClicked(view: View) {
        mPresenter.routeLiveData?.observe(this, Observer {
            mPresenter.setRoutePoints(it)
        })
    }

    /**
     * The calorie count is put into the calories_burned format string, and the label is made
     * visible in case it was hidden.
     */
    override fun showCalorieBurn(calories: Int) {
        carlorieBurnTextView.apply {
            text = resourceProvider.getFormattedString(R.string.calories_burned, calories)
            visibility = View.VISIBLE
        }
    }

    override fun showName(name: String?) {
        nameTextView.apply {
            text = name
        }
    }

    override fun showStartLocation(location: String?) {
        startLocationTextView.text = location
    }

    override fun showSegment(segment: Segment) {
        val latLngPoints = segment.points.map { LatLng(it.lat, it.lng) }
        var polylineOptions = LineOptions()
        polylineOptions = polylineOptions.withLatLngs(latLngPoints)
        polylineOptions.withLineColor("#ffffff")
        polylineOptions.withLineJoin("round")
        polylineOptions.withLineWidth(6f)
        // Only one segment stays highlighted: the previous highlight is taken off before the new
        // one is drawn. The new line is also kept in segmentPolylines so clearSegmentPolylines clears it
        // with the rest.
        selectedSegmentPolyline?.let { lineManagerPrimary.delete(it) }
        val polyline = lineManagerPrimary.create(polylineOptions)
        selectedSegmentPolyline = polyline
        // The !! asserts that the line manager returned a line. A null result throws here before
        // anything is added to the list.
        segmentPolylines.add(polyline!!)
        setMapLatLngBounds(segment.points.map { it.asLatLng() }, paddingRight = 400, paddingBottom = 400)
    }

    /**
     * Removes the earlier segment lines first, then draws each segment in the same white, 6-wide
     * style that showSegment uses. Each new line is recorded so the next clear removes it.
     */
    override fun drawSegmentPolylines(segments: List<Segment>) {
        clearSegmentPolylines()
        for (segment in segments) {
            val latLngPoints = segment.points.map { LatLng(it.lat, it.lng) }
            val polylineOptions = LineOptions()
            polylineOptions.withLatLngs(latLngPoints)
            polylineOptions.withLineColor("#ffffff")
            polylineOptions.withLineJoin("round")
            polylineOptions.withLineWidth(6f)
            segmentPolylines.add(lineManagerPrimary.create(polylineOptions))
        }
    }

    /**
     * Swaps the empty-state text for the chart and its gain and loss labels.
     */
    override fun showElevationChart() {
        elevEmptyStateText.visibility = View.GONE
        elevChart.visibility = View.VISIBLE
        elevGainTextView.visibility = View.VISIBLE
        elevLossTextView.visibility = View.VISIBLE
    }

    /**
     * Restores the core info, actions and elevation chart while keeping the segments container
     * visible. It then unbinds the fragments' pagers and removes the segment lines from the map.
     */
    override fun collapseRoadSegmentsChart() {
        setCoreInfoVisible(true)
        setElevationChartVisible(true)
        setRoadSegmentsChartVisible(true)
        chartFragment?.unbindPager()
        roadSegmentsFragment?.unbindPager()
        clearSegmentPolylines()
    }

    /**
     * Hides core info, actions and the elevation chart so the road-segments chart fills the
     * control view, and shows its cancel button.
     */
    override fun expandRoadSegmentsChart() {
        setCoreInfoVisible(false)
        setElevationChartVisible(false)
        setRoadSegmentsChartVisible(true)
        chartFragment?.revealCancelButton()
        mFirebaseAnalytics.logEvent("interacted_with_road_data_chart", null)
    }

    /**
     * Draws no line. It only fits the camera to the given points.
     */
    override fun drawPolyline(points: List<LatLng>) {
        setMapLatLngBounds(points)
    }

    /**
     * Converts the points to LatLng and fits the camera, passing paddings 100, 100, 500 and 800 in
     * setMapLatLngBounds's parameter order.
     */
    override fun fitCameraToPoints(points: List<Point>) {
        val latLngPoints = points.map { LatLng(it.latitude(), it.longitude()) }
        setMapLatLngBounds(latLngPoints, 100, 100, 500, 800)
    }

    override fun drawRoute(points: List<Point>) {
        val latLngPoints = points.map { LatLng(it.latitude(), it.longitude()) }
        val routeOptions = LineOptions()
        routeOptions.withLatLngs(latLngPoints)
        routeOptions.withLineColor("#34D187")
        routeOptions.withLineWidth(6f)
        routeOptions.withLineJoin("round")
        val outlineOptions = LineOptions()
        outlineOptions.withLatLngs(latLngPoints)
        outlineOptions.withLineColor("#1E7A4F")
        outlineOptions.withLineWidth(8.5f)
        outlineOptions.withLineJoin("round")
        lineManagerPrimary.create(outlineOptions)
        lineManagerPrimary.create(routeOptions)
        // Every existing symbol is removed before drawArrowsAlongRoute and the start and
        // destination icons run, so a redraw does not leave the old icons behind.
        symbolManager.deleteAll()
        drawArrowsAlongRoute(points)
        // With an empty list only the lines are created. With a single point, the start and
        // destination icons sit at the same place.
        if (points.isNotEmpty()) {
            val start = points.first()
            val startOptions = SymbolOptions()
            startOptions.withLatLng(LatLng(start.latitude(), start.longitude()))
            startOptions.withIconImage("start")
            startOptions.withIconSize(1.3f)
            symbolManager.create(startOptions)
            val destination = points.last()
            val destinationOptions = SymbolOptions()
            destinationOptions.withLatLng(LatLng(destination.latitude(), destination.longitude()))
            destinationOptions.withIconImage("destination")
            destinationOptions.withIconSize(1.3f)
            symbolManager.create(destinationOptions)
        }
    }

    /**
     * Shows or hides updateRouteSection.
     */
    override fun setMapVisible(shouldShow: Boolean) {
        if (shouldShow) {
            updateRouteSection.visibility = View.VISIBLE
        } else if (!shouldShow) {
            updateRouteSection.visibility = View.GONE
        }
    }

    /**
     * The bottom_sheet view must be a ConstraintLayout for the cast in findViewById to work. The
     * sheet starts collapsed, slide offsets are ignored, and only a change to the expanded state
     * reaches the presenter.
     */
    private fun initBottomSheet() {
        val bottomSheet = findViewById<ConstraintLayout>(R.id.bottom_sheet)
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        val listener = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    mPresenter.onBottomSheetExpanded()
                }
            }
        }
        bottomSheetBehavior.addBottomSheetCallback(listener)
    }

    override fun showCalorieBurnUnavailable() {
        val na = resourceProvider.getString(R.string.not_available)
        carlorieBurnTextView.text = na
    }

    /**
     * Inflates menu_view_route and returns true so the menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_view_route, menu)
        return true
    }

    /**
     * The presenter decides what each menu item does and returns whether it handled it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return mPresenter.onMenuItemSelected(item.itemId)
    }

    /**
     * Sets up the chart once, before it has data. A selected entry's x value is the index that
     * setElevationData gave the point, so toInt() returns the position in the elevation list.
     * Dragging moves the highlight, scaling and pinch zoom are off, and a touch selects an entry
     * within 300 of it. The right axis and the legend are hidden, and the left axis shows about 5
     * labels over dashed grey grid lines.
     */
    private fun initElevationChart() {
        val evChart = elevChart
        val selectionListener = object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, highlight: Highlight?) {
                // The !! throws if the chart reports a selection without an entry.
                mPresenter.onElevationPointSelected(e!!.x.toInt())
            }

            override fun onNothingSelected() {
            }
        }
        evChart.setOnChartValueSelectedListener(selectionListener)
        evChart.description.setEnabled(false)
        evChart.setTouchEnabled(true)
        evChart.setHighlightPerDragEnabled(true)
        evChart.setDragEnabled(true)
        evChart.setScaleEnabled(false)
        evChart.setPinchZoom(false)
        evChart.setDrawGridBackground(false)
        evChart.setMaxHighlightDistance(300f)

        val x = evChart.xAxis
        x.setEnabled(true)
        x.setAxisLineColor(Color.LTGRAY)
        x.setPosition(XAxis.XAxisPosition.BOTTOM)
        x.setGridColor(0)
        x.setDrawGridLines(false)

        val leftAxis = evChart.axisLeft
        leftAxis.setTypeface(ResourcesCompat.getFont(this, R.font.rubikmedium))
        leftAxis.setLabelCount(5, false)
        leftAxis.setTextColor(Color.GRAY)
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxis.setDrawAxisLine(true)
        leftAxis.setGridColor(Color.LTGRAY)
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        leftAxis.setAxisLineColor(Color.LTGRAY)

        val rightAxis = evChart.axisRight
        rightAxis.setEnabled(false)

        val l = evChart.legend
        l.setEnabled(false)

        evChart.animateXY(500, 500)
        evChart.invalidate()
        evChart.notifyDataSetChanged()
    }

    /**
     * Injection runs before super.onCreate so the fields are set before anything below uses them.
     * FLAG_LAYOUT_NO_LIMITS lets the window draw outside the normal screen bounds. The loading
     * dialog stays up until observeRoute receives its first value, and the route itself is only
     * requested once the map style is ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_viewer)

        val title = resourceProvider.getString(R.string.loading).capitalize()
        val message = getString(R.string.please_wait)
        loadingRouteDialog = DialogHelper.showTwoButtonDialog(this, layoutInflater, title, message, null, null, null, null, false)
        loadingRouteDialog.show()
        initMap(enableLocation = false)
        initElevationChart()

        fabBackRouteViewer.setOnClickListener {
            finishWithTransition()
        }
        // The navigate button starts navigation through the presenter.
        fabNavigateRouteViewer.setOnClickListener {
            mPresenter.startNavigation()
        }
        // The exit button goes through the same presenter call as navigateClicked but logs no
        // analytics event.
        fabExitRouteViewer.setOnClickListener {
            mPresenter.onNavigateClicked()
        }

        initBottomSheet()

        // onItemSelected receives this activity and is followed by onReset.
        mPresenter.apply {
            onItemSelected(this@RouteViewerActivity)
            onReset()
        }
    }

    /**
     * Returns the routeFirebaseIdKey extra, or null when the intent does not carry it.
     */
    override fun getRouteName(): String? = intent.getStringExtra(routeFirebaseIdKey)

    override fun moveCamera(point: LatLng) {

    }

    override fun closeScreen() {
        finish()
    }

    /**
     * Wraps each presenter callback in the listener type the fragment expects. The surface
     * segments are passed before the type segments, the opposite of this method's parameter order.
     * Replacing the fragment in the container discards any earlier chart, and the container is
     * then made visible.
     */
    override fun drawSegments(roadTypeSegments: List<Segment>, roadSurfaceSegments: List<Segment>) {
        val focusListener = object : SegmentFocusListener {
            override fun onSegmentFocused(roadSegment: Segment) {
                mPresenter.onSegmentFocused(roadSegment)
            }
        }

        val cancelClick = object : View.OnClickListener {
            override fun onClick(view: View?) {
                mPresenter.onCloseSegmentsClicked()
            }
        }

        val explanationListener = object : ExplanationListener {
            override fun onShowExplanation(explanation: String) {
                mPresenter.onShowExplanation(explanation)
            }
        }

        val segmentsListener = object : SegmentsListener {
            override fun onSegments(segments: List<Segment>) {
                mPresenter.onViewSegments(segments)
            }
        }

        val viewSegmentsListener = object : ViewSegmentsListener {
            override fun onClicked() {
                mPresenter.onSegmentsTabClicked()
            }
        }

        // The reference is kept so collapseRoadSegmentsChart and expandRoadSegmentsChart can bind and unbind
        // its pager later.
        chartFragment = RoadSegmentsChartFragment(roadSurfaceSegments, roadTypeSegments, appPrefStore, resourceProvider, segmentsListener, focusListener, viewSegmentsListener, cancelClick, explanationListener, true)
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.roadSegmentsChartContainer, chartFragment!!)
            commit()
        }
        roadSegmentsChartContainer.visibility = View.VISIBLE
    }

    /**
     * ActivityFormatter.formatDuration turns the inProgress value into display text, and the label
     * is made visible.
     */
    override fun showEstimatedTime(inProgress: Int) {
        val timerStr = ActivityFormatter.formatDuration(inProgress, resourceProvider)
        estimatedTimeTextView.apply {
            text = timerStr
            visibility = View.VISIBLE
        }
    }

    /**
     * Each call builds and shows a new dialog and overwrites the reference, so
     * dismissUpdatingRouteDialog only closes the most recent one.
     */
    override fun showUpdatingRouteDialog() {
        val title = resourceProvider.getString(R.string.loading).capitalize()
        val messageStr = getString(R.string.please_wait)
        updatingRouteDialog = DialogHelper.showTwoButtonDialog(this, layoutInflater, title, messageStr, null, null, null, null, false)
        updatingRouteDialog.show()
    }

    override fun dismissUpdatingRouteDialog() {
        updatingRouteDialog.dismiss()
    }

    /**
     * The bottom sheet and the floating buttons are hidden and the promotion view is shown, so the
     * capture contains only the map and the promotion view. Handler() binds to the calling
     * thread's looper, which runs the capture one second later.
     */
    override fun captureRouteScreenshotDelayed() {
        val title = getString(R.string.preparing_your_route)
        val message = getString(R.string.please_wait)
        preparingRouteDialog = DialogHelper.showTwoButtonDialog(this, layoutInflater, title, message, null, null, null, null, false)
        bottom_sheet.visibility = View.GONE
        fabLayout.visibility = View.GONE
        promotionView.visibility = View.VISIBLE

        // Gives the promotion view time to lay out before it is captured
        val handler = Handler()
        handler.postDelayed({
            captureRouteScreenshot()
        }, 1000)
    }

    /**
     * The map snapshot arrives asynchronously. The promotion view is drawn into an ARGB_8888
     * bitmap of its own size, combined with the snapshot by BitmapStacker using 0.5, and written
     * as a PNG to cacheDir/images. Both the success and IOException paths restore the hidden views
     * and dismiss the preparing dialog.
     */
    private fun captureRouteScreenshot() {
        mapboxMap.snapshot(object : MapboxMap.SnapshotReadyCallback {
            override fun onSnapshotReady(mapScreenshot: Bitmap) {
                try {
                    val bitmap = Bitmap.createBitmap(promotionView.width, promotionView.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    promotionView.draw(canvas)
                    val stackedBitmap = BitmapStacker.stackBitmaps(mapScreenshot, bitmap, 0.5)
                    val imagePath = File(cacheDir, "images")
                    // mkdirs creates the images directory if it is missing, so the file stream can
                    // be opened on the first share.
                    imagePath.mkdirs()
                    // This path (cacheDir/images/route_to_share.png) must match the file shareRouteScreenshot
                    // shares. Otherwise the chooser is offered a file that was never written.
                    val newFile = File(imagePath.toString() + "/route_to_share.png")
                    val fileIOStream = FileOutputStream(newFile)
                    // PNG is lossless, so Android ignores the quality value of 100.
                    stackedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileIOStream)
                    fileIOStream.close()
                    bottom_sheet.visibility = View.VISIBLE
                    fabLayout.visibility = View.VISIBLE
                    promotionView.visibility = View.GONE
                    preparingRouteDialog?.dismiss()
                } catch (e: IOException) {
                    mPresenter.onScreenshotFailed()
                    e.printStackTrace()
                    mFirebaseAnalytics.logEvent("failed_save_image_of_route", null)
                    bottom_sheet.visibility = View.VISIBLE
                    fabLayout.visibility = View.VISIBLE
                    promotionView.visibility = View.GONE
                    preparingRouteDialog?.dismiss()
                }
                // Runs after either branch. On failure the presenter therefore gets
                // onScreenshotFailed and then onScreenshotFinished.
                mPresenter.onScreenshotFinished()
            }
        })
    }

    /**
     * -1 is the default for a missing extra, so a route whose real id is -1 would also read as
     * null.
     */
    override fun getRouteId(): Long? {
        val routeId = intent.getLongExtra(routeIdKey, -1L)
        return if (routeId == -1L) null else routeId
    }

    override fun dismissPreparingNavigationDialog() {
        preparingNavigationDialog?.dismiss()
    }

    /**
     * Shows the dialog explicitly, and dismissPreparingNavigationDialog closes it.
     */
    override fun showPreparingNavigationDialog() {
        val title = getString(R.string.preparing_navigation)
        val message = getString(R.string.please_wait)
        preparingNavigationDialog = DialogHelper.showTwoButtonDialog(this, layoutInflater, title, message, null, null, null, null, false)
        preparingNavigationDialog!!.show()
    }

    /**
     * Plays the reverse activity transition when the platform supports it and otherwise just
     * finishes.
     */
    private fun finishWithTransition() {
        ActivityCompat.finishAfterTransition(this)
    }

    /**
     * Shows or hides the edit button.
     */
    override fun setEditVisible(isVisible: Boolean) {
        if (isVisible) {
            editBtn.visibility = View.VISIBLE
        } else if (!isVisible) {
            editBtn.visibility = View.GONE
        }
    }

    /**
     * The action bar is accessed with a safe call, so nothing happens when the activity has none.
     */
    override fun showActionBarTitle(title: String?) {
        // A null title leaves the action bar as it was.
        if (title != null) {
            supportActionBar?.title = title
        }
    }

    override fun showElevationChange(elevGainStr: String, elevLossStr: String) {
        elevGainTextView.text = elevGainStr
        elevLossTextView.text = elevLossStr
    }

    /**
     * The chooser intent carries the gpx MIME type, the subject and the stream URI.
     * FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI.
     */
    override fun shareGpx(uri: Uri?) {
        val intentBuilder = ShareCompat.IntentBuilder.from(this)
        intentBuilder.setType("application/gpx+xml")
        intentBuilder.setSubject(resourceProvider.getString(R.string.share_subject))
        intentBuilder.setStream(uri)
        intentBuilder.setChooserTitle(R.string.share_title)
        val intent = intentBuilder.createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(intent)
    }

    /**
     * Only non-null routes reach the presenter, but the loading dialog is dismissed on every
     * emission, so it also closes when the route cannot be found.
     */
    override fun observeRoute(liveData: LiveData<Route>) {
        liveData.observe(this, Observer { route ->
            if (route != null) {
                mPresenter.onRouteLoaded(route)
            }
            loadingRouteDialog.dismiss()
        })
    }

    /**
     * Opens UpgradeActivity without finishing this screen.
     */
    override fun openUpgradeScreen() {
        startActivity(Intent(this, UpgradeActivity::class.java))
    }

    /**
     * Each of these helpers starts a delayed transition on controlView first, so the visibility
     * change below is animated.
     */
    private fun setElevationChartVisible(isVisible: Boolean) {
        beginLayoutTransition()
        elevChartSection.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun setRoadSegmentsChartVisible(isVisible: Boolean) {
        beginLayoutTransition()
        roadSegmentsChartContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun setCoreInfoVisible(isVisible: Boolean) {
        beginLayoutTransition()
        coreInfoSection.visibility = if (isVisible) View.VISIBLE else View.GONE
        actionsSection.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Loading waits for the style because the route, icons and arrows can only be drawn on a map
     * whose style is ready.
     */
    override fun onMapStyleReady(style: Style) {
        mPresenter.loadRoute()
    }

    override fun showShareFailed() {
        DialogHelper.showOkDialog(this, layoutInflater, getString(R.string.error), getString(R.string.failed_to_share_route),
                View.OnClickListener { })
    }

    /**
     * The analytics event fires only while the actions section is visible, which is the first
     * selection since the detail view was last closed. A fresh cancel listener is set each time.
     * It removes the marker and restores core info, actions and the segments container.
     */
    override fun addMarker(point: Point, elevationStr: String) {
        if (actionsSection.visibility == View.VISIBLE) {
            mFirebaseAnalytics.logEvent("interacted_with_elevation_chart", null)
        }
        cancelBtn.setOnClickListener {
            elevationMarker?.let {
                symbolManager.delete(it)
                elevationMarker = null
            }
            beginLayoutTransition()
            cancelBtn.visibility = View.GONE
            coreInfoSection.visibility = View.VISIBLE
            actionsSection.visibility = View.VISIBLE
            elevText.visibility = View.GONE
            roadSegmentsChartContainer.visibility = View.VISIBLE
        }

        beginLayoutTransition()
        cancelBtn.visibility = View.VISIBLE
        coreInfoSection.visibility = View.GONE
        actionsSection.visibility = View.GONE
        roadSegmentsChartContainer.visibility = View.GONE

        // Worked case: the first selected point creates the marker, and later points move the same
        // symbol and push the change through symbolManager.update.
        val latLng = LatLng(point.latitude(), point.longitude())
        val marker = elevationMarker
        if (marker == null) {
            val customOptions = SymbolOptions()
            customOptions.withLatLng(latLng)
            customOptions.withIconImage("route_detail")
            customOptions.withIconSize(0.8f)
            elevationMarker = symbolManager.create(customOptions)
        } else {
            marker.setLatLng(latLng)
            symbolManager.update(elevationMarker)
        }
        elevText.apply {
            text = elevationStr
            visibility = View.VISIBLE
        }
        // The camera jumps, without animation, to centre on the point and keeps the current zoom.
        val positionBuilder = CameraPosition.Builder()
        positionBuilder.target(latLng)
        positionBuilder.zoom(mapboxMap.cameraPosition.zoom)
        val position = positionBuilder.build()
        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(position))
    }

    /**
     * Points at the same cacheDir/images/route_to_share.png that captureRouteScreenshot writes.
     * FileProvider.getUriForFile throws IllegalArgumentException when the authority does not match
     * a declared provider or the file lies outside its configured paths.
     */
    override fun shareRouteScreenshot() {
        val imagePath = File(cacheDir, "images")
        val newFile = File(imagePath, "route_to_share.png")
        val contentUri = FileProvider.getUriForFile(this, "com.belrenor.fitness.findarun.fileprovider", newFile)

        if (contentUri != null) {
            Intent().apply {
                action = Intent.ACTION_SEND
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The MIME type is taken from the content resolver for the provider URI rather
                // than fixed in code.
                setDataAndType(contentUri, contentResolver.getType(contentUri))
                putExtra(Intent.EXTRA_STREAM, contentUri)
                startActivity(Intent.createChooser(this, getString(R.string.pick_app_share_route)))
            }
            mFirebaseAnalytics.logEvent("shared_image_of_route", null)
        } else {
            mPresenter.onScreenshotFailed()
            mFirebaseAnalytics.logEvent("failed_get_image_of_route", null)
        }
    }

    // Map matching profile used when requesting the navigation route
    private fun profileFor(activity: ActivityType): String {
        // The when has no else, so it must cover every ActivityType value. Mountain biking is
        // matched with the walking profile, and only road cycling uses "cycling".
        return when (activity) {
            ActivityType.WALKING, ActivityType.RUNNING, ActivityType.MOUNTAIN_BIKING -> "walking"
            ActivityType.ROAD_CYCLING -> "cycling"
        }
    }

    /**
     * waypointIndices(0, coords.size − 1) marks only the first and last coordinates as waypoints.
     * For 25 coordinates that is indices 0 and 24, and the rest guide the match. The request asks
     * for steps, voice instructions and banner instructions, and only the first matching is used.
     */
    override fun fetchNavigationRoute(coords: List<Point>, activity: ActivityType) {
        val accessToken = resourceProvider.getString(R.string.mapbox_access_token)
        val profile = profileFor(activity)
        if (::navigationSession.isInitialized) navigationSession.onDestroy()
        navigationSession = MapboxNavigation(this, accessToken)
        val builder = MapboxMapMatching.builder()
        builder.baseUrl(NavigationActivity.matchingBaseUrl)
        builder.accessToken(accessToken)
        builder.waypointIndices(0, coords.size - 1)
        builder.coordinates(coords)
        builder.steps(true)
        builder.voiceInstructions(true)
        builder.bannerInstructions(true)
        builder.profile(profile)
        builder.build().enqueueCall(object : Callback<MapMatchingResponse> {
            override fun onFailure(call: Call<MapMatchingResponse>, throwable: Throwable) {
                // Transport failures go to Crashlytics. Both this path and an unsuccessful HTTP
                // response, or one with no matching, tell the presenter the route failed.
                Crashlytics.logException(throwable)
                mPresenter.onNavigationRouteFailed()
            }

            override fun onResponse(call: Call<MapMatchingResponse>, response: Response<MapMatchingResponse>) {
                // isNullOrEmpty covers both a missing body and a null or empty matchings list, so
                // the !! calls below only run when there is at least one matching.
                if (response.isSuccessful && !response.body()?.matchings().isNullOrEmpty()) {
                    val matchings = response.body()!!.matchings()!!
                    val route = matchings[0].toDirectionRoute()
                    // These three fields are set together and only here, on a successful response.
                    // openNavigation reads all of them, so calling it before this point throws
                    // UninitializedPropertyAccessException.
                    routeForNavigationResponse = route
                    originalPoints = coords
                    originalProfile = profile
                    mPresenter.onNavigationRouteReady()
                } else {
                    // Logs the error body for debugging before reporting the failure.
                    Timber.d(response.errorBody().toString())
                    mPresenter.onNavigationRouteFailed()
                }
            }
        })
    }

    /**
     * An existing marker is removed first, because its position belongs to the previous elevation
     * list. Each elevation becomes an entry whose x is its index: for example, [120.0, 125.5,
     * 123.0] becomes (0,120), (1,125.5) and (2,123).
     */
    override fun setElevationData(elevations: List<Double>) {
        elevationMarker?.let {
            symbolManager.delete(it)
            elevationMarker = null
            elevText.visibility = View.GONE
        }

        val values = elevations.mapIndexed { t, it ->
            Entry(t.toFloat(), it.toFloat())
        }

        val set1 = LineDataSet(values, "DataSet 1").apply {
            setMode(LineDataSet.Mode.CUBIC_BEZIER)
            setCubicIntensity(0.2f)
            setDrawFilled(true)
            setDrawCircles(false)
            setLineWidth(1.8f)
            setCircleRadius(4f)
            setCircleColor(Color.GRAY)
            setHighLightColor(Color.LTGRAY)
            setColor(resourceProvider.getColor(R.color.colorPrimary))
            setFillColor(resourceProvider.getColor(R.color.colorPrimary))
            setFillAlpha(20)
            setDrawHorizontalHighlightIndicator(false)
            // The filled area is drawn down to the left axis minimum, so the fill reaches the
            // bottom of the chart whatever the lowest elevation is.
            setFillFormatter { _, _ ->
                val axis = elevChart.axisLeft
                axis.axisMinimum
            }
        }

        val gradientData = LineData(set1).apply {
            setValueTypeface(ResourcesCompat.getFont(this@RouteViewerActivity, R.font.rubikmedium))
            setValueTextSize(9f)
            setDrawValues(false)
        }

        val chart = elevChart
        chart.setData(gradientData)

        // notifyDataSetChanged recomputes the axis ranges for the new data, and invalidate redraws
        // the chart.
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    /**
     * Destroys a navigation session created by fetchNavigationRoute. The isInitialized check skips
     * it when no route was ever requested.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::navigationSession.isInitialized) {
            navigationSession.onDestroy()
        }
    }
}
