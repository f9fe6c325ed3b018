/*
 * Writes coordinates to a GPX file shared as a content URI, and reads GPX content back into
 * coordinates. exportGpx builds one track with a single segment holding the points in list order
 * and saves it under the cache directory. parseGpx flattens all tracks and segments into one list.
 * Both return null rather than throwing when writing, reading or parsing fails.
 */
package com.belrenor.fitness.findarun.activity

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import com.mapbox.mapboxsdk.geometry.LatLng
import io.ticofab.androidgpxparser.parser.GPXParser
import io.ticofab.androidgpxparser.parser.domain.Gpx
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParserException

object GpxUtil {
    private fun getGpxDirectory(context: Context?): File {
        val file = File(context?.cacheDir, "gpx")
        // mkdirs returns false when the directory already exists as well as when it cannot be
        // made; the File is returned either way.
        if (!file.mkdirs()) {
            Log.e("GPXUtil", "Directory not created")
        }
        return file
    }

    private fun isExternalStorageMounted(): Boolean {
        val state: String = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state
    }

    fun exportGpx(points: List<LatLng>, routeName: String, context: Context?): Uri? {
        var trksegs = ""

        // Without mounted external storage or a context, no file is written and null comes back.
        if (isExternalStorageMounted() && context != null) {
            // The route name is escaped so that it cannot break the XML structure
            val trkpts = "<name>" + TextUtils.htmlEncode(routeName) + "</name><trkseg>\n"
            val sb = StringBuilder()
            sb.append(trkpts)

            for (point in points) {
                sb.append("<trkpt lat=\"${point.latitude}\" lon=\"${point.longitude}\"></trkpt>\n")
            }
            trksegs = sb.toString()

            try {
                // The file takes the unescaped route name; opening the writer with append false
                // replaces an earlier export of the same name.
                val file = File(getGpxDirectory(context), "$routeName.gpx")

                file.createNewFile()
                val buf = FileWriter(file, false)
                buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>")
                buf.append("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" creator=\"MapSource 6.15.5\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"  xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">")
                buf.append("<trk>\n")
                buf.append(trksegs)
                buf.append("</trkseg></trk></gpx>")
                buf.flush()
                buf.close()

                // The authority must match a FileProvider declared for the app whose paths cover
                // the gpx cache folder.
                return FileProvider.getUriForFile(
                    context,
                    "com.belrenor.fitness.findarun.fileprovider",
                    file
                )
            } catch (e: IOException) {
                Log.e("generateGfx", "Error Writting Path", e)
                return null
            }
        } else {
            return null
        }
    }

    fun parseGpx(contentResolver: ContentResolver?, uri: Uri): ArrayList<LatLng>? {
        val gpxParser = GPXParser()
        var parsedGpx: Gpx? = null
        try {
            val inputStream: InputStream? = contentResolver?.openInputStream(uri)
            parsedGpx = gpxParser.parse(inputStream)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }
        // A read or parse failure is only printed, leaving parsedGpx null.
        if (parsedGpx == null) return null
        return arrayListOf<LatLng>().apply {
            // Points from every track and segment are appended in file order, so separate segments
            // become one continuous list; routes and waypoints are not read.
            parsedGpx.tracks.forEach { track ->
                track.trackSegments.forEach { segment ->
                    addAll(segment.trackPoints.map { point ->
                        LatLng(point.latitude, point.longitude)
                    })
                }
            }
        }
    }
}
