/*
 * Sends each message unchanged to Timber at debug level.
 */
package com.belrenor.fitness.findarun.logging.debug

import timber.log.Timber

/**
 * Debug lines of the route screens, written through Timber.
 */
object DebugLog {
    fun log(message: String) {
        Timber.d(message)
    }
}
