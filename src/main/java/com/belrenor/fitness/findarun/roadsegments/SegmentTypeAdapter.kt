/*
 * Shows one row per road-info group, with the group's translated name and total distance, and lets
 * the user open one group at a time. Opening a row reports the group's segments through
 * SegmentsListener, records its position in selectedIndex and rebinds every row, so only that row
 * swaps its view button for previous/next buttons. Those buttons step an index kept for each bind
 * through the group's segments and report each segment through SegmentFocusListener. The info
 * button reports the group's description through ExplanationListener.
 */
package com.belrenor.fitness.findarun.roadsegments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.belrenor.fitness.findarun.roadinfo.ActivityFormatter
import com.belrenor.fitness.findarun.roadinfo.RoadTypes
import com.belrenor.fitness.findarun.logging.debug.DebugLog

class SegmentTypeAdapter(
    context: Context,
    val groupedSegments: Map<String, List<Segment>>,
    private val appPrefStore: AppPreferences,
    private val resourceProvider: ResourceProvider,
    val onViewSegmentsClickedListener: SegmentsListener,
    private val onFocusOnSegmentClickedListener: SegmentFocusListener,
    private val onShowExplanationSnackbar: ExplanationListener
) : RecyclerView.Adapter<SegmentTypeAdapter.SegmentViewHolder>() {
    private val viewHolders: Array<SegmentViewHolder?> = arrayOfNulls(groupedSegments.size)

    /**
     * Adapter position of the opened group; it stays -1 until a row is opened, so at first every
     * row shows its view button.
     */
    var selectedIndex: Int = -1

    /**
     * Rows follow the map's iteration order: position n binds the segments of the n-th entry of
     * groupedSegments.toList().
     */
    override fun onBindViewHolder(holder: SegmentViewHolder, position: Int) {
        DebugLog.log("OnBindViewHolder: $position")

        holder.bind(
            groupedSegments.toList()[position].second,
            appPrefStore,
            resourceProvider,
            {
                // Reports the group at the position captured at bind time and marks it as open;
                // notifyDataSetChanged then rebinds all rows, so the row that was open before
                // closes.
                onViewSegmentsClickedListener.onSegments(groupedSegments.toList()[position].second)
                selectedIndex = position
                notifyDataSetChanged()
            },
            onFocusOnSegmentClickedListener,
            onShowExplanationSnackbar,
            position,
            selectedIndex
        )
        viewHolders[position] = holder
    }

    override fun getItemCount() = groupedSegments.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SegmentViewHolder {
        return SegmentViewHolder(parent)
    }

    class SegmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        constructor(parent: ViewGroup) : this(
            LayoutInflater.from(parent.context).inflate(
                R.layout.segment_type_item,
                parent,
                false
            )
        )

        /**
         * Each call rebuilds the labels and listeners and resets the step index, so state from an
         * earlier bind of a recycled holder does not carry over; the group must be non-empty,
         * because its first segment supplies the name.
         */
        fun bind(
            groupedSegments: List<Segment>,
            appPrefStore: AppPreferences,
            resourceProvider: ResourceProvider,
            onViewSegmentsClickedListener: () -> Unit,
            onFocusOnSegmentClickedListener: SegmentFocusListener,
            onShowExplanationSnackbar: ExplanationListener,
            position: Int,
            selectedIndex: Int
        ) {

            val segmentName = groupedSegments.first().name

            val segmentNameFormatted: CharSequence = RoadTypes.getRoadTypeName(resourceProvider, segmentName)

            val infoButton = itemView.findViewById<ImageView>(R.id.segmentInfo)
            infoButton.setOnClickListener(
                ExplanationClickListener(
                    onShowExplanationSnackbar,
                    resourceProvider,
                    segmentName
                )
            )

            // The row's distance is the sum of every segment's length, formatted with appPrefStore
            // passed to the formatter.
            val totalSegmentDistance =
                groupedSegments.fold(0.0) { acc, segment -> acc + segment.length }

            if (groupedSegments.first() is SurfaceSegment) {
                DebugLog.log("Setting text as $segmentNameFormatted")
            }
            itemView.findViewById<TextView>(R.id.segmentType).text = segmentNameFormatted
            itemView.findViewById<TextView>(R.id.distance).text =
                ActivityFormatter.formatDistance(appPrefStore, resourceProvider, totalSegmentDistance)

            // Index of the segment currently focused with the prev/next buttons; -1 means none
            var selectedSegment = -1
            val previousSegmentBtn = itemView.findViewById<AppCompatImageButton>(R.id.previousSegment)
            val nextSegmentBtn = itemView.findViewById<AppCompatImageButton>(R.id.nextSegment)
            val viewSegmentsBtn = itemView.findViewById<Button>(R.id.viewSegments)

            // Enables a button only if its step stays inside the list and dims disabled buttons to
            // half opacity; at -1 with three segments, previous is off and next is on.
            fun setNavButtonsEnabled(
                selectedSegment: Int,
                segments: List<Segment>
            ) {
                val previousAvailable = selectedSegment - 1 >= 0
                val nextAvailable = selectedSegment + 1 < segments.size
                previousSegmentBtn.isEnabled = previousAvailable
                nextSegmentBtn.isEnabled = nextAvailable
                if (previousAvailable) {
                    previousSegmentBtn.alpha = 1f
                } else if (!previousAvailable) {
                    previousSegmentBtn.alpha = 0.5f
                }
                if (nextAvailable) {
                    nextSegmentBtn.alpha = 1f
                } else if (!nextAvailable) {
                    nextSegmentBtn.alpha = 0.5f
                }
            }

            // Starts with nothing focused, so previous is disabled and next is enabled for any
            // non-empty group.
            setNavButtonsEnabled(selectedSegment, groupedSegments)

            viewSegmentsBtn?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Opening the row restarts stepping from before the first segment, so the
                    // first press of next focuses index 0.
                    selectedSegment = -1
                    setNavButtonsEnabled(selectedSegment, groupedSegments)
                    viewSegmentsBtn.visibility = View.GONE
                    previousSegmentBtn.visibility = View.VISIBLE
                    nextSegmentBtn.visibility = View.VISIBLE
                    onViewSegmentsClickedListener()
                }
            })
            previousSegmentBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Stepping stays in range only because setNavButtonsEnabled disables previous
                    // at index 0 and next at the last index.
                    selectedSegment--
                    onFocusOnSegmentClickedListener.onSegmentFocused(groupedSegments[selectedSegment])
                    setNavButtonsEnabled(selectedSegment, groupedSegments)
                }
            })
            nextSegmentBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // With three segments, presses from -1 focus 0, then 1, then 2, after which
                    // next is disabled.
                    selectedSegment++
                    onFocusOnSegmentClickedListener.onSegmentFocused(groupedSegments[selectedSegment])
                    setNavButtonsEnabled(selectedSegment, groupedSegments)
                }
            })

            // Visibility is set from selectedIndex on every bind, which overrides any change the
            // button listeners made earlier.
            if (selectedIndex == position) {
                viewSegmentsBtn.visibility = View.GONE
                previousSegmentBtn.visibility = View.VISIBLE
                nextSegmentBtn.visibility = View.VISIBLE
            } else {
                viewSegmentsBtn.visibility = View.VISIBLE
                previousSegmentBtn.visibility = View.GONE
                nextSegmentBtn.visibility = View.GONE
            }
        }
    }
}
