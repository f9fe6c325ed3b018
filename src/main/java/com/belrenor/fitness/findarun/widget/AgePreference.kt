/*
 * Keeps the user's age as a persisted string in a dialog-backed preference and shows that string
 * as its summary. onSetInitialValue loads the stored or default value, and setAge stores a new
 * one. Both go through updateSummary, whose notifyChanged call refreshes the shown summary.
 */
package com.belrenor.fitness.findarun.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.belrenor.fitness.findarun.R
import java.text.ParseException

class AgePreference(ctxt: Context, attrs: AttributeSet) : DialogPreference(ctxt, attrs) {
    var age: String? = null
        private set
    private var summaryText: CharSequence? = null

    init {
        positiveButtonText = context.getText(R.string.save)
        negativeButtonText = context.getText(R.string.cancel)
    }

    private fun updateSummary() {
        try {
            summaryText = age
            notifyChanged()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    override fun getSummary(): CharSequence? {
        return summaryText
    }

    override fun onGetDefaultValue(a: TypedArray?, index: Int): Any? {
        return a!!.getString(index)
    }

    /**
     * The number is stored and shown as its decimal text, so 35 persists as "35".
     */
    fun setAge(age: Int) {
        this.age = age.toString()
        persistString(this.age)
        updateSummary()
    }

    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        age = null
        if (restoreValue) {
            // With nothing stored and no XML default, "28" is the fallback. Without restore, a
            // null default makes !! throw.
            age = if (defaultValue == null) {
                getPersistedString("28")
            } else {
                getPersistedString(defaultValue.toString())
            }
        } else {
            age = defaultValue!!.toString()
        }
        updateSummary()
    }

    override fun getDialogLayoutResource(): Int {
        return R.layout.pref_dialog_age
    }
}
