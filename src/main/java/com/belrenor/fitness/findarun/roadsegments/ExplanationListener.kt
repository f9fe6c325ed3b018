/*
 * Receives the description string to show when an info button is clicked.
 */
package com.belrenor.fitness.findarun.roadsegments

interface ExplanationListener {

    fun onShowExplanation(description: String)
}
