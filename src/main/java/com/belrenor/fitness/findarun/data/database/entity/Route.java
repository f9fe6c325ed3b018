/*
 * Holds one saved route: its name, start address, distance, circuit flag, encoded polyline, lap
 * count, activity, optional point list, and pace, duration and calorie figures. The no-argument
 * constructor fills the text fields with empty strings and sets activity to RUNNING's ordinal. The
 * five-argument constructor sets only id, name, address, distance and points, so polyline stays
 * null and activity stays 0.
 */
package com.belrenor.fitness.findarun.data.database.entity;

import androidx.annotation.Keep;

import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute;
import com.belrenor.fitness.findarun.activity.CalorieCalculator;
import com.google.firebase.database.Exclude;

import java.util.List;

@Keep
public class Route {
    /**
     * Firebase's Exclude keeps this local id out of what the Firebase database reads and writes.
     */
    @Exclude @Keep
    public long id;
    @Keep
    public String firebaseId;
    @Keep
    public String name;
    @Keep
    public String startAddress;
    @Keep
    public double distance;
    @Keep
    public boolean isCircuit;
    @Keep
    public String polyline;
    @Keep
    public int numLaps;
    /**
     * Stored as an ordinal, so reordering the ActivityType constants changes what saved values
     * mean.
     */
    @Keep
    public int activity;
    @Keep
    public List<PointForRoute> points;
    @Keep
    public String paceName;
    @Keep
    public int duration;
    @Keep
    public int calorieBurn;

    @Keep
    public double paceValue;

    public Route() {
        name = "";
        startAddress = "";
        distance = 0;
        isCircuit = false;
        polyline = "";
        numLaps = 0;
        activity = CalorieCalculator.ActivityType.RUNNING.ordinal();
        points = null;
    }

    public Route(long id, String name, String startAddress, double distance, List<PointForRoute> points) {
        this.id = id;
        this.name = name;
        this.startAddress = startAddress;
        this.distance = distance;
        this.points = points;
    }

}
