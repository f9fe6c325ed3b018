// Stand-in for the Mapbox annotation plugin; see Annotations.kt.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/**
 * Only opacity changes here; the plugin's Line also sets its points, colour, width and join.
 */
public class Line extends Annotation {
    private final List<LatLng> latLngs;
    private final String lineColor;
    private final float lineWidth;
    private final String lineJoin;
    private float lineOpacity;

    Line(long id, List<LatLng> latLngs, String lineColor, float lineWidth, String lineJoin, float lineOpacity) {
        super(id);
        this.latLngs = latLngs;
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.lineJoin = lineJoin;
        this.lineOpacity = lineOpacity;
    }

    public List<LatLng> getLatLngs() { return latLngs; }
    public String getLineColor() { return lineColor; }
    public float getLineWidth() { return lineWidth; }
    public String getLineJoin() { return lineJoin; }
    public float getLineOpacity() { return lineOpacity; }
    public void setLineOpacity(float lineOpacity) { this.lineOpacity = lineOpacity; }
}
