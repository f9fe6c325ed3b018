// Stand-in for the GPX parser library's domain classes (not served here).
package io.ticofab.androidgpxparser.parser.domain

class Gpx(val tracks: List<Track>)

class Track(val trackSegments: List<TrackSegment>)

class TrackSegment(val trackPoints: List<TrackPoint>)

class TrackPoint(val latitude: Double, val longitude: Double)
