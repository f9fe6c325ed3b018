/*
 * Contract for estimating whole calories burned from speed, duration in minutes and activity type.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import com.belrenor.fitness.findarun.activity.CalorieCalculator.ActivityType

interface CalorieBurnCalculator {
	fun calculateBurn(
		speed: Double,
		durationMinutes: Int,
		activity: ActivityType
	): Int
}
