// Stand-in for the Mapbox annotation plugin; see Annotations.kt.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Only position changes here; the plugin's Symbol also sets icon image, size, rotation.
 */
public class Symbol extends Annotation {
    private LatLng latLng;
    private final String iconImage;
    private final float iconSize;
    private final float iconRotate;

    Symbol(long id, LatLng latLng, String iconImage, float iconSize, float iconRotate) {
        super(id);
        this.latLng = latLng;
        this.iconImage = iconImage;
        this.iconSize = iconSize;
        this.iconRotate = iconRotate;
    }

    public LatLng getLatLng() { return latLng; }
    public void setLatLng(LatLng latLng) { this.latLng = latLng; }
    public String getIconImage() { return iconImage; }
    public float getIconSize() { return iconSize; }
    public float getIconRotate() { return iconRotate; }
}
