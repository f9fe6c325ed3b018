/*
 * Robolectric tests of SettingsFragment inside SettingsActivity, which is built anew for each test
 * because JUnit creates a new instance per test. A preference is found by its key and its dialog
 * is opened as a tap would open it. The dialog is then changed and confirmed or cancelled. The
 * result is read back both as the raw string in prefs and as the number SharedPrefsStore converts
 * it to.
 */
package com.belrenor.fitness.findarun.presentation.settings

import android.content.DialogInterface
import android.os.Looper
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.resource.AndroidResourceProvider
import com.belrenor.fitness.findarun.prefs
import com.belrenor.fitness.findarun.prefs.SharedPrefsStore
import com.belrenor.fitness.findarun.roadinfo.ActivityFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private val fragment = activity.supportFragmentManager.findFragmentById(R.id.pref_container) as SettingsFragment
    private val store = SharedPrefsStore(activity)

    private fun preference(key: String) = fragment.findPreference<Preference>(key)!!

    /** Opens the preference's dialog as a tap would and returns it with its content view. */
    private fun openDialog(key: String): AlertDialog {
        fragment.onDisplayPreferenceDialog(preference(key))
        // onDisplayPreferenceDialog only queues the dialog fragment's transaction. Executing it
        // here makes the fragment findable by its tag.
        activity.supportFragmentManager.executePendingTransactions()
        val tag = "android.support.v7.preference.PreferenceFragment.DIALOG"
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
    }

    @Test
    fun preferencesShowTheirStoredValues() {
        assertEquals("27", preference("pref_age").summary)
        assertEquals("70kg", preference("pref_weight").summary)
        assertEquals("175cm", preference("pref_height").summary)
        assertEquals("Male", preference("pref_gender").summary)
        assertEquals("Metres and kilometres", preference("pref_distance_unit").summary)
    }

    @Test
    fun weightInPoundsIsStoredAndReadBackInKilograms() {
        val dialog = openDialog("pref_weight")
        dialog.findViewById<NumberPicker>(R.id.numberPicker)!!.value = 80
        // changeUnitBtn switches the dialog to pounds while the picker keeps 80, as the stored
        // "80lb" shows.
        dialog.findViewById<android.view.View>(R.id.changeUnitBtn)!!.performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs any work queued on the main looper before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("80lb", prefs.getString("pref_weight", null))
        // The store converts pounds to kilograms: 80 lb × 0.4536 ≈ 36.29 kg, which is within 0.01
        // of 36.28.
        assertEquals(36.28f, store.getWeight(), 0.01f)
    }

    @Test
    fun heightToggledToFeetAndInchesIsReadBackInMetres() {
        val dialog = openDialog("pref_height")
        dialog.findViewById<android.view.View>(R.id.changeUnitBtn)!!.performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The stored 175 cm is 175 / 2.54 ≈ 68.9 in, which is rounded to 69 in and shown as 5'9''.
        assertEquals("5'9''", prefs.getString("pref_height", null))
        // Reading it back gives 69 × 0.0254 = 1.7526 m rather than the original 1.75 m, so the
        // rounding is kept.
        assertEquals(1.753f, store.getHeight(), 0.001f)
    }

    @Test
    fun aCancelledDialogStoresNothing() {
        val dialog = openDialog("pref_age")
        dialog.findViewById<NumberPicker>(R.id.agePicker)!!.value = 40
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(27, store.getAge())
    }

    @Test
    fun milesChangeTheDistanceLabels() {
        val res = AndroidResourceProvider(activity)
        assertEquals("2.50km", ActivityFormatter.formatDistance(store, res, 2500.0))
        (preference("pref_distance_unit") as ListPreference).value = "miles"
        assertEquals("1.55mi", ActivityFormatter.formatDistance(store, res, 2500.0))
    }
}
