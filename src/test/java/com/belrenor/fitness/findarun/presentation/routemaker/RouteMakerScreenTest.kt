/*
 * Drives the route maker screen under Robolectric against a local map-matching server. The tests
 * cover drawing by tapping the map, undo, snapping, saving, A-to-B routing between chosen places,
 * pace and map-style choices, and editing a stored route. Every test opens the screen through
 * open, which waits for the map's line manager and then fixes the camera so touch turns
 * coordinates into the same pixels each time. Expectations are read from the view model's LiveData
 * and from text views. Dialogs are found through ShadowDialog.getLatestDialog, so a dialog that
 * replaces another is detected by comparing identities.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.resource.AndroidResourceProvider
import com.belrenor.fitness.findarun.storedRoutes
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.belrenor.fitness.findarun.domain.pathutil.DistanceCalculator
import com.belrenor.fitness.findarun.roadinfo.ActivityFormatter
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.di.NetworkModule
import com.belrenor.fitness.findarun.forgetLastTestsFiles
import com.belrenor.fitness.findarun.idleUntil
import com.belrenor.fitness.findarun.prefs.SharedPrefsStore
import com.belrenor.fitness.findarun.presentation.upgrade.UpgradeActivity
import com.belrenor.fitness.findarun.roadsegments.RoadSegmentsChartFragment
import com.belrenor.fitness.findarun.sampleRoute
import com.belrenor.fitness.findarun.storeInRoom
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.MapMatchingServer

@RunWith(RobolectricTestRunner::class)
class RouteMakerScreenTest {
    private val server = MapMatchingServer.start()
    private val app = RuntimeEnvironment.getApplication()
    private val store = SharedPrefsStore(app)
    /**
     * Three points roughly 220 to 260 metres apart heading north, used as a route in several
     * tests; the first is also the simulated device location.
     */
    private val nodes = listOf(LatLng(51.5, -0.13), LatLng(51.502, -0.13), LatLng(51.504, -0.128))

    @Before
    fun setUp() {
        forgetLastTestsFiles()
        // Set before each test so the screen's network calls reach this server.
        System.setProperty(NetworkModule.ROUTING_URL_PROPERTY, server.url)
    }

    @After
    fun tearDown() = server.stop()

    private fun open(intent: Intent = Intent(app, RouteMakerActivity::class.java)): RouteMakerActivity {
        val activity = Robolectric.buildActivity(RouteMakerActivity::class.java, intent).setup().get()
        // Reading lineManagerPrimary fails until the map is ready, so runCatching turns the
        // attempt into a condition to poll.
        idleUntil { runCatching { activity.lineManagerPrimary }.isSuccess }
        // A fixed target and zoom make the projection from coordinates to pixels the same in every
        // test, and the taps depend on it.
        activity.mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder().target(LatLng(51.502, -0.128)).zoom(15.0).build()))
        return activity
    }

    private fun touch(view: View, latLng: LatLng, activity: RouteMakerActivity) {
        // Converts the coordinate to a pixel with the current camera, then sends a down and an up
        // 50 ms apart at that pixel so the view sees a tap.
        val p = activity.mapboxMap.projection.toScreenLocation(latLng)
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, p.x, p.y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, p.x, p.y, 0))
    }

    private fun draw(activity: RouteMakerActivity, points: List<LatLng>) {
        // Drawing must be switched on first. Only then does the touch-interceptor overlay appear,
        // and the taps go to it instead of to the map.
        activity.findViewById<View>(R.id.startDrawingFab).performClick()
        val overlay = activity.findViewById<View>(R.id.mapViewTouchInterceptor)
        assertEquals(View.VISIBLE, overlay.visibility)
        points.forEach { touch(overlay, it, activity) }
    }

    /**
     * Computes the expected label with the same formatter and distance calculation the screen
     * uses, so the assertion does not depend on the unit setting.
     */
    private fun distanceLabel(points: List<PointForRoute>) =
        ActivityFormatter.formatDistance(store, AndroidResourceProvider(app), DistanceCalculator.totalDistance(points))

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Fills the name into the save dialog now open and confirms it. */
    private fun confirmName(name: String) {
        // Uses whichever dialog opened last, so it must be called right after the step that opens
        // the save dialog.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.nameEt).setText(name)
        dialog.findViewById<View>(R.id.btnOkay).performClick()
    }

    /**
     * The predicate passed to storedRoutes accepts only a non-null, non-empty result.
     */
    private fun savedRoutes() = storedRoutes { !it.isNullOrEmpty() }

    @Test
    fun drawingTapsAddPointsTheStatsFollowAndUndoRemovesTheLast() {
        val activity = open()
        draw(activity, nodes)
        val route = activity.viewModel.routeBeingBuilt.value!!
        assertEquals(3, route.size)
        // Taps pass through pixel projection, so the stored coordinate is compared only to 1e-4
        // degrees.
        assertEquals(51.504, route.last().lat, 1e-4)
        assertEquals(distanceLabel(route), text(activity, R.id.distanceText))
        // The time comes from the default pace, and calories stay behind the pro label for a free
        // user.
        assertEquals("0h 2min", text(activity, R.id.timeText))
        assertEquals("— kcal (pro)", text(activity, R.id.calBurnText))

        // Undo removes only the last point, and the distance label follows the shorter route.
        activity.findViewById<View>(R.id.undoBtn).performClick()
        assertEquals(2, activity.viewModel.routeBeingBuilt.value!!.size)
        assertEquals(distanceLabel(activity.viewModel.routeBeingBuilt.value!!), text(activity, R.id.distanceText))

        // Snapping is for pro users; a free user is offered the upgrade.
        activity.findViewById<View>(R.id.snapToRoadBtn).performClick()
        assertEquals(UpgradeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun snappingReplacesTheDrawnTailWithDetailedPointsAndShowsElevationAndSurfaces() {
        store.setUserPro(true)
        val activity = open()
        // Paved road, a natural path, then paved road again.
        draw(activity, listOf(LatLng(51.5, -0.128), LatLng(51.502, -0.128), LatLng(51.504, -0.126), LatLng(51.504, -0.124)))
        // Snapping runs on the server; hasElevationData turning true signals that the snapped
        // points have replaced the drawn ones.
        activity.findViewById<View>(R.id.snapToRoadBtn).performClick()
        idleUntil { activity.viewModel.hasElevationData.value == true }
        assertTrue(activity.viewModel.routeBeingBuilt.value!!.none { it.missingExtraDetails() })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.elevChart).visibility)
        assertTrue(text(activity, R.id.elevUpText).endsWith("m"))
        // Surfaces are grouped into consecutive segments, so paved, natural, paved gives three
        // entries rather than two.
        assertEquals(listOf("paved", "natural", "paved"), activity.viewModel.surfaceSegments.value!!.map { it.name })
        // Once the points carry full details and the user is pro, calories are shown instead of
        // the pro label.
        assertNotEquals("— kcal (pro)", text(activity, R.id.calBurnText))

        // Focusing one segment and then another leaves one highlight on the map.
        val focus = activity.roadSegmentsFragment!!.onFocusOnSegmentClickedListener
        focus.onSegmentFocused(activity.viewModel.surfaceSegments.value!![0])
        // Counts the lines after the first focus; the second focus must replace that highlight
        // rather than add another.
        val lines = activity.lineManagerPrimary.annotations.size
        focus.onSegmentFocused(activity.viewModel.surfaceSegments.value!![1])
        assertEquals(lines, activity.lineManagerPrimary.annotations.size)
    }

    @Test
    fun recreatingTheScreenKeepsOneSegmentsChart() {
        val controller = Robolectric.buildActivity(RouteMakerActivity::class.java, Intent(app, RouteMakerActivity::class.java)).setup()
        // After recreation the fragment manager restores the chart, and the screen must not add a
        // second one on top of it.
        controller.recreate()
        assertEquals(1, controller.get().supportFragmentManager.fragments.filterIsInstance<RoadSegmentsChartFragment>().size)
    }

    @Test
    fun savingAsksForANameAndStoresTheRoute() {
        val activity = open()
        activity.findViewById<View>(R.id.saveBtn).performClick()
        // With nothing drawn, even a valid name is refused with a toast.
        confirmName("Nothing drawn")
        assertEquals("Add some points to the route before saving it.", ShadowToast.getTextOfLatestToast())

        draw(activity, nodes.take(2))
        activity.findViewById<View>(R.id.saveBtn).performClick()
        val first = ShadowDialog.getLatestDialog()
        // An empty name is refused by opening a new dialog, and the screen stays open.
        confirmName("")
        assertNotEquals(first, ShadowDialog.getLatestDialog())
        assertFalse(activity.isFinishing)
        confirmName("Morning run")
        // A valid name saves the route and closes the screen.
        assertTrue(activity.isFinishing)
        val saved = savedRoutes().single()
        assertEquals("Morning run", saved.name)
        assertEquals(2, saved.points.size)
        // A new save adds one to the saved-routes counter.
        assertEquals(1, store.getTotalNumRoutesSaved())
    }

    @Test
    fun withLocationAllowedTheMapStartsHereAndABModeRoutesFromHereToAMapPointThenToASearchedPlace() {
        // Permission and a GPS fix at the first node are in place before the screen opens, so the
        // screen can centre on the device.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5; longitude = -0.13 })
        val activity = Robolectric.buildActivity(RouteMakerActivity::class.java).setup().get()
        // The camera moves only once the location arrives, and runCatching covers the time before
        // the map exists.
        idleUntil { runCatching { activity.mapboxMap.cameraPosition.target == nodes.first() }.getOrDefault(false) }

        // Switching mode asks for confirmation. After OK, the mode value is 1 and two place rows
        // appear.
        activity.findViewById<View>(R.id.switchModeBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOkay).performClick()
        assertEquals(1, activity.viewModel.routeMode.value)
        val rows = activity.findViewById<RecyclerView>(R.id.locationsRecyclerView)
        idleUntil { rows.childCount == 2 }

        // Opens the choice list for a row and picks an option by index. In this test, option 0 is
        // the device's location, 1 a point picked on the map and 2 a place search.
        fun chooseFor(row: Int, option: Int) {
            rows.getChildAt(row).findViewById<View>(R.id.textInput).performClick()
            val choices = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.choices)
            choices.performItemClick(choices.getChildAt(option), option, option.toLong())
        }
        chooseFor(0, 1)
        // With option 1 chosen, a tap on the map marks the last node, and the add button must then
        // be shown to add it.
        touch(activity.findViewById(R.id.map), nodes.last(), activity)
        val addFab = activity.findViewById<View>(R.id.addLocationFab)
        assertTrue(addFab.isShown)
        addFab.performClick()

        chooseFor(1, 2)
        // Option 2 starts a place search for a result. The answer is a GeoJSON feature at
        // longitude -0.12, latitude 51.51, under the extra key the search screen returns.
        val search = shadowOf(activity).nextStartedActivityForResult
        val place = """{"type":"Feature","id":"place.1","text":"Market","place_name":"Market",
            "geometry":{"type":"Point","coordinates":[-0.12,51.51]},"properties":{},"center":[-0.12,51.51]}"""
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK,
            Intent().putExtra("com.mapbox.mapboxsdk.plugins.places.carmen_feature", place))

        // Once a route to the place is found, segment 0 is focused; it ends at the searched place
        // and the save bar appears.
        idleUntil { activity.viewModel.focusedSegmentIndex.value == 0 }
        assertEquals(51.51, activity.viewModel.getRouteInFocus().last().lat, 1e-6)
        assertNotEquals("0m", text(activity, R.id.distanceText))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.saveRouteLayout).visibility)

        // The first point becomes the device's location, and the route is found again from there.
        chooseFor(0, 0)
        // Polls until the recomputed route starts at the device's latitude while keeping the
        // searched end.
        idleUntil { activity.viewModel.getRouteInFocus().firstOrNull()?.lat == 51.5 }
        assertEquals(51.51, activity.viewModel.getRouteInFocus().last().lat, 1e-6)

        // In this mode saving goes through saveRouteBtn, and the stored route takes the confirmed
        // name.
        activity.findViewById<View>(R.id.saveRouteBtn).performClick()
        confirmName("To the market")
        assertEquals("To the market", savedRoutes().single().name)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun paceActivityAndMapStyleChoices() {
        val activity = open()
        draw(activity, nodes)
        val runTime = text(activity, R.id.timeText)
        // Picking the pace at index 3 must change the estimated time.
        activity.findViewById<View>(R.id.paceBtn).performClick()
        val paces = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.pacesLv)
        paces.performItemClick(paces.getChildAt(3), 3, 3)
        assertNotEquals(runTime, text(activity, R.id.timeText))

        activity.findViewById<View>(R.id.paceBtn).performClick()
        val paceDialog = ShadowDialog.getLatestDialog()
        // The walk icon changes the activity label at once while the pace dialog stays open.
        paceDialog.findViewById<View>(R.id.activity_walk_icon).performClick()
        assertEquals("Walk", text(activity, R.id.activityText))
        paceDialog.findViewById<View>(R.id.customPaceBtn).performClick()
        val custom = ShadowDialog.getLatestDialog()
        // OK with nothing typed is refused by opening a new dialog in place of the old one.
        custom.findViewById<View>(R.id.btnOkay).performClick()
        assertNotEquals(custom, ShadowDialog.getLatestDialog())
        val separatorOnly = ShadowDialog.getLatestDialog()
        // A lone decimal separator is refused the same way.
        separatorOnly.findViewById<EditText>(R.id.paceEt).setText(".")
        separatorOnly.findViewById<View>(R.id.btnOkay).performClick()
        assertNotEquals(separatorOnly, ShadowDialog.getLatestDialog())
        assertEquals("km/h", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.unitTv).text)
        // About 0.48 km at 5 km/h is about 5.8 minutes, so the label drops the fraction and reads
        // 0h 5min.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.paceEt).setText("5")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOkay).performClick()
        assertEquals("0h 5min", text(activity, R.id.timeText))

        // A pro-only style sends a free user to the upgrade screen.
        activity.viewModel.setMapStyle("thunder_cycle")
        assertEquals(UpgradeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // An allowed style becomes the source of web_map_layer.
        activity.viewModel.setMapStyle("satellite")
        assertEquals("satellite", activity.mapboxMap.style!!.getLayer("web_map_layer")!!.sourceId)
    }

    @Test
    fun anEditedRouteOpensWithItsPointsAndSavesBackAsAnUpdate() {
        // storeInRoom returns the ids of what it stored. The single id is passed in the intent so
        // the screen loads that route.
        val id = storeInRoom(sampleRoute("Edit me")).single()
        val activity = open(Intent(app, RouteMakerActivity::class.java).putExtra("id", id).putExtra("firebase_id", null as String?))
        // The sample route has four points, which the screen loads asynchronously.
        idleUntil { activity.viewModel.routeBeingBuilt.value!!.size == 4 }
        activity.findViewById<View>(R.id.saveBtn).performClick()
        // The save dialog is prefilled with the route's current name.
        assertEquals("Edit me", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.nameEt).text.toString())
        confirmName("Edited")
        idleUntil { savedRoutes().single().name == "Edited" }
        // Saving an edited route updates the row with the same id and does not count as a new
        // save.
        assertEquals(id, savedRoutes().single().id)
        assertEquals(0, store.getTotalNumRoutesSaved())
    }
}
