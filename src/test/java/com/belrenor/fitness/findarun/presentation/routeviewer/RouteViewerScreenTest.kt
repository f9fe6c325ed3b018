/*
 * Robolectric tests of RouteViewerActivity. Each test stores a sample route in Room and opens the
 * viewer on its id through open(). It then calls a handler directly, always passing the edit
 * button as the View, and checks the screen, the next started intent, a dialog, a file in the
 * cache dir or the routes left in Room. JUnit builds a new instance for every test, so each test
 * starts its own MapMatchingServer, points both URL properties at it in setUp and stops it in
 * tearDown.
 */
package com.belrenor.fitness.findarun.presentation.routeviewer

import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.storedRoutes
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.belrenor.fitness.findarun.di.NetworkModule
import com.belrenor.fitness.findarun.forgetLastTestsFiles
import com.belrenor.fitness.findarun.idleUntil
import com.belrenor.fitness.findarun.latestDialogTitle
import com.belrenor.fitness.findarun.presentation.navigation.NavigationActivity
import com.belrenor.fitness.findarun.presentation.routemaker.RouteMakerActivity
import com.belrenor.fitness.findarun.presentation.upgrade.UpgradeActivity
import com.belrenor.fitness.findarun.prefs.SharedPrefsStore
import com.belrenor.fitness.findarun.roadsegments.RoadSegmentsChartFragment
import com.belrenor.fitness.findarun.sampleRoute
import com.belrenor.fitness.findarun.storeInRoom
import com.github.mikephil.charting.charts.LineChart
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import server.MapMatchingServer

@RunWith(RobolectricTestRunner::class)
class RouteViewerScreenTest {
    private val server = MapMatchingServer.start()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        forgetLastTestsFiles()
        // The routing URL gets server.url as it is, while the matching URL gets it with any
        // trailing "/" removed.
        System.setProperty(NetworkModule.ROUTING_URL_PROPERTY, server.url)
        System.setProperty(NavigationActivity.MATCHING_URL_PROPERTY, server.url.removeSuffix("/"))
        // Reports external storage as mounted to any code that checks its state before writing
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * storeInRoom must give back exactly one id, since single() throws otherwise, and the viewer
     * reads the route through the routeIdKey extra. setup() takes the activity through create,
     * start, resume and visible, but the route's name reaches nameTextView only later, so open()
     * returns once idleUntil sees that text filled in.
     */
    private fun open(route: Route): RouteViewerActivity {
        val id = storeInRoom(route).single()
        val intent = Intent(app, RouteViewerActivity::class.java).putExtra(RouteViewerActivity.routeIdKey, id)
        val activity = Robolectric.buildActivity(RouteViewerActivity::class.java, intent).setup().get()
        idleUntil { activity.findViewById<TextView>(R.id.nameTextView).text.isNotEmpty() }
        return activity
    }

    private fun text(activity: RouteViewerActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheRouteItsStatsElevationAndRoadSurfaces() {
        SharedPrefsStore(app).setUserPro(true)
        val activity = open(sampleRoute("Hill loop", detailed = true))
        assertEquals("Hill loop", activity.supportActionBar!!.title)
        assertEquals("1.50km", text(activity, R.id.totalDistanceValueTV))
        assertEquals("0h 15min", text(activity, R.id.estimatedTimeTextView))
        assertEquals("120 kcal", text(activity, R.id.carlorieBurnTextView))
        assertEquals("High Street", text(activity, R.id.startLocationTextView))
        assertEquals(2, activity.lineManagerPrimary.annotations.size)

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.elevChart).visibility)
        assertEquals("12m", text(activity, R.id.elevGainTextView))
        assertEquals("0m", text(activity, R.id.elevLossTextView))
        val pages = activity.findViewById<ViewPager2>(R.id.viewPager).adapter!!
        assertEquals(2, pages.itemCount)

