/*
 * Dialog for a weight stored as text such as "70kg" or "150lb". Binding parses the stored unit,
 * sets the picker range and unit label to match, then seeds the number. From then on the label is
 * the current unit: each picker change and each unit toggle rebuild selectedWeight from the picker
 * value plus the label text. The result is saved only on a positive close.
 */
package com.belrenor.fitness.findarun.presentation.settings

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.preference.PreferenceDialogFragmentCompat
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.widget.WeightPreference

class WeightPreferenceDialog : PreferenceDialogFragmentCompat() {

    companion object {
        fun newInstance(key: String) = WeightPreferenceDialog().apply {
            arguments = Bundle(1).apply { putString("key", key) }
        }
    }

    private var selectedWeight: String = ""

    private fun parseWeightUnit(
        weight: String,
        kgText: String,
        lbText: String
    ): WeightPreference.WeightUnit {
        // kg is checked before lb, and text containing neither throws and stops binding.
        return when {
            weight.contains(kgText) -> WeightPreference.WeightUnit.KG
            weight.contains(lbText) -> WeightPreference.WeightUnit.POUNDS
            else -> throw IllegalStateException("Couldn't find kg or lb in string " + weight)
        }
    }

    /**
     * Kilograms allow up to 200 and pounds up to 500; the label text set here is what the listener
     * appends.
     */
    private fun applyKilogramRange(picker: NumberPicker, unitText: TextView, kgText: String) {
        picker.maxValue = 200
        unitText.text = kgText
    }

    private fun applyPoundsRange(picker: NumberPicker, unitText: TextView, lbText: String) {
        picker.maxValue = 500
        unitText.text = lbText
    }


    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        val weight = view.findViewById<NumberPicker>(R.id.numberPicker)
        val unitText = view.findViewById<TextView>(R.id.unitsText)
        val changeUnitBtn = view.findViewById<Button>(R.id.changeUnitBtn)

        val kgText = context?.getString(R.string.kg) ?: "kg"
        val lbText = context?.getString(R.string.lb) ?: "lb"

        preference.also {
            if (it is WeightPreference) {
                selectedWeight = it.weight!!
                var selectedVal = 0
                val weightUnit = parseWeightUnit(selectedWeight, kgText, lbText)
                when {
                    weightUnit == WeightPreference.WeightUnit.KG -> {
                        // For "70kg", removing kgText leaves "70"; any leftover text makes toInt
                        // throw.
                        selectedVal = selectedWeight.removeSuffix(
                            kgText
                        ).toInt()
                        applyKilogramRange(weight, unitText, kgText)
                    }
                    weightUnit == WeightPreference.WeightUnit.POUNDS -> {
                        selectedVal = selectedWeight.removeSuffix(
                            lbText
                        ).toInt()
                        applyPoundsRange(weight, unitText, lbText)
                    }
                }
                // The range is applied before the value because the picker keeps its value within
                // its maximum; for "150lb" the maximum becomes 500 before 150 is set.
                weight.value = selectedVal
            }
        }


        // For a value of 72 with the label showing lb, the result is "72lb".
        val listener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
            selectedWeight = "$newVal${unitText.text}"
        }
        weight.setOnValueChangedListener(listener)

        changeUnitBtn.setOnClickListener {
            // The number is kept, not converted, so 70 kg becomes 70 lb; a label matching neither
            // text leaves the range unchanged.
            when {
                unitText.text == kgText -> applyPoundsRange(weight, unitText, lbText)
                unitText.text == lbText -> applyKilogramRange(weight, unitText, kgText)
            }
            // Trigger the listener so that selectedWeight is rebuilt from the current value
            // concatenated with the newly shown unit.
            listener.onValueChange(weight, weight.value, weight.value)
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            preference.also {
                if (it is WeightPreference) {
                    // A change listener returning false keeps the old stored weight.
                    if (it.callChangeListener(selectedWeight)) it.setWeight(selectedWeight)
                }
            }
        }
    }
}
