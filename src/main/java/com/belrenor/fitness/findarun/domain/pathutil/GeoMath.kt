package com.belrenor.fitness.findarun.domain.pathutil

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object GeoMath {
  /**
   * Returns [x] if it lies in [min, max), otherwise wraps it into that range.
   */
  fun wrapToRange(x: Double, min: Double, max: Double): Double {
    if (x >= min && x < max) return x
    // Shifts x so min becomes zero, wraps by the range width, then shifts back. For example,
    // wrapToRange(190.0, -180.0, 180.0) = -180 + positiveModulo(370, 360) = -170.
    return min + positiveModulo(x - min, max - min)
  }

  /**
   * Returns the central angle whose haversine is given.
   * @param haversine - the haversine of the central angle, e.g. the result of [centralAngle]
   */
  fun angleFromHaversine(haversine: Double): Double {
    // Expects a value in 0..1. Anything outside that range makes sqrt or asin return NaN.
    return 2 * asin(sqrt(haversine))
  }

  /**
   * The "haversine" function defined as `sin^2(x/2)`
   */
  fun haversine(theta: Double): Double {
    val sinTheta = sin(theta * 0.5)
    return sinTheta * sinTheta
  }

  /**
   * Calculates the haversine of the central angle between two points using the haversine formula.
   */
  fun centralAngle(lat1: Double, lat2: Double, lng: Double): Double =
      haversine(lat1 - lat2) + haversine(lng) * cos(lat1) * cos(lat2)

  // Euclidean Modulo
  fun positiveModulo(x: Double, m: Double) = ((x % m) + m) % m
}
