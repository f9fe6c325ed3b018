/*
 * Keeps the user's height as a persisted string in a dialog-backed preference and shows it as the
 * summary. onSetInitialValue loads the stored text, the XML default or the resource default.
 * detectUnit then reads the unit from that text, and updateSummary refreshes the shown summary.
 * setHeight stores new text and refreshes the summary without reading the unit again.
 */
package com.belrenor.fitness.findarun.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.belrenor.fitness.findarun.R

class HeightPreference(ctxt: Context, attrs: AttributeSet) : DialogPreference(ctxt, attrs) {

    enum class HeightUnit {
        CM, FT
    }

    var height: String? = null
        private set //use getter//setter instead
    private var summaryText: CharSequence? = null
    private var unit = HeightUnit.CM
    private lateinit var cmLabel: String
    private lateinit var defaultHeight: String

    init {
        positiveButtonText = context.getText(R.string.save)
        negativeButtonText = context.getText(R.string.cancel)

        cmLabel = context.getString(R.string.cm)
        defaultHeight = context.getString(R.string.pref_default_height)
    }

    /**
     * Text containing the cm label is CM; otherwise text containing an apostrophe, as in 5'10, is
     * FT. Any other text, or null, makes onSetInitialValue throw IllegalStateException.
     */
    private fun detectUnit() {
        unit = when {
            height?.contains(cmLabel) == true -> {
                HeightUnit.CM
            }
            height?.contains("'") == true -> {
                HeightUnit.FT
            }
            else -> {
                throw IllegalStateException(
                    "Missing cm or '/'' in height string $height"
                )
            }
        }
    }

    private fun updateSummary() {
        summaryText = height
        notifyChanged()
    }

    override fun getSummary(): CharSequence? {
        return summaryText
    }

    override fun onGetDefaultValue(a: TypedArray?, index: Int): Any? {
        return a!!.getString(index)
    }

    /**
     * The text is stored as given, and the next onSetInitialValue accepts it only if it has the cm
     * label or an apostrophe.
     */
    fun setHeight(heightStr: String) {
        this.height = heightStr
        persistString(this.height)
        updateSummary()
    }

    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        height = null
        if (restoreValue) {
            // The string resource default is used only when the XML gives no default.
            height = if (defaultValue == null) {
                getPersistedString(defaultHeight)
            } else {
                getPersistedString(defaultValue.toString())
            }
        } else {
            height = defaultValue!!.toString()
        }
        detectUnit()
        updateSummary()
    }

    override fun getDialogLayoutResource(): Int {
        return R.layout.pref_dialog_height
    }
}
