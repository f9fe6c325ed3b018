/*
 * Dialog that edits an AgePreference with a single number picker. Binding seeds the picker from
 * the stored age, each scroll updates selectedAge, and only a positive close offers that value to
 * the change listener and then to setAge.
 */
package com.belrenor.fitness.findarun.presentation.settings

import android.os.Bundle
import android.view.View
import android.widget.NumberPicker
import androidx.preference.PreferenceDialogFragmentCompat
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.widget.AgePreference

class AgePreferenceDialog : PreferenceDialogFragmentCompat() {

    companion object {
        fun newInstance(key: String) = AgePreferenceDialog().apply {
            arguments = Bundle(1).apply { putString("key", key) }
        }
    }

    private var selectedAge = 0

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        preference?.let {
            if (it is AgePreference) {
                // The stored age must be non-null or the !! throws, and its toInt result must fit
                // within the picker's 120 maximum.
                selectedAge = it.age!!.toInt()
                view.findViewById<NumberPicker>(R.id.agePicker).apply {
                    maxValue = 120
                    value = selectedAge
                    setOnValueChangedListener { _, _, newVal -> selectedAge = newVal }
                }
            }
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            preference.also {
                if (it is AgePreference) {
                    // A change listener that returns false vetoes the new age, so nothing is
                    // stored.
                    if (it.callChangeListener(selectedAge)) it.setAge(selectedAge)
                }
            }
        }
    }
}
