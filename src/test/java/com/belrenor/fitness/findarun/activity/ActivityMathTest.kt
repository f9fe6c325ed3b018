/*
 * Plain JUnit checks, with no Android runtime, of the calorie tables and formula, unit
 * conversions, elevation sums and route point reduction.
 */
package com.belrenor.fitness.findarun.activity

import com.belrenor.fitness.findarun.activity.CalorieCalculator.ActivityType
import com.belrenor.fitness.findarun.activity.CalorieCalculator.Gender
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ActivityMathTest {

    @Test
    fun caloriesFollowMetTablesAndProfile() {
        // Running at 6.5 km/h ends on the 6 km/h row of the walk/run table.
        assertEquals(9.8f, CalorieCalculator.tableValue(6.5f, ActivityType.RUNNING))
        assertEquals(23f, CalorieCalculator.tableValue(30f, ActivityType.WALKING))
        // Cycling below the first row has no MET.
        assertEquals(0f, CalorieCalculator.tableValue(5f, ActivityType.ROAD_CYCLING))
        assertEquals(16f, CalorieCalculator.tableValue(25f, ActivityType.MOUNTAIN_BIKING))

        // The first three values match the height, age and weight defaults that SharedPrefsStore
        // returns; both results allow 0.5 kcal of error.
        val male = CalorieCalculator.calculateCalories(1.75f, 27, 70f, Gender.MALE, 6.5, 1800, ActivityType.RUNNING)
        assertEquals(351.3f, male, 0.5f)
        val female = CalorieCalculator.calculateCalories(1.65f, 30, 60f, Gender.FEMALE, 19.5, 3600, ActivityType.ROAD_CYCLING)
        assertEquals(781.0f, female, 0.5f)
    }

    @Test
    fun minutesAndActivityIndices() {
        assertEquals(3600, CalorieCalculator.calculateMinutes(9654.0, 6.0))
        ActivityType.values().forEach {
            // activityIndex and activityFromIndex must invert each other for every ActivityType.
            assertEquals(it, CalorieCalculator.activityFromIndex(CalorieCalculator.activityIndex(it)))
        }
        // An index past the table throws instead of falling back to a default activity.
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { CalorieCalculator.activityFromIndex(4) }
    }

    @Test
    fun unitConversionsAndFeetInchParsing() {
        assertEquals(Pair(5, 11), UnitConverter.parseFeetInches("5'11''"))
        // 5 ft 11 in is 71 in × 0.0254 = 1.8034 m; below, 80 lb × 0.4536 ≈ 36.29 kg.
        assertEquals(1.803f, UnitConverter.feetInchesToMeters(5, 11), 0.001f)
        assertEquals(36.28f, UnitConverter.lbsToKg(80f), 0.01f)
        assertEquals(1.75f, UnitConverter.cmToMeters(175f))
        assertEquals(10.0, UnitConverter.kmToMiles(16.09), 1e-9)
        // Without the apostrophe-separated inch part, parsing reaches for a piece that isn't there
        // and throws.
        assertThrows(IndexOutOfBoundsException::class.java) { UnitConverter.parseFeetInches("5") }
    }

    @Test
    fun elevationGainAndLoss() {
        // The pair is total climb, then total descent: 10→15 adds 5 and 15→12 adds 3.
        assertEquals(listOf(5.0, 3.0), RouteUtil.calculateElevationGain(arrayListOf(10.0, 15.0, 12.0)))
        // One point has no steps, so both sums stay 0.
        assertEquals(listOf(0.0, 0.0), RouteUtil.calculateElevationGain(arrayListOf(4.0)))
        assertThrows(Exception::class.java) { RouteUtil.calculateElevationGain(arrayListOf(1.0, null)) }
    }

    @Test
    fun pointReductionDropsTheLastIndicesOfTheMiddle() {
        val points = (0 until 100).map { PointForRoute(it.toDouble(), 0.0) }
        val reduced = RouteUtil.reducePoints(points, 70)
        assertEquals(70, reduced.size)
        // Latitudes equal the original indices: 0 to 50 are kept, then index 81 follows, so the 30
        // indices 51 to 80 are dropped to reach 70.
        assertEquals(50.0, reduced[50].lat, 0.0)
        assertEquals(81.0, reduced[51].lat, 0.0)
        // A list already under the limit keeps all its points.
        assertEquals(10, RouteUtil.reducePoints(points.take(10), 70).size)
    }
}
