/*
 * A map coordinate with optional elevation, surface-type and road-type strings, read and written
 * by Gson under the names shown, and convertible to a Mapbox LatLng or Point. Latitude and
 * longitude start at 0.0 unless a constructor or the factory sets them. getRoadInfo picks surface
 * or road type by RoadInfoType. Two checks report whether those extra details are absent or hold
 * values outside the RoadTypes lists.
 */
package com.belrenor.fitness.findarun.data.network.webservice.model;

import androidx.annotation.Keep;

import com.belrenor.fitness.findarun.roadinfo.RoadTypes;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Objects;

@Keep
public class PointForRoute {
    @Keep
    @Expose
    @SerializedName("elevation")
    public Double elevation = null;

    @Keep
    @Expose
    @SerializedName("surfaceType")
    public String surfaceType = null;

    @Keep
    @Expose
    @SerializedName("roadType")
    public String roadType = null;

    @Keep
    @Expose
    @SerializedName("lat")
    public Double lat;

    @Keep
    @Expose
    @SerializedName("lng")
    public Double lng;

    public static PointForRoute createJustWithLatLng(Double lat, Double lng){
        PointForRoute p=new PointForRoute();
        p.lat=lat;
        p.lng=lng;
        return  p;
    }

    public PointForRoute(){
        lat = 0.0;
        lng = 0.0;
    }

    public LatLng asLatLng(){
        return new LatLng(lat, lng);
    }

    public Point asMapboxPoint(){
        // Mapbox Point takes longitude first, the reverse of the LatLng order.
        return Point.fromLngLat(lng, lat);
    }

    public PointForRoute(Point p) {
        this.lat = p.latitude();
        this.lng = p.longitude();
    }

    public PointForRoute(Double lat, Double lng){
        this.lat = lat;
        this.lng = lng;
    }

    public Double getElevation() {
        return elevation;
    }

    public double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    /**
     * Only SURFACE_TYPE and WAY_TYPE are accepted; any other value, including null, reaches the
     * throw.
     */
    public String getRoadInfo(RoadTypes.RoadInfoType ri) {
        if (ri == RoadTypes.RoadInfoType.SURFACE_TYPE) {
            return this.surfaceType;
        }
        if (ri != RoadTypes.RoadInfoType.WAY_TYPE) {
            throw new IllegalArgumentException("UnknownRoadInfoType: " + ri);
        }
        return this.roadType;
    }

    public String getRoadType() {
        return roadType;
    }

    public String getSurfaceType() {
        return surfaceType;
    }

    /**
     * True only when all three details are set, neither string is in its RoadTypes list, and both
     * strings are longer than one character; for example, a roadType of "x" fails the length
     * check.
     */
    public boolean hasElevationWithOldRoadInfo(){
        return elevation != null && surfaceType != null && roadType != null &&
                !(RoadTypes.wayTypes.contains(this.roadType)||
                        RoadTypes.surfaceTypes.contains(this.surfaceType)) &&
                this.surfaceType.length()>1 && this.roadType.length()>1;
    }

    /**
     * Objects.equals compares the boxed values exactly: two nulls match, and there is no distance
     * tolerance.
     */
    public boolean isAtSameLatLngAs(PointForRoute point) {
        return Objects.equals(this.lat, point.lat) && Objects.equals(this.lng, point.lng);
    }

    public boolean missingExtraDetails() {

        // True only when elevation, surfaceType and roadType are all null; the list lookups are
        // then made with null.
        return !(this.elevation != null
                || this.surfaceType != null
                || this.roadType != null ||
                RoadTypes.wayTypes.contains(this.roadType) ||
                RoadTypes.surfaceTypes.contains(this.surfaceType));
    }
}
