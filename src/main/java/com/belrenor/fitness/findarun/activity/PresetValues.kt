/*
 * Fixed preset number lists; shortValues and longValues both include 14.0.
 */
package com.belrenor.fitness.findarun.activity

object PresetValues {
    val singleValue = listOf(3.0)
    val shortValues = listOf(5.0, 7.0, 9.0, 14.0)
    val longValues = listOf(10.0, 14.0, 19.0, 21.0)
}
