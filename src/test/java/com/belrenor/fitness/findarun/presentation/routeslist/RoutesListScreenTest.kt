/*
 * Drives the routes list screen under Robolectric. The tests cover how a stored route is shown,
 * the free-route quota, the menu, the review prompt, an early upgrade offer and opening GPX files.
 * Each test first seeds Room or the shared preferences and then opens a fresh activity, because
 * the screen reads both when it is created. Where the screen starts another activity, nextScreen
 * reads the class name from the intent, so navigation is checked without running the target.
 */
package com.belrenor.fitness.findarun.presentation.routeslist

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.GpxUtil
import com.belrenor.fitness.findarun.forgetLastTestsFiles
import com.belrenor.fitness.findarun.idleUntil
import com.belrenor.fitness.findarun.latestDialogTitle
import com.belrenor.fitness.findarun.prefs
import com.belrenor.fitness.findarun.presentation.account.AccountActivity
import com.belrenor.fitness.findarun.presentation.routemaker.RouteMakerActivity
import com.belrenor.fitness.findarun.presentation.settings.SettingsActivity
import com.belrenor.fitness.findarun.presentation.upgrade.UpgradeActivity
import com.belrenor.fitness.findarun.prefs.SharedPrefsStore
import com.belrenor.fitness.findarun.sampleRoute
import com.belrenor.fitness.findarun.storeInRoom
import com.mapbox.mapboxsdk.geometry.LatLng
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class RoutesListScreenTest {

    @Before
    fun setUp() = forgetLastTestsFiles()

    private fun open() = Robolectric.buildActivity(RoutesListActivity::class.java).setup().get()

    /**
     * Takes the next started intent off the shadow's queue, so each call consumes one; it gives
     * null when nothing was started.
     */
    private fun nextScreen(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun aSavedRouteShowsInTheListWithTheFreeRoutesLeft() {
        storeInRoom(sampleRoute("Park loop"))
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Rows are filled asynchronously from Room, so the test waits for the first row to be laid
        // out.
        idleUntil { list.childCount == 1 }
        val row = list.getChildAt(0)
        assertEquals("Park loop", text(row, R.id.route_name_tv))
        // The sample route is expected to show as 1.50km and 0h 15min, with High Street as its
        // address.
        assertEquals("1.50km", text(row, R.id.route_distance_tv))
        assertEquals("0h 15min", text(row, R.id.route_time_tv))
        assertEquals("High Street", text(row, R.id.route_address_tv))
        assertEquals("Run", text(row, R.id.route_activity_tv))
        // Free users get four routes, so with one stored, three are left.
        assertEquals("3 free routes left", text(activity.window.decorView, R.id.freeRoutesLayoutTitle))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyView).visibility)

        // Tapping a row opens the route viewer.
        row.performClick()
        assertEquals(
            "com.belrenor.fitness.findarun.presentation.routeviewer.RouteViewerActivity",
            nextScreen(activity)
        )
    }

    @Test
    fun freeUsersGetFourRoutesThenTheUpgradeScreen() {
        // Three stored routes leave one free, and the new-route button still opens the maker.
        storeInRoom(sampleRoute("One"), sampleRoute("Two"), sampleRoute("Three"))
        var activity = open()
        idleUntil { activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount == 3 }
        assertEquals("1 free route left", text(activity.window.decorView, R.id.freeRoutesLayoutTitle))
        activity.findViewById<View>(R.id.new_fab).performClick()
        assertEquals(RouteMakerActivity::class.java.name, nextScreen(activity))

        // A fourth route uses up the quota. The screen is opened again so it counts four, and the
        // button now leads to the upgrade screen.
        storeInRoom(sampleRoute("Four"))
        activity = open()
        idleUntil { activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount == 4 }
        activity.findViewById<View>(R.id.new_fab).performClick()
        assertEquals(UpgradeActivity::class.java.name, nextScreen(activity))

        // The pro flag is read at the click, so setting it while the screen is open is enough to
        // reach the maker again.
        SharedPrefsStore(activity).setUserPro(true)
        activity.findViewById<View>(R.id.new_fab).performClick()
        assertEquals(RouteMakerActivity::class.java.name, nextScreen(activity))
    }

    @Test
    fun menusOpenSettingsUpgradeAndAccountForPro() {
        val activity = open()
        // A free user gets the free menu, in which the account item leads to the upgrade screen
        // just as the pro item does.
        assertEquals(R.menu.menu_routes_list_free, activity.mPresenter.menuResId)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_settings))
        assertEquals(SettingsActivity::class.java.name, nextScreen(activity))
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_pro))
        assertEquals(UpgradeActivity::class.java.name, nextScreen(activity))
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_account))
        assertEquals(UpgradeActivity::class.java.name, nextScreen(activity))

        SharedPrefsStore(activity).setUserPro(true)
        // menuResId follows the pro flag without the screen being reopened, and for pro users the
        // account item opens the account screen.
        assertEquals(R.menu.menu_routes_list_pro, activity.mPresenter.menuResId)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_account))
        assertEquals(AccountActivity::class.java.name, nextScreen(activity))
    }

    @Test
    fun reviewPromptAppearsAfterTenOpensAndTwoSavedRoutes() {
        // Ten recorded opens and two saved routes are enough for the review prompt to show on this
        // open.
        prefs.edit().putInt(SharedPrefsStore.PREFS_NUM_TIMES_OPENED_APP, 10)
            .putInt(SharedPrefsStore.PREF_TOTAL_NUM_ROUTES_SAVED, 2).commit()
        val activity = open()
        val card = activity.findViewById<View>(R.id.reviewPromptCard)
        assertEquals(View.VISIBLE, card.visibility)

        // A five-star rating thanks the user and hides the card, while a two-star rating shows the
        // sorry dialog.
        activity.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        activity.findViewById<View>(R.id.submit_rating_button).performClick()
        assertEquals("Thank you!", latestDialogTitle())
        assertEquals(View.GONE, card.visibility)

        activity.findViewById<RatingBar>(R.id.ratingBar).rating = 2f
        activity.findViewById<View>(R.id.submit_rating_button).performClick()
        assertEquals("Sorry to hear that", latestDialogTitle())

        // Dismissed for good: the next open shows no prompt.
        assertEquals(View.GONE, open().findViewById<View>(R.id.reviewPromptCard).visibility)
    }

    @Test
    fun laterHidesThePromptAndTheNinthOpenAfterTenDaysOffersUpgrade() {
        // Eight recorded opens, with the first open eleven days back (11 × 24 × 3600 × 1000 =
        // 950,400,000 ms). This open counts as the ninth, which is expected to start the upgrade
        // screen and leave the prompt hidden.
        prefs.edit().putInt(SharedPrefsStore.PREFS_NUM_TIMES_OPENED_APP, 8)
            .putLong(SharedPrefsStore.PREFS_FIRST_OPENED_DAY, System.currentTimeMillis() - 11L * 24 * 3600 * 1000).commit()
        val activity = open()
        assertEquals(UpgradeActivity::class.java.name, nextScreen(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.reviewPromptCard).visibility)

        // A pro user sees the prompt at once; "later" hides it.
        prefs.edit().putBoolean(SharedPrefsStore.PREF_PRO, true).commit()
        // The pro flag is written straight to the preferences, and the next open shows the prompt
        // even though no routes were saved.
        val pro = open()
        assertEquals(View.VISIBLE, pro.findViewById<View>(R.id.reviewPromptCard).visibility)
        // Later hides the card.
        pro.findViewById<View>(R.id.rate_later_button).performClick()
        assertEquals(View.GONE, pro.findViewById<View>(R.id.reviewPromptCard).visibility)
    }

    @Test
    fun gpxResultOpensTheRouteMakerOrShowsWhyNot() {
        val activity = open()
        // External storage is reported as mounted before exportGpx writes the two-point file whose
        // Uri is fed back below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val good = GpxUtil.exportGpx(listOf(LatLng(51.5, -0.13), LatLng(51.51, -0.12)), "walk", activity)
        // Request code 2 is the one this screen treats as a picked GPX file. A readable file opens
        // the route maker.
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, Intent().setData(good))
        val maker = shadowOf(activity).nextStartedActivity
        assertEquals(RouteMakerActivity::class.java.name, maker.component!!.className)
        // The route maker starts with the file's points.
        val route = Robolectric.buildActivity(RouteMakerActivity::class.java, maker).setup().get().viewModel.routeBeingBuilt.value!!
        assertEquals(listOf(51.5, 51.51), route.map { it.lat })

        // A result with no data Uri gives the open error.
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, Intent())
        assertEquals("Couldn't open the file", latestDialogTitle())

        // A truncated GPX document opens but cannot be parsed, which gives the read error instead.
        val bad = File(activity.cacheDir, "bad.gpx").apply { writeText("<gpx><trk><trkseg><trkpt") }
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, Intent().setData(Uri.fromFile(bad)))
        assertEquals("Couldn't read the file", latestDialogTitle())
    }
}
