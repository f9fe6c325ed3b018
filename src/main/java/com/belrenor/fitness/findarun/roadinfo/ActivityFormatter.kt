/*
 * Turns raw activity numbers into display strings that follow the user's unit preferences. Every
 * function is stateless: it reads units from the passed AppPreferences and builds text through the
 * passed ResourceProvider, so callers can swap either one. Speed inputs are treated as miles per
 * hour and converted only for km/h display, while distances and elevations come in metres.
 * formatPace builds on formatSpeed and adds a preset label when the speed exactly equals one of
 * the fixed values for its activity type.
 */
package com.belrenor.fitness.findarun.roadinfo

import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.CalorieCalculator.ActivityType
import com.belrenor.fitness.findarun.activity.UnitConverter
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.belrenor.fitness.findarun.prefs.DistanceUnit
import com.belrenor.fitness.findarun.prefs.SpeedUnit

object ActivityFormatter {

    /**
     * Formats elevation correctly, according to current app preferences.
     */
    fun formatElevation(
        appPreferencesStore: AppPreferences,
        resourceProvider: ResourceProvider,
        elevation: Double
    ): String {
        val prefs = appPreferencesStore
        return when (prefs.getDistanceUnit()) {
            // Metres are passed through unchanged; display precision and suffix come from the
            // format string, not from this code.
            DistanceUnit.METRE -> resourceProvider.getFormattedString(
                R.string.in_metres,
                elevation
            )
            // Converts metres to feet, e.g. 100.0 m gives 328.084 ft.
            DistanceUnit.MILE -> {
                // "Feet" units implied.
                val elevationInFt = elevation * 3.28084
                resourceProvider.getFormattedString(
                    R.string.in_feet, elevationInFt
                )
            }
        }
    }

    /**
     * Formats speed correctly, according to current app preferences.
     */
    fun formatSpeed(
        appPreferencesStore: AppPreferences,
        resourceProvider: ResourceProvider, speed: Double,
        includeMetricUnits: Boolean = true
    ): String {
        val prefs = appPreferencesStore
        // The speed is shown as given for MILES_PER_HOUR and converted only for KM_PER_HOUR; any
        // other unit returns the literal "N/A".
        return when (prefs.getSpeedUnit()) {
            SpeedUnit.KM_PER_HOUR -> {
                val speedInKPH = UnitConverter.milesToKm(speed)
                if (includeMetricUnits) {
                    resourceProvider.getFormattedString(
                        R.string.in_km_per_hour,
                        speedInKPH
                    )
                } else {
                    // Without units the Double's own toString is returned, so no rounding is
                    // applied and the text can carry many decimal places.
                    speedInKPH.toString()
                }
            }
            SpeedUnit.MILES_PER_HOUR -> {
                if (includeMetricUnits) {
                    resourceProvider.getFormattedString(
                        R.string.in_miles_per_hour,
                        speed
                    )
                } else {
                    speed.toString()
                }
            }
            else -> "N/A"
        }
    }

    /**
     * Formats a numeric speed number as a pace string.
     */
    fun formatPace(
        speed: Double,
        resourceProvider: ResourceProvider,
        appPreferencesStore: AppPreferences,
        activityType: ActivityType
    ): String {
        // Print out speed.
        val speedInUserPreferredUnits = formatSpeed(appPreferencesStore, resourceProvider, speed)

        // Determine activity name.
        if (activityType == ActivityType.WALKING) {
            // Preset labels match only on exact Double equality with the mph value, so 3.0 gets
            // the walk label while 3.01 falls through to the custom text.
            return if (speed == 3.0) {
                resourceProvider.getFormattedString(
                    R.string.pace_walk,
                    speedInUserPreferredUnits
                )
            } else {
                // Eg, "4.5kmph"
                resourceProvider.getFormattedString(
                    R.string.pace_custom_with_speed,
                    speedInUserPreferredUnits
                )
            }
        } else if (activityType == ActivityType.RUNNING) {
            // Running. Give specific name only for the hard-coded values.
            return if (speed == 5.0) {
                // Running presets are 5, 7, 9 and 14; 14.0 is also a cycling preset, and the
                // activity type decides which label it gets.
                resourceProvider.getFormattedString(
                    R.string.pace_jog,
                    speedInUserPreferredUnits
                )
            } else if (speed == 7.0) {
                resourceProvider.getFormattedString(
                    R.string.pace_moderate_run,
                    speedInUserPreferredUnits
                )
            } else if (speed == 9.0) {
                resourceProvider.getFormattedString(
                    R.string.pace_fast_run,
                    speedInUserPreferredUnits
                )
            } else if (speed == 14.0) {
                resourceProvider.getFormattedString(
                    R.string.pace_sprint_run,
                    speedInUserPreferredUnits
                )
            } else {
                // Eg, "4.5kmph"
                resourceProvider.getFormattedString(
                    R.string.pace_custom_with_speed,
                    speedInUserPreferredUnits
                )
            }
        } else if (activityType == ActivityType.ROAD_CYCLING ||
            activityType == ActivityType.MOUNTAIN_BIKING
        ) {
            // Cycling. Give specific name only for the hard-coded values.
            return if (speed == 10.0) {
                // Road cycling and mountain biking share the same presets: 10, 14, 19 and 21.
                resourceProvider.getFormattedString(
                    R.string.pace_slow_bike,
                    speedInUserPreferredUnits
                )
            } else if (speed == 14.0) {
                resourceProvider.getFormattedString(
                    R.string.pace_standard_bike,
                    speedInUserPreferredUnits
                )
            } else if (speed == 19.0) {
                resourceProvider.getFormattedString(
                    R.string.pace_quick_bike,
                    speedInUserPreferredUnits
                )
            } else if (speed == 21.0) {
                resourceProvider.getFormattedString(
                    R.string.pace_very_quick_bike,
                    speedInUserPreferredUnits
                )
            } else {
                // Eg, "15kmph"
                resourceProvider.getFormattedString(
                    R.string.pace_custom_with_speed,
                    speedInUserPreferredUnits
                )
            }
        } else {
            // Any activity type other than walking, running, road cycling or mountain biking
            // throws here, after formatSpeed has already run.
            throw RuntimeException("Unknown activity: $activityType")
        }
    }