        // A tap on the chart marks that point's elevation on the map.
        val chart = activity.findViewById<LineChart>(R.id.elevChart)
        val time = SystemClock.uptimeMillis()
        // LineChart's onTouchEvent selects on a lone ACTION_UP, so no DOWN is needed. An x at the
        // chart's full width matches screenX of the last entry once the chart is laid out, so the
        // listener receives that entry and the map marks it.
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, chart.width.toFloat(), 10f, 0))
        assertEquals("24m", text(activity, R.id.elevText))
        assertTrue(activity.symbolManager.annotations.values.any { it.iconImage == "route_detail" })
    }

    @Test
    fun freeUsersGetACaloriePlaceholderAndTheUpgradeScreenForNavigation() {
        val activity = open(sampleRoute("Flat walk"))
        assertEquals("N/A", text(activity, R.id.carlorieBurnTextView))
        assertEquals(2, activity.lineManagerPrimary.annotations.size)
        activity.navigateClicked(activity.findViewById(R.id.editBtn))
        // nextStartedActivity removes the intent it returns from the queue. The free path starts
        // UpgradeActivity straight away, so no waiting is needed.
        assertEquals(UpgradeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun navigationForProUsersOpensTheNavigationScreenWithAMatchedRoute() {
        SharedPrefsStore(app).setUserPro(true)
        val activity = open(sampleRoute("To navigate"))
        activity.navigateClicked(activity.findViewById(R.id.editBtn))
        var next: Intent? = null
        // The navigation intent is started only after the route has been matched through the
        // server. The test therefore polls nextStartedActivity, which consumes what it returns,
        // until an intent appears.
        idleUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(NavigationActivity::class.java.name, next!!.component!!.className)
        assertEquals("walking", next!!.getStringExtra("profile"))
        assertTrue(next!!.getStringExtra("route")!!.contains("geometry"))
        assertTrue(next!!.getStringExtra("points")!!.contains("-0.126"))
    }

    @Test
    fun aRouteOffTheRoadNetworkCantStartNavigation() {
        SharedPrefsStore(app).setUserPro(true)
        // Adding 1 to every latitude moves the whole route about 111 km north, away from the roads
        // the server matches against, so starting navigation ends in the error dialog.
        val activity = open(sampleRoute("Far away").apply { points = points.map { PointForRoute(it.lat + 1, it.lng) } })
        activity.findViewById<View>(R.id.fabExitRouteViewer).performClick()
        idleUntil { latestDialogTitle() == "Error" }
        assertEquals("Couldn't start navigation for this route.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textViewContent).text)
    }

    @Test
    fun deleteAsksThenRemovesTheRouteAndClosesAndEditOpensTheMaker() {
        val doomed = open(sampleRoute("Doomed"))
        doomed.deleteClicked(doomed.findViewById(R.id.editBtn))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.negativeBtn).performClick()
        assertFalse(doomed.isFinishing)
        doomed.deleteClicked(doomed.findViewById(R.id.editBtn))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn).performClick()
        assertTrue(doomed.isFinishing)
        // The positive button finishes the viewer at once, but the route leaves Room later, so the
        // test polls until no route is stored.
        idleUntil { storedRoutes().isEmpty() }

        val kept = open(sampleRoute("Kept"))
        kept.editClicked(kept.findViewById(R.id.editBtn))
        val edit = shadowOf(kept).nextStartedActivity
        assertEquals(RouteMakerActivity::class.java.name, edit.component!!.className)
        // The maker receives the route's Room id in the "id" extra; -1 is only the fallback if
        // that extra is missing.
        assertEquals(storedRoutes().single().id, edit.getLongExtra("id", -1))
    }

    @Test
    fun exportWritesTheGpxAndShareWritesTheImageBothOfferedToShare() {
        val activity = open(sampleRoute("Export me"))
        // Export writes the route as GPX to cacheDir/gpx/<route name>.gpx and offers it through a
        // chooser.
        activity.exportClicked(activity.findViewById(R.id.editBtn))
        assertTrue(File(activity.cacheDir, "gpx/Export me.gpx").readText().contains("<trkpt lat=\"51.504\" lon=\"-0.126\">"))
        val gpxShare = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, gpxShare.action)

        activity.shareClicked(activity.findViewById(R.id.editBtn))
        // Runs the main looper's tasks that fall due within the next 2 s before the image file is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(File(activity.cacheDir, "images/route_to_share.png").length() > 0)
        val imageShare = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, imageShare.action)
    }

    @Test
    fun updateReplacesOldRoadDataWithTheServersAndShowsTheRouteOnce() {
        val old = sampleRoute("Old route", detailed = true).apply { points.forEach { it.roadType = "old_way"; it.surfaceType = "old_surface" } }
        val activity = open(old)
        activity.updateRouteBtnClicked(activity.findViewById(R.id.editBtn))
        // The update completes in the background, so the test waits until no stored point reports
        // hasElevationWithOldRoadInfo().
        idleUntil { storedRoutes().single().points.none { it.hasElevationWithOldRoadInfo() } }
        val points = storedRoutes().single().points.size
        assertTrue(points >= 4)

        // Once the viewer shows the updated route, its export and its segments panel hold it once.
        fun exported(): Int {
            activity.exportClicked(activity.findViewById(R.id.editBtn))
            // Splitting on "<trkpt" yields one piece more than there are track points. For
            // example, 4 points give 5 pieces and a count of 4.
            return File(activity.cacheDir, "gpx/Old route.gpx").readText().split("<trkpt").size - 1
        }
        // The viewer shows the new route some time after Room holds it, so the export is repeated
        // until its count differs from the old route's point count.
        idleUntil { exported() != old.points.size }
        // The count must equal the stored count and not a multiple of it, which shows the updated
        // points appear once.
        assertEquals(points, exported())
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is RoadSegmentsChartFragment })
    }
}
