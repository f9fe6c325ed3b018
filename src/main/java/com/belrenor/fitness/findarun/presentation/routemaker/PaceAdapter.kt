/*
 * Lists pace choices, drawing the row equal to selectedPace with the selected layout and every
 * other row with the normal layout. getItemViewType and getView make the same comparison against
 * selectedPace, so a recycled view is only handed back to a row of the same layout. selectedPace
 * is fixed at construction because its setter is private.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.belrenor.fitness.findarun.R
import timber.log.Timber

class PaceAdapter(context: Context,selectedPace: String,private val values:List<String>)
    : ArrayAdapter<String>(context, R.layout.select_pace_dialog_item_normal,values){

    var selectedPace = selectedPace
    private set

    private fun bindText(text: String,view:TextView):TextView{
        Timber.d("Selected pace is $selectedPace")
        view.text= text
        return view
    }

    /**
     * Reuses convertView when one is given; the cast requires both item layouts to have a TextView
     * as their root view.
     */
    private fun inflateItem(convertView: View?,parent:ViewGroup,@LayoutRes layId:Int):TextView{
        val v=convertView?:LayoutInflater.from(parent.context).inflate(layId,parent,false)
        return v as TextView
    }

    /**
     * True when the pace passed in is not one of the values, in which case no row is drawn with
     * the selected layout.
     */
    fun isSelectedPaceAbsent() = !values.contains(selectedPace)

    override fun getItem(position: Int): String {
        return values[position]
    }

    // The two layouts are separate view types, so a recycled row always has its own layout.
    override fun getViewTypeCount() = 2

    override fun getItemViewType(position: Int) = if (values[position] == selectedPace) 1 else 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemView = if(values[position]==selectedPace)
            inflateItem(convertView,parent,R.layout.select_pace_dialog_item_selected).apply {
                bindText(getItem(position),this)
            }

        else
            inflateItem(convertView,parent,R.layout.select_pace_dialog_item_normal).apply {
                bindText(getItem(position),this)
            }

        return itemView
    }

}
