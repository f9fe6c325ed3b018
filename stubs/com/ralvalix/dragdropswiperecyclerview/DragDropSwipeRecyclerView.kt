// Stand-in for the DragDropSwipeRecyclerView library (not served here): a RecyclerView whose rows
// are dragged and swiped through androidx's ItemTouchHelper, reporting to the adapter's hooks. Rows
// use the layout named by the app:item_layout attribute.
package com.ralvalix.dragdropswiperecyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class DragDropSwipeRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    enum class ListOrientation(internal val dragFlags: Int, internal val swipeFlags: Int) {
        VERTICAL_LIST_WITH_VERTICAL_DRAGGING(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT),
        VERTICAL_LIST_WITH_UNCONSTRAINED_DRAGGING(ALL, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT),
        HORIZONTAL_LIST_WITH_UNCONSTRAINED_DRAGGING(ALL, ItemTouchHelper.UP or ItemTouchHelper.DOWN),
        HORIZONTAL_LIST_WITH_HORIZONTAL_DRAGGING(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, ItemTouchHelper.UP or ItemTouchHelper.DOWN),
        GRID_LIST_WITH_HORIZONTAL_SWIPING(ALL, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT),
        GRID_LIST_WITH_VERTICAL_SWIPING(ALL, ItemTouchHelper.UP or ItemTouchHelper.DOWN);

        enum class DirectionFlag(internal val flag: Int) {
            UP(ItemTouchHelper.UP), DOWN(ItemTouchHelper.DOWN), LEFT(ItemTouchHelper.LEFT), RIGHT(ItemTouchHelper.RIGHT)
        }
    }

    var orientation = ListOrientation.VERTICAL_LIST_WITH_VERTICAL_DRAGGING
    private var swipeFlags = orientation.swipeFlags

    /** The layout each row inflates. */
    val layoutIdForItems: Int

    /**
     * Drags and swipes reach only the adapter here; the library's view also tells its drag, swipe
     * and scroll listeners, which this view does not have.
     */
    internal val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder) =
            makeMovementFlags(orientation.dragFlags, swipeFlags)

        override fun isLongPressDragEnabled() = false

        override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
            dragDropAdapter()?.move(viewHolder.adapterPosition, target.adapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
            dragDropAdapter()?.removeItem(viewHolder.adapterPosition)
        }

        override fun onSelectedChanged(viewHolder: ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                dragDropAdapter()?.dragStarted(viewHolder)
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            dragDropAdapter()?.dragFinished(viewHolder)
        }
    })

    init {
        val attr = context.resources.getIdentifier("item_layout", "attr", context.packageName)
        val values = context.obtainStyledAttributes(attrs, intArrayOf(attr))
        layoutIdForItems = values.getResourceId(0, 0)
        values.recycle()
        itemTouchHelper.attachToRecyclerView(this)
    }

    fun enableSwipeDirection(direction: ListOrientation.DirectionFlag) {
        swipeFlags = swipeFlags or direction.flag
    }

    private fun dragDropAdapter() = adapter as? DragDropSwipeAdapter<*, *>

    private companion object {
        const val ALL = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
    }
}
