package com.belrenor.fitness.findarun.roadsegments

interface ExplanationListener {

    /**
     * The description is nullable, so handlers must cope with a missing explanation.
     */
    fun onShowExplanation(description: String?)
}
