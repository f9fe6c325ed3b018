/*
 * Binds a fixed list of map types into a RecyclerView of cards, each showing a name and an image.
 * Selection shows up in two ways. A MapType's own selected flag decides whether the name keeps its
 * compound drawables. The selectedId passed to the constructor decides whether the card keeps its
 * stroke and default text color. A click on a row looks up the item at the row's current adapter
 * position and hands it to the listener set through setListener, if there is one.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrenor.fitness.findarun.R
import com.google.android.material.card.MaterialCardView

class MapTypeAdapter(private val context: Context?,
                     private val data: List<MapType>,
                     private val selectedId: String) : RecyclerView.Adapter<MapTypeAdapter.MapTypeViewHolder>() {

    /**
     * The selected flag only controls the name's compound drawables; the card highlight comes from
     * the adapter's selectedId instead.
     */
    class MapType(val id: String, val name: String, val imageResource: Int, val selected: Boolean)

    private val inflater: LayoutInflater = LayoutInflater.from(context)


    private var listener: OnMapTypeSelectedListener? = null

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapTypeViewHolder {
        val view = inflater.inflate(R.layout.map_type_list_item, parent, false)
        return MapTypeViewHolder(view)
    }

    private fun removeDrawables(view: TextView) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    override fun onBindViewHolder(holder: MapTypeViewHolder, position: Int) {
        val mapType = data[position]
        holder.nameView.text = mapType.name
        holder.imageView.setImageResource(mapType.imageResource)
        if (!mapType.selected) {
            removeDrawables(holder.nameView)
        }

        // Only rows that don't match selectedId are restyled; the matching row keeps the stroke
        // and text color of the inflated layout.
        if (selectedId != mapType.id) {
            holder.containerView.strokeWidth = 0
            // context is nullable, so the grey text color is skipped when no context was supplied.
            if (context != null) {
                holder.nameView.setTextColor(context.getColor(R.color.darker_grey))
            }
        }
    }

    fun setListener(listener: OnMapTypeSelectedListener?) {
        this.listener = listener
    }

    interface OnMapTypeSelectedListener {
        fun onMapTypeSelected(mapType: MapType)
    }

    inner class MapTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val nameView: TextView = itemView.findViewById(R.id.name)
        val imageView: ImageView = itemView.findViewById(R.id.image)
        val containerView: MaterialCardView = itemView.findViewById(R.id.container)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            if (listener != null) {
                // Reads data at the click-time adapterPosition, not at the position the row was
                // bound at.
                listener!!.onMapTypeSelected(data[adapterPosition])
            }
        }
    }
}
