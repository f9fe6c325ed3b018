/*
 * Drives a drag-and-drop list of route stops; each row is a text input showing the stop's name,
 * its letter and dividers linking it to its neighbours. Each row's role comes from its position
 * alone. The first row is the start. The last row is the destination when there are exactly two
 * rows and a waypoint otherwise. Delete icons appear only once there are three or more rows.
 * Dragging flows through a shared PublishSubject: onDragStarted emits true, so every bound row
 * hides its letter and dividers. onDragFinished then rebinds all rows, emits false and reports the
 * reordered data to onDataChangedListener.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.LetterUtil
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.ralvalix.dragdropswiperecyclerview.DragDropSwipeAdapter
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class RoutePointAdapter(
        dataSet: List<RoutePoint>,
        private val resourceProvider: ResourceProvider,
        private val onTextFieldClickedListener: (Int) -> Unit,
        private val onDataChangedListener: (List<RoutePoint>) -> Unit,
        private val onDeleteIconClicked: (Int, RoutePoint) -> Unit) : DragDropSwipeAdapter<RoutePointAdapter.RoutePoint, RoutePointAdapter.LocationViewHolder>(dataSet) {



    /**
     * False until the adapter is attached to a RecyclerView; true while layout is suppressed, and
     * then the click handlers below drop taps.
     */
    private val isRecyclerLayoutSuppressed: Boolean
        get() = recyclerView?.isLayoutSuppressed ?: false




    private var recyclerView: RecyclerView? = null
    /**
     * A hot stream of drag state with no replay, so a row bound during a drag does not learn of
     * the drag until the next emission.
     */
    private val dragStateSubject: Subject<Boolean> = PublishSubject.create()

    class RoutePoint(val name: String, val index: Int)
    class LocationViewHolder(itemView: View) : ViewHolder(itemView) {
        private val layout: TextInputLayout = itemView.findViewById(R.id.outlinedTextField)
        val textInput: TextInputEditText = itemView.findViewById(R.id.textInput)
        val dragIcon: ImageView = itemView.findViewById(R.id.drag_icon)
        val dividerTop: View = itemView.findViewById(R.id.dividerTop)
        val dividerBottom: View = itemView.findViewById(R.id.dividerBottom)
        val locationTypeText: TextView = itemView.findViewById(R.id.locationTypeText)
        val cancelIcon: ImageView = itemView.findViewById(R.id.cancel_icon)
        var dragStateSubscription: Disposable? = null
    }

    override fun getViewHolder(itemView: View) = LocationViewHolder(itemView)

    override fun getViewToBeDragged(item: RoutePoint, viewHolder: LocationViewHolder, position: Int)
            = viewHolder.dragIcon


    override fun onBindViewHolder(item: RoutePoint, viewHolder: LocationViewHolder, position: Int) {
        // A rebound row drops its earlier subscription, so each row holds one.
        viewHolder.dragStateSubscription?.dispose()
        viewHolder.dragStateSubscription = dragStateSubject.subscribe { isBeingDragged ->
            if (isBeingDragged) {
                viewHolder.locationTypeText.visibility = View.GONE
                viewHolder.dividerTop.visibility = View.GONE
                viewHolder.dividerBottom.visibility = View.GONE
            } else {
                viewHolder.locationTypeText.visibility = View.VISIBLE
                viewHolder.dividerTop.visibility = View.VISIBLE
                viewHolder.dividerBottom.visibility = View.VISIBLE
            }
        }
        viewHolder.textInput.setText(item.name)
        val isFirstRow = position == 0
        val isLastRow = position == dataSet.count() - 1
        val isRowInMiddle = !isFirstRow && !isLastRow
        when {
            isFirstRow -> {
                viewHolder.textInput.setHint(resourceProvider.getString(R.string.pick_a_starting_point))
                viewHolder.dividerTop.visibility = View.GONE
                viewHolder.dividerBottom.visibility = View.VISIBLE
            }
            isLastRow -> {
                // Example: with two rows, position 1 gets the destination hint; with four rows,
                // position 3 gets the waypoint hint.
                val hint =
                        if (dataSet.count() == 2 && position == 1) {
                            resourceProvider.getString(R.string.pick_a_destination)
                        } else {
                            resourceProvider.getString(R.string.pick_a_waypoint)
                        }
                viewHolder.textInput.setHint(hint)
                viewHolder.dividerTop.visibility = View.VISIBLE
                viewHolder.dividerBottom.visibility = View.GONE
            }
            isRowInMiddle -> {
                viewHolder.textInput.setHint(resourceProvider.getString(R.string.pick_a_waypoint))
                viewHolder.dividerTop.visibility = View.VISIBLE
                viewHolder.dividerBottom.visibility = View.VISIBLE
            }
            else -> {
                // Unreachable: every position is first, last or in between, and a lone row takes
                // the first branch.
                throw Exception("I thought I covered every possibility...")
            }
        }

        // only show delete icons if we have 3 or more points
        if (dataSet.count() > 2) {
            // Example: with three rows and an empty last one, that row's icon is hidden, while the
            // rows at positions 0 and 1 show theirs.
            if (item.name.isEmpty() && position == dataSet.count() - 1) {
                viewHolder.cancelIcon.visibility = View.INVISIBLE
            } else {
                viewHolder.cancelIcon.visibility = View.VISIBLE
            }
        } else {
            viewHolder.cancelIcon.visibility = View.INVISIBLE
        }

        // position is captured at bind time; onDragFinished rebinds every row, so the index stays
        // in step after a reorder.
        viewHolder.textInput.setOnClickListener {
            if (!isRecyclerLayoutSuppressed) {
                onTextFieldClickedListener.invoke(position)
            }
        }
        viewHolder.locationTypeText.text = LetterUtil.indexToLetter(position)

        viewHolder.cancelIcon.setOnClickListener {
            if (!isRecyclerLayoutSuppressed) {
                onDeleteIconClicked.invoke(position, item)
            }
        }
    }

    override fun onDragFinished(item: RoutePoint, viewHolder: LocationViewHolder) {
        notifyDataSetChanged() // rebind all rows, since hints and dividers depend on the position
        dragStateSubject.onNext(false)
        // Hands the reordered dataSet to the owner as the new stop order.
        onDataChangedListener.invoke(dataSet)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Kept so that isRecyclerLayoutSuppressed can query the attached RecyclerView.
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDragStarted(item: RoutePoint, viewHolder: LocationViewHolder) {
        dragStateSubject.onNext(true)
        super.onDragStarted(item, viewHolder)
    }
}
