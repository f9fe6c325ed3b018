package com.belrenor.fitness.findarun.domain.pathutil;

import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public class DistanceCalculator {

    // Mean earth radius in metres
    private static final double EARTH_RADIUS = 6371009.0;

    /**
     * @return The central angle between the two points in radians, treating the earth as a sphere.
     */
    static double centralAngle(LatLng from, LatLng to){
        return centralAngleRadians(Math.toRadians(from.getLatitude()),Math.toRadians(from.getLongitude()),
                Math.toRadians(to.getLatitude()),Math.toRadians(to.getLongitude()));
    }

    public static double distanceBetween(PointForRoute from, PointForRoute to){
      return distanceMeters(from.asLatLng(),to.asLatLng());

    }

    public static double distanceMeters(LatLng from, LatLng to){

        // Arc length is angle times radius: 0.001 rad × 6371009 m ≈ 6371 m.
        return centralAngle(from, to) * EARTH_RADIUS;
    }

    /**
     * @return The initial bearing from one point to the other in degrees, wrapped to [-180, 180].
     */
    public static double initialBearing(LatLng from, LatLng to){

            double lat1 = Math.toRadians(from.getLatitude());
            double long1 = Math.toRadians(from.getLongitude());
            double lat2 = Math.toRadians(to.getLatitude());
            double long2 = Math.toRadians(to.getLongitude());

            double deltaLong = long2 - long1;

            double y = Math.sin(deltaLong) * Math.cos(lat2);
            double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLong);
            // atan2 returns -π to π; the result is wrapped so it stays within -180 to 180 degrees.
            return GeoMath.INSTANCE.wrapToRange(Math.toDegrees(Math.atan2(y, x)), -180.0, 180.0);
        }

    /**
     * @param points the locations on the earth whose path length is measured.
     * @return The sum of the distances between consecutive points in metres,
     * i.e. the total distance of the route from the start to the end
     */

    public static double totalDistance(List<PointForRoute> points){
        // Fewer than two points give 0; a null list throws.
        if (points.size() < 2) return 0;
        // previous point in radians, starting with the first point of the list
        double v2LastLat = Math.toRadians(points.get(0).getLat());
        // getLng returns a boxed Double, so a null longitude throws here.
        double v2LastLng = Math.toRadians(points.get(0).getLng());
        double distance = 0;
        // current point in radians
        double v2CurrentLat;
        double v2CurrentLng;
        double radianDistance;

        // The first iteration pairs the first point with itself, adding a zero angle.
        for (PointForRoute p: points) {
            v2CurrentLat = Math.toRadians(p.getLat());
            v2CurrentLng = Math.toRadians(p.getLng());
            radianDistance = centralAngleRadians(v2LastLat, v2LastLng, v2CurrentLat, v2CurrentLng);

            v2LastLat = v2CurrentLat;
            v2LastLng = v2CurrentLng;
            // Angles are summed in radians and scaled by the radius once, after the loop.
            distance += radianDistance;
        }
        return distance * EARTH_RADIUS;

    }

    private static double centralAngleRadians(double lat1, double lng1, double lat2, double lng2) {
        double deltaOfLng = lng1 - lng2;
        return GeoMath.INSTANCE.angleFromHaversine(GeoMath.INSTANCE.centralAngle(lat1, lat2, deltaOfLng));
    }
}
