// Stand-in for the DragDropSwipeRecyclerView library's adapter (see DragDropSwipeRecyclerView.kt):
// it keeps the rows' items, starts a drag from each row's drag view and moves or removes items as
// rows are dragged or swiped.
package com.ralvalix.dragdropswiperecyclerview

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

abstract class DragDropSwipeAdapter<T, U : DragDropSwipeAdapter.ViewHolder>(dataSet: List<T>) :
    RecyclerView.Adapter<U>() {

    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val items = dataSet.toMutableList()
    private var recyclerView: DragDropSwipeRecyclerView? = null
    private var dragged: U? = null

    var dataSet: List<T>
        get() = items.toList()
        set(value) {
            items.clear()
            items.addAll(value)
            notifyDataSetChanged()
        }

    protected abstract fun getViewHolder(itemView: View): U
    protected abstract fun getViewToBeDragged(item: T, viewHolder: U, position: Int): View?
    protected abstract fun onBindViewHolder(item: T, viewHolder: U, position: Int)

    protected open fun onDragStarted(item: T, viewHolder: U) = Unit
    protected open fun onDragFinished(item: T, viewHolder: U) = Unit

    /**
     * Only removal is offered here; the library's adapter also adds, inserts and moves items.
     */
    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    internal fun move(from: Int, to: Int) {
        Collections.swap(items, from, to)
        notifyItemMoved(from, to)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun dragStarted(viewHolder: RecyclerView.ViewHolder) {
        dragged = viewHolder as U
        onDragStarted(items[viewHolder.adapterPosition], viewHolder)
    }

    internal fun dragFinished(viewHolder: RecyclerView.ViewHolder) {
        val holder = dragged ?: return
        dragged = null
        val position = viewHolder.adapterPosition
        if (position in items.indices) onDragFinished(items[position], holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView as? DragDropSwipeRecyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): U {
        val layout = (parent as DragDropSwipeRecyclerView).layoutIdForItems
        return getViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun getItemCount() = items.size

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: U, position: Int) {
        val item = items[position]
        onBindViewHolder(item, holder, position)
        getViewToBeDragged(item, holder, position)?.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) recyclerView?.itemTouchHelper?.startDrag(holder)
            false
        }
    }
}
