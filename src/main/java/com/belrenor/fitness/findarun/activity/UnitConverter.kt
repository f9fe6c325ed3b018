/*
 * Converts height, distance, weight and time units with fixed factors.
 */
package com.belrenor.fitness.findarun.activity

object UnitConverter {
    fun parseFeetInches(value: String): Pair<Int, Int> {
        // "5'11''" loses the '' and becomes "5 11", giving (5, 11); input without an apostrophe
        // throws IndexOutOfBoundsException.
        val parts = value.replace("\'\'", "")
            .replace("'", " ")
            .split(" ")
        return Pair(parts[0].toInt(), parts[1].toInt())
    }

    fun cmToMeters(cm: Float) = cm / 100f

    fun feetInchesToMeters(feet: Int, inches: Int): Float {
        // 5 ft 11 in gives 1.524 + 0.279 ≈ 1.803 m.
        val meters = (feet / 3.281f + (inches / 39.37f))
        return meters
    }

    fun hoursToSeconds(hours: Double) = hours * 3600

    fun kmToMiles(km: Double) = km / 1.609

    fun milesToKm(miles: Double) = miles * 1.609

    fun lbsToKg(lbs: Float) = lbs / 2.205f

    fun secondsToHours(seconds: Int) = seconds / 3600.0f
}
