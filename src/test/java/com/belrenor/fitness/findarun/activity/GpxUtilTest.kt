/*
 * Robolectric round trip for GpxUtil. Export writes a GPX file in the cache and returns a
 * FileProvider URI, and parse reads the points back through the content resolver.
 */
package com.belrenor.fitness.findarun.activity

import android.app.Application
import android.os.Environment
import org.robolectric.RuntimeEnvironment
import com.mapbox.mapboxsdk.geometry.LatLng
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.belrenor.fitness.findarun.forgetLastTestsFiles
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GpxUtilTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = forgetLastTestsFiles()

    @Test
    fun exportThenParseGivesThePointsBack() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val points = listOf(LatLng(51.5, -0.12), LatLng(51.51, -0.13), LatLng(51.52, -0.11))
        val uri = GpxUtil.exportGpx(points, "Park <loop>", context)!!
        assertEquals("com.belrenor.fitness.findarun.fileprovider", uri.authority)
        // The file name keeps the raw < and >, while the XML name element is escaped.
        val file = File(context.cacheDir, "gpx/Park <loop>.gpx")
        assertTrue(file.readText().contains("<name>Park &lt;loop&gt;</name>"))

        assertEquals(points, GpxUtil.parseGpx(context.contentResolver, uri))
        // A null context makes export return null instead of throwing.
        assertNull(GpxUtil.exportGpx(points, "x", null))
    }

    @Test
    fun unreadableFileGivesNull() {
        val bad = File(context.cacheDir, "bad.gpx").apply { writeText("<gpx><trk><trkseg><trkpt lat=") }
        // A truncated document gives null rather than an exception or a partial list.
        assertNull(GpxUtil.parseGpx(context.contentResolver, android.net.Uri.fromFile(bad)))
    }
}
