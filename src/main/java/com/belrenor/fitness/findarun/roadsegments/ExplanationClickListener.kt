package com.belrenor.fitness.findarun.roadsegments

import android.view.View
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.belrenor.fitness.findarun.roadinfo.RoadTypes

/**
 * Looks up the description on click, not at bind time, and passes it on.
 */
class ExplanationClickListener (
    private val explanationListener: ExplanationListener,
    private val resourceProvider: ResourceProvider,
    private val name: String
) : View.OnClickListener {
    override fun onClick(view: View) {

        val description = RoadTypes.getRoadTypeDescription(resourceProvider, name)

        explanationListener.onShowExplanation(description)
    }
}
