/*
 * Dialog for a height stored as text, either centimetres such as "175cm" or feet and inches such
 * as "5'9''". Binding parses the stored text, shows the matching metric or imperial pickers, and
 * wires one shared listener so every picker change rebuilds selectedHeight in the unit of the
 * picker that moved. The unit button swaps layouts and fires the same listener so the text follows
 * the visible unit. Only a positive close hands selectedHeight to the change listener and, if
 * accepted, to setHeight.
 */
package com.belrenor.fitness.findarun.presentation.settings

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import androidx.preference.PreferenceDialogFragmentCompat
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.UnitConverter
import com.belrenor.fitness.findarun.widget.HeightPreference

class HeightPreferenceDialog : PreferenceDialogFragmentCompat() {

    companion object {
        fun newInstance(key: String) = HeightPreferenceDialog().apply {
            arguments = Bundle(1).apply { putString("key", key) }
        }
    }

    private var selectedHeight: String = ""

    /**
     * The cm text is checked first, so a string containing it counts as metric even if it also has
     * an apostrophe; text with neither throws and stops binding.
     */
    private fun parseHeightUnit(height: String, cmText: String): HeightPreference.HeightUnit {
        return when {
            height.contains(cmText) -> HeightPreference.HeightUnit.CM
            height.contains("'") -> HeightPreference.HeightUnit.FT
            else -> throw IllegalStateException("Couldn't find cm or '/'' in string " + height)
        }
    }


    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        val metricLayout = view.findViewById<View>(R.id.metricLayout)
        val imperialLayout = view.findViewById<View>(R.id.imperialLayout)
        val cmHeightPicker = view.findViewById<NumberPicker>(R.id.cmHeightPicker)
        val ftHeightPicker = view.findViewById<NumberPicker>(R.id.ftHeightPicker)
        val inchesHeightPicker = view.findViewById<NumberPicker>(R.id.inchesHeightPicker)
        val changeUnitBtn = view.findViewById<Button>(R.id.changeUnitBtn)

        cmHeightPicker.maxValue = 250
        ftHeightPicker.maxValue = 9
        inchesHeightPicker.maxValue = 11

        // These defaults are set before the stored value is read, so the pickers for the unit not
        // in use show 175 cm or 5 ft 9 in when the user switches.
        cmHeightPicker.value = 175
        ftHeightPicker.value = 5
        inchesHeightPicker.value = 9


        // The same cm text is used both to parse the stored value and to build the new one; it
        // falls back to "cm" when there is no context.
        val cmText = context?.getString(R.string.cm) ?: "cm"

        preference.also {
            if (it is HeightPreference) {
                selectedHeight = it.height!!
                when (parseHeightUnit(selectedHeight, cmText)) {
                    HeightPreference.HeightUnit.CM -> {
                        metricLayout.visibility = View.VISIBLE
                        imperialLayout.visibility = View.GONE
                        // For "175cm", removing the suffix leaves "175"; any other leftover text
                        // makes toInt throw.
                        cmHeightPicker.value =
                            selectedHeight.removeSuffix(cmText).toInt()
                    }
                    HeightPreference.HeightUnit.FT -> {
                        metricLayout.visibility = View.GONE
                        imperialLayout.visibility = View.VISIBLE
                        // The pair is read as feet then inches, so "5'9''" should give 5 and 9.
                        val vals = UnitConverter.parseFeetInches(selectedHeight)
                        ftHeightPicker.value = vals.first
                        inchesHeightPicker.value = vals.second
                    }
                }
            }
        }

        // Which picker moved decides the format, not its values: a feet or inches change writes
        // both current imperial values, e.g. "5'10''", and a cm change writes e.g. "180cm".
        val listener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
            when (picker) {
                ftHeightPicker, inchesHeightPicker -> selectedHeight =
                    "${ftHeightPicker.value}'${inchesHeightPicker.value}\'\'"
                cmHeightPicker -> selectedHeight = "${cmHeightPicker.value}$cmText"
                else -> throw IllegalStateException("Couldn't work out which picker to use")
            }
        }
        cmHeightPicker.setOnValueChangedListener(listener)
        ftHeightPicker.setOnValueChangedListener(listener)
        inchesHeightPicker.setOnValueChangedListener(listener)

        changeUnitBtn.setOnClickListener(
            UnitToggleListener(
                metricLayout,
                imperialLayout,
                listener,
                cmHeightPicker,
                ftHeightPicker
            )
        )
    }

    // Switches between the metric and imperial layouts and recomputes the selected height in the newly shown unit.
    private class UnitToggleListener(
        val metricLayout: View,
        val imperialLayout: View,
        val listener: NumberPicker.OnValueChangeListener,
        val metric: NumberPicker,
        val imperial: NumberPicker
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            when {
                metricLayout.visibility == View.VISIBLE -> {
                    metricLayout.visibility = View.GONE
                    imperialLayout.visibility = View.VISIBLE
                    // The feet picker stands in for the imperial pair because the listener reads
                    // feet and inches itself; no conversion happens, so the imperial pickers'
                    // current numbers become the height.
                    listener.onValueChange(imperial, imperial.value, imperial.value)
                }
                imperialLayout.visibility == View.VISIBLE -> {
                    metricLayout.visibility = View.VISIBLE
                    imperialLayout.visibility = View.GONE
                    listener.onValueChange(metric, metric.value, metric.value)
                }
            }
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            preference.also {
                if (it is HeightPreference) {
                    // A change listener returning false leaves the stored height unchanged.
                    if (it.callChangeListener(selectedHeight)) it.setHeight(selectedHeight)
                }
            }
        }
    }
}
