/*
 * Keeps the user's weight as a persisted string in a dialog-backed preference and shows it as the
 * summary. onSetInitialValue loads the stored text, the XML default or the resource default. It
 * runs detectUnit on that text before updateSummary calls notifyChanged. setWeight persists new
 * text and refreshes the summary but leaves unit unchanged.
 */
package com.belrenor.fitness.findarun.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.belrenor.fitness.findarun.R

class WeightPreference(ctxt: Context, attrs: AttributeSet) : DialogPreference(ctxt, attrs) {

    enum class WeightUnit {
        KG, POUNDS
    }

    var weight: String? = null
        private set

    private var summaryText: CharSequence? = null
    private var unit = WeightUnit.KG
    private lateinit var kgLabel: String
    private lateinit var lbLabel: String
    private lateinit var defaultWeight: String

    init {
        positiveButtonText = context.getText(R.string.save)
        negativeButtonText = context.getText(R.string.cancel)

        kgLabel = context.getString(R.string.kg)
        lbLabel = context.getString(R.string.lb)
        defaultWeight = context.getString(R.string.pref_default_weight)
    }

    private fun updateSummary() {
        summaryText = weight
        notifyChanged()
    }

    /**
     * The kg label is checked before the lb label, so text containing both counts as KG. Text with
     * neither label, or null, makes onSetInitialValue throw IllegalStateException.
     */
    private fun detectUnit() {
        unit = when {
            weight?.contains(kgLabel) == true -> {
                WeightUnit.KG
            }
            weight?.contains(lbLabel) == true -> {
                WeightUnit.POUNDS
            }
            else -> {
                throw IllegalStateException(
                    "Missing suffix in weight string $weight"
                )
            }
        }
    }

    override fun getSummary(): CharSequence? {
        return summaryText
    }

    override fun onGetDefaultValue(a: TypedArray?, index: Int): Any? {
        return a!!.getString(index)
    }

    /**
     * The text is stored as given, and it needs the kg or lb label for the next onSetInitialValue
     * to accept it.
     */
    fun setWeight(weightStr: String) {
        this.weight = weightStr
        persistString(this.weight)
        updateSummary()
    }

    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        weight = null
        if (restoreValue) {
            weight = if (defaultValue == null) {
                getPersistedString(defaultWeight)
            } else {
                getPersistedString(defaultValue.toString())
            }
        } else {
            // Without restore, the XML default is required; a null default makes !! throw.
            weight = defaultValue!!.toString()
        }
        detectUnit()
        updateSummary()
    }

    override fun getDialogLayoutResource(): Int {
        return R.layout.pref_dialog_weight
    }
}
