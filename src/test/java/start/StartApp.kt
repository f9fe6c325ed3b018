/*
 * Starts the app under Robolectric in a single test, with the map-matching server and URL
 * properties set up as in the screen tests. Once the list or its empty view shows, the visible
 * texts are printed and the decor view is drawn into a PNG. NATIVE graphics mode is what makes
 * that drawing produce real pixels.
 */
package start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.di.NetworkModule
import com.belrenor.fitness.findarun.idleUntil
import com.belrenor.fitness.findarun.presentation.navigation.NavigationActivity
import com.belrenor.fitness.findarun.presentation.routeslist.RoutesListActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import server.MapMatchingServer

/**
 * The app's start as a device would do it, with Robolectric as the host: the stand-in map-matching
 * server runs on this machine, the app's settings point at it, the real App starts and the launcher
 * intent opens the routes list. It prints the texts on screen and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = MapMatchingServer.start()
        System.setProperty(NetworkModule.ROUTING_URL_PROPERTY, server.url)
        System.setProperty(NavigationActivity.MATCHING_URL_PROPERTY, server.url.removeSuffix("/"))
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage gives null when no launcher activity is registered, and then
        // an explicit ACTION_MAIN intent is used. buildActivity creates RoutesListActivity in
        // either case.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).setClass(app, RoutesListActivity::class.java)
        val activity = Robolectric.buildActivity(RoutesListActivity::class.java, launch).setup().get()
        // The stored routes (or the empty view) reach the screen from Room's background thread.
        idleUntil {
            activity.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE ||
                activity.findViewById<ViewGroup>(R.id.list).childCount > 0
        }

        println("Started ${app.javaClass.name}, showing ${activity.javaClass.simpleName}")
        printTexts(activity.window.decorView)

        val root = activity.window.decorView
        // The bitmap is sized to the decor view as setup() laid it out; createBitmap throws if the
        // width or height is 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and mkdirs creates target/screens if it
        // is missing.
        val file = File("target/screens/routes_list.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.path}")
        server.stop()
    }

    /**
     * Walks the views depth first and prints the text of every TextView that is not blank, buttons
     * included, indented by two spaces. A view that is not VISIBLE is skipped along with all its
     * children.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