    /**
     * Formats calories burned as a string.
     */
    fun formatCaloriesBurned(
        resourceProvider: ResourceProvider,
        caloriesBurned: Int
    ): String {
        return resourceProvider.getFormattedString(R.string.calories_burned, caloriesBurned)
    }

    /**
     * Formats distance correctly, according to current app preferences.
     */
    fun formatDistance(
        appPreferencesStore: AppPreferences,
        resourceProvider: ResourceProvider, distanceInM: Double
    ): String {
        val prefs = appPreferencesStore
        if (prefs.getDistanceUnit() == DistanceUnit.METRE) {
            // Below 1000 m the value stays in metres; from 1000 m it switches to kilometres, e.g.
            // 2500.0 m becomes 2.5 km.
            return if (distanceInM < 1000) {
                // Eg, "300m"
                resourceProvider.getFormattedString(
                    R.string.in_metres, distanceInM
                )
            } else {
                // Eg, "2.5km"
                val distInKM = distanceInM / 1000.0
                resourceProvider.getFormattedString(
                    R.string.in_kilometres, distInKM
                )
            }
        }
        // Uses 1609.344 m per mile, e.g. 4023.36 m gives 2.5 mi.
        if (prefs.getDistanceUnit() == DistanceUnit.MILE) {
            // Convert metres to miles.
            val distanceInMiles = distanceInM / 1609.344

            // Eg, "2.50mi"
            return resourceProvider.getFormattedString(R.string.in_miles, distanceInMiles)
        }
        // Reached only when the distance unit is neither METRE nor MILE.
        return ""
    }

    /**
     * Formats a duration given in seconds as hours and minutes into a printable String.
     */
    fun formatDuration(
        durationSecondsInput: Int,
        resourceProvider: ResourceProvider
    ): String {
        // Mutable copy so the hour part can be subtracted before minutes are computed; negative
        // input matches no range and returns an empty string.
        var durationSeconds = durationSecondsInput

        // Durations below one minute are shown as one minute.
        return if (durationSeconds == 0) {
            // Exactly zero seconds shows as 0 hours 0 minutes, whereas 1 to 59 seconds round up to
            // one minute.
            resourceProvider.getFormattedString(R.string.activity_duration, 0, 0)
        } else if (durationSeconds in 1..59) {
            resourceProvider.getFormattedString(R.string.activity_duration, 0, 1)
        } else if (durationSeconds in 60..3599) {
            // Integer division floors, so 150 seconds gives 2 minutes.
            val durationMinutes = durationSeconds / 60
            resourceProvider.getFormattedString(
                R.string.activity_duration, 0,
                durationMinutes
            )
        } else if (durationSeconds >= 3600) {
            // E.g. 3725 seconds: hours = 1, 125 seconds remain, minutes = 2, so the arguments are
            // (1, 2); leftover seconds are dropped.
            val hours = durationSeconds / 3600
            durationSeconds -= hours * 3600
            val minutes = durationSeconds / 60
            resourceProvider.getFormattedString(
                R.string.activity_duration, hours,
                minutes
            )
        } else {
            ""
        }
    }
}
