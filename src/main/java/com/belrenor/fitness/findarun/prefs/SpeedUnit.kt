/*
 * Names the speed units that SharedPrefsStore maps the stored speed preference onto.
 */
package com.belrenor.fitness.findarun.prefs

enum class SpeedUnit {
    KM_PER_HOUR, MILES_PER_HOUR
}
