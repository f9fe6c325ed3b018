/*
 * Settings screen loaded from the preferences XML. It opens custom picker dialogs for the age,
 * weight and height preferences and passes every other preference to the default dialog handling.
 * It also registers for shared preference changes only while resumed.
 */
package com.belrenor.fitness.findarun.presentation.settings

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceFragmentCompat
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.widget.AgePreference
import com.belrenor.fitness.findarun.widget.HeightPreference
import com.belrenor.fitness.findarun.widget.WeightPreference

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)
    }

    override fun onDisplayPreferenceDialog(pref: Preference) {
        // A preference matching none of the three checks leaves this null, and the elvis below
        // falls back to the superclass dialog.
        var dialogFragment: PreferenceDialogFragmentCompat? = null
        if (pref is AgePreference) dialogFragment = AgePreferenceDialog.newInstance(pref.key)
        if (pref is WeightPreference) dialogFragment =
            WeightPreferenceDialog.newInstance(pref.key)
        if (pref is HeightPreference) dialogFragment =
            HeightPreferenceDialog.newInstance(pref.key)
        dialogFragment?.also {
            // The dialog finds its preference through this target fragment using the "key"
            // argument set in newInstance.
            it.setTargetFragment(this, 0)
            it.show(fragmentManager!!, "android.support.v7.preference.PreferenceFragment.DIALOG")
        } ?: super.onDisplayPreferenceDialog(pref)
    }
    /**
     * This unregister pairs with the register in onResume, so changes are heard only while the
     * screen is in front.
     */
    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences
            .unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences
            .registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {

    }
}
