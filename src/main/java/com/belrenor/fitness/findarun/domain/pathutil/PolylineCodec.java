package com.belrenor.fitness.findarun.domain.pathutil;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Encodes and decodes encoded polyline strings.
 */
public class PolylineCodec {

    /**
     * Decode the provided polyline string into a list of latlng.
     * @param encoded A polyline path as a string.
     * @return The polyline encoded by the string.
     */
    public static List<LatLng> decode(String encoded) {
        int len = encoded.length();
        List<LatLng> path = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;

        while (index < len) {
            int result = 1;
            int shift = 0;
            int b;
            do {
                // Subtracting one extra per chunk, together with result starting at 1, cancels the
                // 0x20 continuation bits. The sum is left holding only the 5-bit chunks.
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // Lowest bit is the sign: "A" decodes to 1, "@" to -1. Values are deltas from the
            // previous point.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            result = 1;
            shift = 0;
            do {
                // A string that ends mid-value throws StringIndexOutOfBoundsException here.
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            // Coordinates are stored with five decimal places.
            path.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }

        return path;
    }

    /**
     * Encode the provided polyline.
     * @param polyline The polyline to encode.
     * @return A string describing the polyline.
     */
    public static String encode(List<LatLng> polyline) {
        StringBuffer result = new StringBuffer();
        long lastLat = 0;
        long lastLng = 0;

        // An empty list gives "". The first point is encoded relative to 0,0 and every later point
        // as a delta.
        for (LatLng point : polyline) {
            long late5 = Math.round(point.getLatitude() * 1e5);
            long lnge5 = Math.round(point.getLongitude() * 1e5);

            appendEncodedValue(late5 - lastLat, result);
            appendEncodedValue(lnge5 - lastLng, result);

            lastLat = late5;
            lastLng = lnge5;
        }

        return result.toString();
    }

    private static void appendEncodedValue(long value, StringBuffer stream) {
        // Shifting left and inverting negatives puts the sign in bit 0: 1 becomes 2, -1 becomes 1.
        long shifted = value << 1;
        if (value < 0) {
            shifted = ~shifted;
        }
        // Emits 5-bit chunks, lowest first, setting 0x20 on all but the last. Adding 63 keeps the
        // characters printable: 1 becomes "A".
        while (shifted >= 32) {
            stream.append(Character.toChars((int)((0x20 | (shifted & 0x1f)) + 63)));
            shifted >>= 5;
        }
        stream.append(Character.toChars((int)(shifted + 63)));
    }
}
