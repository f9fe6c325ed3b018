/*
 * Implements AppPreferences on top of the default SharedPreferences of the given Context. Settings
 * are read under keys taken from string resources and are parsed from strings. Weight and height
 * carry a unit suffix and are handed to UnitConverter. Gender and units are matched against
 * resource values. App-managed state, such as pro status, the user id, open counts and the
 * first-open time, is kept under the fixed keys in the companion object. Every write uses apply,
 * so the change is visible in memory at once but reaches disk asynchronously.
 */
package com.belrenor.fitness.findarun.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.CalorieCalculator.Gender
import com.belrenor.fitness.findarun.activity.UnitConverter
import java.util.Date

class SharedPrefsStore(private val mContext: Context): AppPreferences {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)

    // An unexpired trial only counts as pro when quickCheck is set
    override fun isUserPro(quickCheck: Boolean): Boolean {
        // A missing trial date reads as 0, which is never later than now, so without a trial only
        // PREF_PRO decides. For example, an expiry one hour ahead with quickCheck false still
        // falls through to the stored flag.
        val trialExpires = preferences.getLong(TRIAL_EXPIRES, 0L) > Date().time && quickCheck
        return if (trialExpires) {
            true
        } else {
            preferences.getBoolean(PREF_PRO, false)
        }
    }

    override fun setUserPro(proUser: Boolean) {
        preferences.edit().putBoolean(PREF_PRO, proUser).apply()
    }

    override fun getAge(): Int {
        val ageKey = mContext.getString(R.string.sp_key_age)
        val ageStr = preferences.getString(ageKey, mContext.getString(R.string.pref_default_age))
        // The stored string is parsed with toInt, so non-numeric text throws
        // NumberFormatException.
        return ageStr?.toInt() ?: 27
    }

    override fun getWeight(): Float {
        val weightKey = mContext.getString(R.string.sp_key_weight)
        val weightStr = preferences.getString(weightKey, mContext.getString(R.string.pref_default_weight))
        val kgUnit = mContext.getString(R.string.kg)
        val lbUnit = mContext.getString(R.string.lb)
        return when {
            // The kg suffix is checked before the lb suffix. A value of 70 followed by the kg
            // suffix returns 70f unchanged, while a pound value is converted by
            // UnitConverter.lbsToKg. A string with neither suffix throws.
            weightStr!!.endsWith(kgUnit) -> weightStr.removeSuffix(kgUnit).toFloat()
            weightStr.endsWith(lbUnit) -> UnitConverter.lbsToKg(weightStr.removeSuffix(lbUnit).toFloat())
            else -> throw IllegalStateException("Couldn't find unit in string $weightStr")
        }
    }

    override fun getHeight(): Float {
        val heightKey = mContext.getString(R.string.sp_key_height)
        val heightStr = preferences.getString(heightKey, mContext.getString(R.string.pref_default_height))
        val cmUnit = mContext.getString(R.string.cm)
        return when {
            // Metric height ends with the cm suffix and goes to UnitConverter.cmToMeters. Imperial
            // height ends with the ' separator, and the whole string goes to
            // UnitConverter.parseFeetInches. Anything else throws.
            heightStr!!.endsWith(cmUnit) -> UnitConverter.cmToMeters(heightStr.removeSuffix(cmUnit).toFloat())
            heightStr.endsWith(PREF_IMPERIAL_HEIGHT_SEPARATOR)
            -> {
                val (feet, inches) = UnitConverter.parseFeetInches(heightStr)
                return UnitConverter.feetInchesToMeters(feet, inches)
            }
            else -> throw IllegalStateException("Couldn't find unit in string $heightStr")
        }
    }

    override fun getGender(): Gender {
        val genderKey = mContext.getString(R.string.sp_key_gender)
        val genderDefault = mContext.getString(R.string.pref_default_gender)
        val maleVal = mContext.getString(R.string.pref_value_gender_male)
        val femaleVal = mContext.getString(R.string.pref_value_gender_female)
        // Any stored string other than the two gender values, including null, throws rather than
        // falling back to a default.
        return when (val gender = preferences.getString(genderKey, genderDefault)) {
            maleVal -> Gender.MALE
            femaleVal -> Gender.FEMALE
            else -> {
                throw IllegalStateException("Couldn't work out gender from string: $gender")
            }

        }
    }

    override fun getDistanceUnit(): DistanceUnit {
        val metres = mContext.getString(R.string.pref_value_distance_metres)
        val miles = mContext.getString(R.string.pref_value_distance_miles)
        val defaultUnit = mContext.getString(R.string.pref_default_distance_unit_value)
        val speedKey = mContext.getString(R.string.sp_key_distance_unit)
        val distanceUnit = preferences.getString(speedKey, defaultUnit)
        // Unrecognised or null values fall back to METRE.
        return when (distanceUnit) {
            metres -> DistanceUnit.METRE
            miles -> DistanceUnit.MILE
            else -> DistanceUnit.METRE
        }
    }

    override fun getSpeedUnit(): SpeedUnit {
        val kph = mContext.getString(R.string.pref_value_speed_km_h)
        val mph = mContext.getString(R.string.pref_value_speed_mi_h)
        val defaultUnit = mContext.getString(R.string.pref_default_speed_unit_value)
        val speedKey = mContext.getString(R.string.sp_key_speed_unit)
        val speedUnit = preferences.getString(speedKey, defaultUnit)
        // Unrecognised or null values fall back to MILES_PER_HOUR, unlike distance, which falls
        // back to METRE.
        return when (speedUnit) {
            kph -> SpeedUnit.KM_PER_HOUR
            mph -> SpeedUnit.MILES_PER_HOUR
            else -> SpeedUnit.MILES_PER_HOUR
        }
    }

    /**
     * Yields an empty string when no uid is stored, and App treats an empty string as having no
     * id.
     */
    override fun getUid(): String = preferences.getString(PREF_UID, "") ?: ""

    override fun setUid(uid: String) {
        preferences.edit().putString(PREF_UID, uid).apply()
    }

    override fun hasMadeFirstRoute(): Boolean = preferences.getBoolean(PREF_HAS_MADE_FIRST_ROUTE, false)

    override fun setMadeFirstRoute() {
        preferences.edit().putBoolean(PREF_HAS_MADE_FIRST_ROUTE, true).apply()
    }

    override fun getNumTimesOpenedApp(): Int = preferences.getInt(PREFS_NUM_TIMES_OPENED_APP, 0)
    /**
     * Counts whole 24-hour periods since the stored timestamp and truncates the rest. For example,
     * 36 hours gives 129,600,000 ms divided by 86,400,000, which is 1. If setFirstOpenedDay has
     * never been called, the stored 0 makes this the number of days since the Unix epoch.
     */
    override fun getDaysSinceFirstOpened(): Int {
        val firstOpenedDay = Date(preferences.getLong(PREFS_FIRST_OPENED_DAY, 0L))
        val diff = Date().time - firstOpenedDay.time
        // The divisor 24*60*60*1000 is 86,400,000, which fits in an Int. The Long diff is divided
        // before the result is narrowed to Int.
        return (diff / (24 * 60 * 60 * 1000)).toInt()
    }

    override fun setFirstOpenedDay() {
        // Overwrites any earlier value, so calling this again restarts the day count from now.
        preferences.edit().putLong(PREFS_FIRST_OPENED_DAY, Date().time).apply()
    }

    override fun incrementNumTimesOpenedApp() {
        // An absent key reads as 0, so the first call stores 1. incrementTotalNumRoutesSaved works
        // the same way.
        val newValue = getNumTimesOpenedApp() + 1
        preferences.edit().putInt(PREFS_NUM_TIMES_OPENED_APP, newValue).apply()
    }

    override fun hasDismissedReviewPrompt(): Boolean = preferences.getBoolean(PREF_DISMISSED_REVIEW_PROMPT, false)

    override fun dismissReviewPrompt() {
        preferences.edit().putBoolean(PREF_DISMISSED_REVIEW_PROMPT, true).apply()
    }

    override fun getTotalNumRoutesSaved(): Int {
        return preferences.getInt(PREF_TOTAL_NUM_ROUTES_SAVED, 0)
    }

    override fun incrementTotalNumRoutesSaved() {
        val newValue = getTotalNumRoutesSaved() + 1
        preferences.edit().putInt(PREF_TOTAL_NUM_ROUTES_SAVED, newValue).apply()
    }

    /**
     * Fixed keys for app-managed state, kept separate from the resource-defined keys the settings
     * use. PREF_IMPERIAL_HEIGHT_SEPARATOR is the suffix getHeight uses to recognise a
     * feet-and-inches height.
     */
    companion object {
        const val PREF_PRO = "com.belrenor.fitness.findarun.pro"
        const val TRIAL_EXPIRES = "com.belrenor.fitness.findarun.trial_expire_date"
        const val PREF_IMPERIAL_HEIGHT_SEPARATOR = "'"

        const val PREF_UID = "com.belrenor.fitness.findarun.uid"
        const val PREFS_NUM_TIMES_OPENED_APP = "com.belrenor.fitness.findarun.num_times_opened_app"
        const val PREFS_FIRST_OPENED_DAY = "com.belrenor.fitness.findarun.first_opened_day"
        const val PREF_HAS_MADE_FIRST_ROUTE = "com.belrenor.fitness.findarun.made_first_route"

        const val PREF_DISMISSED_REVIEW_PROMPT = "com.belrenor.fitness.findarun.dismissed_review_prompt"
        const val PREF_TOTAL_NUM_ROUTES_SAVED = "com.belrenor.fitness.findarun.total_num_routes_saved"
    }
}
