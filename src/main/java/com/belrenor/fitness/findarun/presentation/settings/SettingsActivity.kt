/*
 * Shows the settings layout and places SettingsFragment in its pref_container.
 */
package com.belrenor.fitness.findarun.presentation.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belrenor.fitness.findarun.R

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.pref_container, SettingsFragment())
                .commit()
        }
    }
}
