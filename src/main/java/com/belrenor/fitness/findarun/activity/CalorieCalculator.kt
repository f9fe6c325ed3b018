/*
 * Estimates calories burned by an activity and maps activity types to indexes and display names.
 * calculateCalories takes a basal rate from calculateBmr and turns it into a per-kilogram figure
 * with calculatePace. It then looks up a MET value for the speed with tableValue and multiplies
 * these by hours and weight.
 */
package com.belrenor.fitness.findarun.activity

import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import kotlin.math.roundToInt

object CalorieCalculator {
    @Suppress("PropertyName")
    private val WalkRunTable = arrayOf(
        floatArrayOf(0f, 2f),
        floatArrayOf(2f, 2.8f),
        floatArrayOf(2.7f, 3f),
        floatArrayOf(3.3f, 3.5f),
        floatArrayOf(3.5f, 4.3f),
        floatArrayOf(4f, 5f),
        floatArrayOf(4.5f, 7f),
        floatArrayOf(5f, 8.3f),
        floatArrayOf(5.2f, 9f),
        floatArrayOf(6f, 9.8f),
        floatArrayOf(6.7f, 10.5f),
        floatArrayOf(7f, 11f),
        floatArrayOf(7.5f, 11.8f),
        floatArrayOf(8.6f, 12.3f),
        floatArrayOf(9f, 12.8f),
        floatArrayOf(10f, 14.5f),
        floatArrayOf(11f, 16f),
        floatArrayOf(12f, 19f),
        floatArrayOf(13f, 19.8f),
        floatArrayOf(14f, 23f)
    )
    @Suppress("PropertyName")
    private val CyclingTable = arrayOf(
        floatArrayOf(5.5f, 3.5f),
        floatArrayOf(9.4f, 5.8f),
        floatArrayOf(11f, 6.8f),
        floatArrayOf(13f, 8f),
        floatArrayOf(15.9f, 10f),
        floatArrayOf(19f, 12f),
        floatArrayOf(20f, 16f)
    )

    enum class Gender {
        MALE, FEMALE
    }

    enum class ActivityType {
        WALKING, RUNNING, ROAD_CYCLING, MOUNTAIN_BIKING
    }

    private fun calculateBmr(
        gender: Gender,
        weightKiloGrams: Float,
        age: Int,
        heightCentimeters: Float
    ): Float {
        // Height is in centimetres, hence percent(heightMeters) in calculateCalories; a 60 kg,
        // 30-year-old female at 165 cm gives 305.18 + 655.10 + 573.80 - 140.27 ≈ 1393.8.
        return when (gender) {
            Gender.FEMALE -> (1.8496f * heightCentimeters + 655.0955f + 9.5634f * weightKiloGrams - 4.6756f * age)
            Gender.MALE -> 5.0033f * heightCentimeters + 66.473f + 13.7516f * weightKiloGrams - 6.755f * age
        }
    }

    fun activityIndex(activity: ActivityType) = activity.ordinal

    fun activityName(activity: ActivityType, res: ResourceProvider) = when (activity) {
        ActivityType.WALKING -> res.getString(R.string.activity_walk)
        ActivityType.RUNNING -> res.getString(R.string.activity_run)
        ActivityType.ROAD_CYCLING -> res.getString(R.string.activity_road_cycle)
        ActivityType.MOUNTAIN_BIKING -> res.getString(R.string.activity_mountain_bike)
    }

    fun calculateCalories(
        heightMeters: Float,
        age: Int,
        weightKiloGrams: Float,
        gender: Gender,
        speedKmh: Double,
        durationSeconds: Int,
        activity: ActivityType
    ): Float {
        val bmr = calculateBmr(gender, weightKiloGrams, age, percent(heightMeters))
        val paceKcalKgMeter = calculatePace(bmr, weightKiloGrams)
        val durationHours = UnitConverter.secondsToHours(durationSeconds)
        val met = tableValue(speedKmh.toFloat(), activity)
        // With bmr 1440 and 60 kg, calculatePace gives 3.33, so this ratio is 1.05.
        val metRatio = 3.5f / paceKcalKgMeter
        return met * metRatio * durationHours * weightKiloGrams
    }

    /**
     * Distance over 1000, divided by speed times 1.609, is converted from hours to seconds and
     * rounded: 5000 and 10 give 0.3108 h, which returns 1119.
     */
    fun calculateMinutes(distance: Double, averageSpeedKmh: Double): Int {
        return UnitConverter.hoursToSeconds(1 / UnitConverter.milesToKm(averageSpeedKmh) * (distance / 1000))
            .roundToInt()
    }

    // Value of the last table row whose threshold the speed reaches
    fun tableValue(speed: Float, activity: ActivityType): Float {
        val selected =
            if (activity == ActivityType.WALKING || activity == ActivityType.RUNNING) WalkRunTable else CyclingTable
        // Every met row replaces the previous pick, so the highest threshold reached wins; walking
        // at 6.2 yields 9.8, and below the first threshold the start value 0 stays.
        return selected.fold(0f) { acc, pair ->
            if (speed >= pair[0]) pair[1] else acc
        }
    }

    /**
     * Reverses activityIndex; an index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    fun activityFromIndex(index: Int): ActivityType = ActivityType.values()[index]

    private fun calculatePace(
        bmr: Float,
        weightKg: Float
    ): Float {
        // Daily rate over 1440 minutes, over 5, over weight, times 1000: bmr 1440 at 60 kg gives
        // about 3.33.
        val kcalPerDay = bmr
        val kcalPerMinute = kcalPerDay / 1440
        val kcalPerHundredYards =
            kcalPerMinute / 5
        val kcalPerMDivWeight = kcalPerHundredYards / weightKg
        return kcalPerMDivWeight * 1000
    }

    // Utilities
    private fun percent(n: Float) = n * 100f
}
