/*
 * Names the distance units that SharedPrefsStore maps the stored preference onto.
 */
package com.belrenor.fitness.findarun.prefs

enum class DistanceUnit {
    METRE, MILE
}
