/*
 * Groups the walking, running and cycling pace labels shown for activity selection.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

data class ActivitySelectionDialogContent(
    val walkingPaces: List<String>,
    val runningPaces: List<String>,
    val cyclingPaces: List<String>
)
