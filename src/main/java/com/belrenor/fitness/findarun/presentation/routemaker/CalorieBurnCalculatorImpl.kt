/*
 * Estimates calories burned for an activity from the user's stored profile: each call reads age,
 * height, weight and gender from AppPreferences, logs them with the inputs, and passes everything
 * to CalorieCalculator.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import com.belrenor.fitness.findarun.activity.CalorieCalculator
import com.belrenor.fitness.findarun.activity.CalorieCalculator.ActivityType
import com.belrenor.fitness.findarun.prefs.AppPreferences
import timber.log.Timber
import kotlin.math.roundToInt

class CalorieBurnCalculatorImpl(private val appPreferencesStore: AppPreferences)
    : CalorieBurnCalculator {

    override fun calculateBurn(
        speed: Double,
        durationMinutes: Int,
        activity: ActivityType
    ): Int {
        // Read on every call, so profile changes take effect on the next estimate without
        // rebuilding this object.
        val age = appPreferencesStore.getAge()
        val height = appPreferencesStore.getHeight()
        val weight = appPreferencesStore.getWeight()
        val gender = appPreferencesStore.getGender()

        Timber.d(
            "Calculating burn for " +
                    "age:$age, height: $height metres, weight: $weight kg, gender: $gender, " +
                    "activity: $activity, " +
                    "speed: $speed mph"
        )

        // Arguments follow CalorieCalculator's order, height before age; the result rounds to the
        // nearest whole calorie, so 212.5 becomes 213, and a NaN result throws.
        return CalorieCalculator.calculateCalories(
            height,
            age,
            weight,
            gender,
            speed,
            durationMinutes,
            activity
        ).roundToInt()
    }

}
