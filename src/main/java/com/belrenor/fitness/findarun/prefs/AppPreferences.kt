/*
 * Defines the persisted settings and usage state: pro status, body measurements and gender,
 * preferred units, the user id, first-route and review-prompt flags, and counters for app opens
 * and saved routes.
 */
package com.belrenor.fitness.findarun.prefs

import com.belrenor.fitness.findarun.activity.CalorieCalculator.Gender

interface AppPreferences {
    /**
     * quickCheck defaults to true, and in SharedPrefsStore that lets an unexpired trial count as
     * pro.
     */
    fun isUserPro(quickCheck: Boolean = true): Boolean
    fun setUserPro(proUser: Boolean = true)

    fun getAge(): Int
    fun getWeight(): Float
    fun getHeight(): Float
    fun getGender(): Gender
    fun getDistanceUnit(): DistanceUnit
    fun getSpeedUnit(): SpeedUnit
    fun getUid(): String
    fun setUid(uid: String)

    fun hasMadeFirstRoute(): Boolean
    fun setMadeFirstRoute()

    fun getNumTimesOpenedApp(): Int
    fun getDaysSinceFirstOpened(): Int
    fun setFirstOpenedDay()
    fun incrementNumTimesOpenedApp()

    fun hasDismissedReviewPrompt(): Boolean
    fun dismissReviewPrompt()


    fun getTotalNumRoutesSaved(): Int
    fun incrementTotalNumRoutesSaved()
}
