// Stand-in for the GPX parser library (not served here): reads the tracks, segments and points of
// a GPX file with Android's XmlPullParser.
package io.ticofab.androidgpxparser.parser

import android.util.Xml
import io.ticofab.androidgpxparser.parser.domain.Gpx
import io.ticofab.androidgpxparser.parser.domain.Track
import io.ticofab.androidgpxparser.parser.domain.TrackPoint
import io.ticofab.androidgpxparser.parser.domain.TrackSegment
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class GPXParser {
    fun parse(input: InputStream?): Gpx {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(input, null)
        val tracks = mutableListOf<Track>()
        var segments = mutableListOf<TrackSegment>()
        var points = mutableListOf<TrackPoint>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                // Only lat and lon of track points are read; elevation, time, waypoints and
                // routes, which the library parses, are dropped.
                XmlPullParser.START_TAG -> when (parser.name) {
                    "trk" -> segments = mutableListOf()
                    "trkseg" -> points = mutableListOf()
                    "trkpt" -> points.add(
                        TrackPoint(
                            parser.getAttributeValue(null, "lat").toDouble(),
                            parser.getAttributeValue(null, "lon").toDouble()
                        )
                    )
                }
                XmlPullParser.END_TAG -> when (parser.name) {
                    "trk" -> tracks.add(Track(segments))
                    "trkseg" -> segments.add(TrackSegment(points))
                }
            }
        }
        return Gpx(tracks)
    }
}
